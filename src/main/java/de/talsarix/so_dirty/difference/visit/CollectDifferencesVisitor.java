package de.talsarix.so_dirty.difference.visit;

import de.talsarix.so_dirty.difference.DifferenceNode;
import de.talsarix.so_dirty.difference.DifferenceType;
import de.talsarix.so_dirty.difference.DifferenceVisit;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.Set;

import org.checkerframework.checker.nullness.qual.NonNull;

/**
 * This visitor collects all types of differences.
 *
 * <p>
 * It stops once all types were found.
 * </p>
 */
public class CollectDifferencesVisitor implements DifferenceVisitor<Set<DifferenceType>> {
	private final @NonNull Set<@NonNull DifferenceType> state;

	/**
	 * Create a new visitor.
	 *
	 * @param sharedState the state of the parent {@link DifferenceVisit}
	 */
	@SuppressFBWarnings(value = "EI_EXPOSE_REP2", justification = "We do this to share the state with visit")
	public CollectDifferencesVisitor(final @NonNull Set<@NonNull DifferenceType> sharedState) {
		// The set is stored by reference, not copied, so types added here show up in the parent
		// visit's state.
		this.state = sharedState;
	}

	@Override
	public void visitDifferenceNode(final @NonNull DifferenceNode node,
	        final @NonNull String path,
	        final @NonNull DifferenceVisit<Set<DifferenceType>> visit) {
		this.state.addAll(node.getTypes());
		// Once every DifferenceType has been seen, no further node can add anything new, so the
		// visit ends early with the shared set as its result.
		if (this.state.size() == DifferenceType.values().length) {
			visit.stop(this.state);
		}
	}
}
