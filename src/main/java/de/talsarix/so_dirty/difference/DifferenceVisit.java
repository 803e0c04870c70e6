package de.talsarix.so_dirty.difference;

import de.talsarix.so_dirty.difference.visit.DifferenceVisitor;

import org.checkerframework.checker.nullness.qual.NonNull;
import org.checkerframework.checker.nullness.qual.Nullable;

/**
 * A depth-first walk of a difference tree that hands each node and its full path to a visitor.
 *
 * @param <T> is the type of the visit's result
 */
public class DifferenceVisit<T extends @Nullable Object> {
	private final @NonNull DifferenceVisitor<T> visitor;
	private T result;
	private boolean stopped;

	/**
	 * Create a new visit. A visit is run once.
	 *
	 * @param visitor is handed every node
	 * @param state   the result unless the visitor calls {@link #stop(Object)}
	 */
	public DifferenceVisit(final @NonNull DifferenceVisitor<T> visitor, final T state) {
		this.visitor = visitor;
		this.result = state;
	}

	/**
	 * Walk the tree below root, root included. The root's full path is its own path.
	 *
	 * @param root the node to start at
	 * @return the value given to {@link #stop(Object)}, or else the starting state
	 */
	public T visit(final @NonNull DifferenceNode root) {
		this.walk(root, root.getPath());
		return this.result;
	}

	/**
	 * End the walk at once.
	 *
	 * @param result the result of the visit
	 */
	public void stop(final T result) {
		this.result = result;
		this.stopped = true;
	}

	private void walk(final @NonNull DifferenceNode node, final @NonNull String path) {
		if (node instanceof DifferenceNodes) {
			final var nodes = (DifferenceNodes) node;
			this.visitor.visitDifferenceNodes(nodes, path, this);
			for (final var child : nodes) {
				if (this.stopped) {
					return;
				}
				this.walk(child, nodes.childPath(path, child));
			}
		} else if (node instanceof MapDifferenceNode) {
			final var map = (MapDifferenceNode) node;
			this.visitor.visitMapDifferenceNode(map, path, this);
			for (final var value : map.getDifferences().values()) {
				if (this.stopped) {
					return;
				}
				this.walk(value, path + value.getPath());
			}
		} else {
			this.visitor.visitDifferenceNode(node, path, this);
		}
	}
}
