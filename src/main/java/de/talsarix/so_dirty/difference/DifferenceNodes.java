package de.talsarix.so_dirty.difference;

import de.talsarix.so_dirty.util.UnmodifiableIterator;

import java.util.ArrayList;
import java.util.Iterator;

import org.checkerframework.checker.nullness.qual.NonNull;
import org.checkerframework.checker.nullness.qual.Nullable;

/**
 * A difference node with children, such as the fields of an object or the slots of an array.
 */
public class DifferenceNodes extends DifferenceNode implements Iterable<@NonNull DifferenceNode> {
	private final @NonNull String separator;
	private final @NonNull ArrayList<@NonNull DifferenceNode> children = new ArrayList<>();

	/**
	 * Create a node whose children's paths follow its own directly, as "items[2]" does.
	 *
	 * @param path  the path segment of this node
	 * @param types the types of difference found at this node. None if null.
	 */
	public DifferenceNodes(final @NonNull String path, final @NonNull DifferenceType @Nullable ... types) {
		this(path, "", types);
	}

	/**
	 * Create a node whose children's paths follow its own after a separator, as "order.customer" does.
	 *
	 * @param path      the path segment of this node
	 * @param separator put between this node's path and a child's
	 * @param types     the types of difference found at this node. None if null.
	 */
	public DifferenceNodes(final @NonNull String path, final char separator, final @NonNull DifferenceType @Nullable ... types) {
		this(path, String.valueOf(separator), types);
	}

	private DifferenceNodes(final @NonNull String path, final @NonNull String separator, final @NonNull DifferenceType @Nullable ... types) {
		super(path, types);
		this.separator = separator;
	}

	/**
	 * Add a child.
	 *
	 * @param child the difference of a member of this node
	 */
	public void add(final @NonNull DifferenceNode child) {
		this.children.add(child);
	}

	/**
	 * The children, read-only.
	 *
	 * @return an iterator whose remove throws {@link UnsupportedOperationException}
	 */
	@Override
	public @NonNull Iterator<@NonNull DifferenceNode> iterator() {
		return new UnmodifiableIterator<>(this.children.iterator());
	}

	/**
	 * The full path of a child, given this node's full path.
	 */
	@NonNull String childPath(final @NonNull String path, final @NonNull DifferenceNode child) {
		return path + this.separator + child.getPath();
	}
}
