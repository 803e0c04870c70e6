package de.talsarix.so_dirty.difference;

import de.talsarix.so_dirty.difference.visit.IsDifferentVisitor;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

import org.checkerframework.checker.nullness.qual.NonNull;
import org.checkerframework.checker.nullness.qual.Nullable;

/**
 * A node in a tree of differences: it holds its own path segment and the types of difference
 * found at this node.
 */
public abstract class DifferenceNode {
	private final @NonNull String path;
	private final @NonNull EnumSet<@NonNull DifferenceType> types = EnumSet.noneOf(DifferenceType.class);

	/**
	 * Create a new node.
	 *
	 * @param path  the path segment of this node
	 * @param types the types of difference found at this node. None if null.
	 */
	protected DifferenceNode(final @NonNull String path, final @NonNull DifferenceType @Nullable ... types) {
		this.path = path;
		if (types != null) {
			Collections.addAll(this.types, types);
		}
	}

	/**
	 * The path segment of this node, e.g. a field name or "[2]".
	 *
	 * @return the path segment
	 */
	public @NonNull String getPath() {
		return this.path;
	}

	/**
	 * The types of difference found at this node itself.
	 *
	 * @return the types, read-only
	 */
	public @NonNull Set<@NonNull DifferenceType> getTypes() {
		return Collections.unmodifiableSet(this.types);
	}

	/**
	 * Tells whether this node itself has any of the given types.
	 *
	 * @param types the types to look for. Any if null.
	 * @return true if this node has one of the types
	 */
	public boolean isDifferent(final @NonNull DifferenceType @Nullable ... types) {
		if (types == null) {
			return !this.types.isEmpty();
		}

		for (final var type : types) {
			if (this.types.contains(type)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Tells whether this node or any node below it has any of the given types.
	 *
	 * @param types the types to look for. Any if null.
	 * @return true if some node of this tree has one of the types
	 */
	public boolean isDifferentRecursive(final @NonNull DifferenceType @Nullable ... types) {
		return new DifferenceVisit<>(new IsDifferentVisitor(types), Boolean.FALSE).visit(this);
	}
}
