package de.talsarix.so_dirty.difference.visit;

import de.talsarix.so_dirty.difference.DifferenceNode;
import de.talsarix.so_dirty.difference.DifferenceNodes;
import de.talsarix.so_dirty.difference.DifferenceVisit;
import de.talsarix.so_dirty.difference.MapDifferenceNode;

import org.checkerframework.checker.nullness.qual.NonNull;
import org.checkerframework.checker.nullness.qual.Nullable;

/**
 * A visitor for difference nodes.
 *
 * @param <T> is the type of result that the visitor may gather
 */
public interface DifferenceVisitor<T extends @Nullable Object> {
	/**
	 * This method is used for leaf nodes where no children are present.
	 *
	 * @param node  the node found during visit
	 * @param path  the path to this node
	 * @param visit can be used to abort the visit
	 */
	void visitDifferenceNode(@NonNull DifferenceNode node, @NonNull String path, @NonNull DifferenceVisit<T> visit);

	/**
	 * This method is called for regular nodes that hold multiple children or members.
	 *
	 * <p>
	 * If this method is not overridden, it will call {@link #visitDifferenceNode(DifferenceNode, String, DifferenceVisit)} instead.
	 * </p>
	 *
	 * @param nodes the node found during visit
	 * @param path  the path to this node
	 * @param visit can be used to abort the visit
	 */
	default void visitDifferenceNodes(
			final @NonNull DifferenceNodes nodes,
			final @NonNull String path,
			final @NonNull DifferenceVisit<T> visit) {
		// A DifferenceNodes is also a DifferenceNode. A visitor that only implements the leaf
		// method still receives composite nodes and can read their own types.
		this.visitDifferenceNode(nodes, path, visit);
	}

	/**
	 * This method is called for nodes that represent maps.
	 *
	 * <p>
	 * If this method is not overridden, it will call {@link #visitDifferenceNode(DifferenceNode, String, DifferenceVisit)} instead.
	 * </p>
	 *
	 * @param node  the node found during visit
	 * @param path  the path to this node
	 * @param visit can be used to abort the visit
	 */
	default void visitMapDifferenceNode(
			final @NonNull MapDifferenceNode node,
			final @NonNull String path,
			final @NonNull DifferenceVisit<T> visit) {
		// Map nodes fall back to the leaf method the same way. Override this only when the removed
		// and added key counts or the per-key differences are needed.
		this.visitDifferenceNode(node, path, visit);
	}
}
