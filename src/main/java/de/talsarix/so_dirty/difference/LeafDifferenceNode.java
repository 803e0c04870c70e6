package de.talsarix.so_dirty.difference;

import org.checkerframework.checker.nullness.qual.NonNull;
import org.checkerframework.checker.nullness.qual.Nullable;

/**
 * A difference node without children.
 */
public class LeafDifferenceNode extends DifferenceNode {
	/**
	 * Create a new leaf.
	 *
	 * @param path  the path segment of this node
	 * @param types the types of difference found. None if null.
	 */
	public LeafDifferenceNode(final @NonNull String path, final @NonNull DifferenceType @Nullable ... types) {
		super(path, types);
	}
}
