package de.talsarix.so_dirty.difference.visit;

import de.talsarix.so_dirty.difference.DifferenceNode;
import de.talsarix.so_dirty.difference.DifferenceType;
import de.talsarix.so_dirty.difference.DifferenceVisit;

import org.checkerframework.checker.nullness.qual.NonNull;
import org.checkerframework.checker.nullness.qual.Nullable;

/**
 * This visitor determines if any differences of given type are present.
 */
public class IsDifferentVisitor implements DifferenceVisitor<Boolean> {
	private final @NonNull DifferenceType @Nullable [] types;

	/**
	 * Create a new visitor.
	 *
	 * @param types the difference types to find. Any if null.
	 */
	public IsDifferentVisitor(final @NonNull DifferenceType @Nullable ... types) {
		this.types = types;
	}

	@Override
	public void visitDifferenceNode(final @NonNull DifferenceNode node,
	        final @NonNull String path,
	        final @NonNull DifferenceVisit<Boolean> visit) {
		// A null types array accepts any type. The first matching node ends the visit with TRUE;
		// if no node matches, this visitor never sets a result.
		if (node.isDifferent(this.types)) {
			visit.stop(Boolean.TRUE);
		}
	}
}
