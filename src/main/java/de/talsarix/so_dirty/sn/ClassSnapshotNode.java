/*
 * Snapshots an object as its original value plus a map from field name to an optional field
 * snapshot. diff compares the two original values for equality, identity and runtime class. If the
 * other node is not a ClassSnapshotNode, it stops there with a leaf. Otherwise it walks this
 * node's fields, pairs each with the other side's field of the same name, and keeps only child
 * diffs that report a change. Names that exist only on the other side are added as leaves marked
 * with all three change types.
 */
package de.talsarix.so_dirty.sn;

import de.talsarix.so_dirty.difference.DifferenceNode;
import de.talsarix.so_dirty.difference.DifferenceNodes;
import de.talsarix.so_dirty.difference.DifferenceType;
import de.talsarix.so_dirty.difference.LeafDifferenceNode;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.checkerframework.checker.nullness.qual.NonNull;
import org.checkerframework.checker.nullness.qual.Nullable;

/**
 * A snapshot node for objects with fields: It tracks fields by their name.
 */
public class ClassSnapshotNode implements SnapshotNode {
	private final @NonNull Object value;
	private final @NonNull HashMap<@NonNull String, @Nullable SnapshotNode> fieldsToSnapshots;

	/**
	 * Create a new snapshot.
	 *
	 * @param value              the original
	 * @param fieldsToSnapshots  the snapshots to the fields that are themselves snapshots
	 */
	public ClassSnapshotNode(final @NonNull Object value,
	        final @NonNull Map<@NonNull String, @Nullable SnapshotNode> fieldsToSnapshots) {
		this.value = value;
		// The map is copied, so later changes to the caller's map do not change the snapshot.
		this.fieldsToSnapshots = new HashMap<>(fieldsToSnapshots);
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

		if (!(other instanceof ClassSnapshotNode)) {
			return new LeafDifferenceNode(path, diffTypes.toArray(DifferenceType[]::new));
		}

		final var them = (ClassSnapshotNode) other;

		final var differences = new DifferenceNodes(path, '.', diffTypes.toArray(DifferenceType[]::new));
		for (final var entry : this.fieldsToSnapshots.entrySet()) {
			final var snapshotNode = entry.getValue();
			// A name that is absent on the other side yields null here, so the field is diffed
			// against nothing.
			final var otherSnapshotNode = them.fieldsToSnapshots.get(entry.getKey());
			// Fields stored with a null snapshot on both sides, such as ignored values, are
			// skipped.
			if (snapshotNode == null && otherSnapshotNode == null) {
				continue;
			}

			final var difference = SnapshotNode.doDiff(snapshotNode, otherSnapshotNode, entry.getKey());
			if (difference.isDifferentRecursive((DifferenceType[]) null)) {
				differences.add(difference);
			}
		}

		// This pass catches only names missing from this node. Names missing from the other node
		// were already handled above through the null lookup.
		for (final var key : them.fieldsToSnapshots.keySet()) {
			if (!this.fieldsToSnapshots.containsKey(key)) {
				differences.add(new LeafDifferenceNode(key,
		                DifferenceType.TYPE_CHANGE,
		                DifferenceType.REFERENCE,
		                DifferenceType.EQUALITY));
			}
		}

		return differences;
	}
}
