package de.talsarix.so_dirty.sn;

import de.talsarix.so_dirty.difference.DifferenceNode;
import de.talsarix.so_dirty.difference.DifferenceType;
import de.talsarix.so_dirty.difference.LeafDifferenceNode;
import de.talsarix.so_dirty.difference.MapDifferenceNode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Objects;

import org.checkerframework.checker.nullness.qual.NonNull;
import org.checkerframework.checker.nullness.qual.Nullable;

/**
 * This snapshot node tracks the values associated with its keys.
 */
public class MapSnapshotNode implements SnapshotNode {
	private final @NonNull Object value;
	private final @NonNull ArrayList<MapMemberSnapshotNode> entries;

	/**
	 * Create a new snapshot node.
	 *
	 * @param value   the original
	 * @param entries the members of the original as snapshot nodes
	 */
	public MapSnapshotNode(final @NonNull Object value, final @NonNull Collection<MapMemberSnapshotNode> entries) {
		this.value = value;
		// The entries are copied so later changes to the caller's collection do not alter the
		// snapshot.
		this.entries = new ArrayList<>(entries);
	}

	@Override
	public @NonNull Object value() {
		return this.value;
	}

	@Override
	public @NonNull DifferenceNode diff(final @Nullable SnapshotNode other, final @NonNull String path) {
		final var diffTypes = EnumSet.noneOf(DifferenceType.class);

		// We do equality
		if (other == null || !Objects.equals(this.value, other.value())) {
			diffTypes.add(DifferenceType.EQUALITY);
		}

		// We do reference equality
		if (other == null || this.value != other.value()) {
			diffTypes.add(DifferenceType.REFERENCE);
		}

		// We do type comparison
		if (other == null || !Objects.equals(this.value.getClass(), other.value().getClass())) {
			diffTypes.add(DifferenceType.TYPE_CHANGE);
		}

		if (!(other instanceof MapSnapshotNode)) {
			return new LeafDifferenceNode(path, diffTypes.toArray(DifferenceType[]::new));
		}

		final var them = (MapSnapshotNode) other;

		var foundEntries = 0;
		var removedKeys = 0;
		var addedKeys = 0;
		final var differences = new HashMap<@Nullable Object, DifferenceNode>();
		// Each old entry is found in the new snapshot by linear key search, so one diff costs up
		// to old size times new size key comparisons.
		for (int i = 0; i < this.entries.size(); ++i) {
			final var oldEntry = this.entries.get(i);
			final @Nullable SnapshotNode oldKey = oldEntry.keySnapshot;
			// Keys match by equals on their original values. A null key snapshot only matches
			// another null key snapshot.
			final @Nullable MapMemberSnapshotNode newEntry = findByKey(oldKey == null ? null : oldKey.value(), them.entries);
			if (newEntry == null) {
				++removedKeys;
				diffTypes.add(DifferenceType.KEY_REMOVED);
			} else {
				++foundEntries;

				// The path uses the entry index; this is only a heuristic since not all maps keep their order.
				final var mapIdx = "[" + i + "]";

				final var valueDiff = SnapshotNode.doDiff(oldEntry.valueSnapshot, newEntry.valueSnapshot, mapIdx);
				if (valueDiff.isDifferentRecursive((DifferenceType[]) null)) {
					// Value differences are keyed by the old key's original value, with null
					// standing for a null key snapshot.
					differences.put(oldKey == null ? null : oldKey.value(), valueDiff);
				}
			}
		}

		// Fewer matches than new entries means some new keys were unmatched, and these are counted
		// by reverse lookup. For example, old keys {a, b} and new keys {b, c} give one match,
		// fewer than 2, so removedKeys is 1 and addedKeys is 1.
		if (foundEntries < them.entries.size()) {
			diffTypes.add(DifferenceType.KEY_ADDED);
			for (final var newEntry : them.entries) {
				final var newKey = newEntry.keySnapshot;
				if (findByKey(newKey == null ? null : newKey.value(), this.entries) == null) {
					++addedKeys;
				}
			}
			assert addedKeys > 0 : "we didn't find all entries but also could not determin the new ones";
		}

		return new MapDifferenceNode(path, diffTypes, removedKeys, addedKeys, differences);
	}

	/**
	 * This returns the first entry whose key value equals the needle, or null if none does.
	 */
	private @Nullable MapMemberSnapshotNode findByKey(final @Nullable Object needle, final @NonNull ArrayList<MapMemberSnapshotNode> haystack) {
		for (final var curr: haystack) {
			if (curr.keySnapshot == null) {
				if (needle == null) {
					return curr;
				}
				continue;
			}

			if (Objects.equals(needle, curr.keySnapshot.value())) {
				return curr;
			}
		}
		return null;
	}

	/**
	 * A node representing an entry-tuple of a map.
	 */
	public static class MapMemberSnapshotNode {
		/** The key of the member. */
		public final @Nullable SnapshotNode keySnapshot;
		/** The value of the member. */
		public final @Nullable SnapshotNode valueSnapshot;

		/**
		 * Create a new tuple.
		 *
		 * @param keySnapshot   the key
		 * @param valueSnapshot the value
		 */
		public MapMemberSnapshotNode(final @Nullable SnapshotNode keySnapshot, final @Nullable SnapshotNode valueSnapshot) {
			this.keySnapshot = keySnapshot;
			this.valueSnapshot = valueSnapshot;
		}
	}
}
