package de.talsarix.so_dirty.difference;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.checkerframework.checker.nullness.qual.NonNull;
import org.checkerframework.checker.nullness.qual.Nullable;

/**
 * The difference of two maps: the counts of removed and added keys and the differences of the
 * values by key.
 */
public class MapDifferenceNode extends DifferenceNode {
	private final int removedKeys;
	private final int addedKeys;
	private final @NonNull HashMap<@Nullable Object, @NonNull DifferenceNode> differences;

	/**
	 * Create a new node.
	 *
	 * @param path        the path segment of this node
	 * @param types       the types of difference found at this node
	 * @param removedKeys how many keys the map lost
	 * @param addedKeys   how many keys the map gained
	 * @param differences the differences of the values by key; the key may be null
	 */
	public MapDifferenceNode(final @NonNull String path,
	        final @NonNull Set<@NonNull DifferenceType> types,
	        final int removedKeys,
	        final int addedKeys,
	        final @NonNull Map<@Nullable Object, @NonNull DifferenceNode> differences) {
		super(path, types.toArray(DifferenceType[]::new));
		this.removedKeys = removedKeys;
		this.addedKeys = addedKeys;
		this.differences = new HashMap<>(differences);
	}

	/**
	 * How many keys the map lost.
	 *
	 * @return the count of removed keys
	 */
	public int getRemovedKeys() {
		return this.removedKeys;
	}

	/**
	 * How many keys the map gained.
	 *
	 * @return the count of added keys
	 */
	public int getAddedKeys() {
		return this.addedKeys;
	}

	/**
	 * The differences of the values by key. Each one's full path is this node's path followed by
	 * its own.
	 *
	 * @return the differences, read-only
	 */
	public @NonNull Map<@Nullable Object, @NonNull DifferenceNode> getDifferences() {
		return Collections.unmodifiableMap(this.differences);
	}
}
