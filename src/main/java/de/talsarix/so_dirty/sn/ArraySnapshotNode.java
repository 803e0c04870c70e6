/*
 * Snapshots an array and compares it with another snapshot, element by element. The constructor
 * keeps the original array object plus one optional member snapshot per index. diff first sets the
 * top-level flags by comparing the two original values, then returns a plain leaf unless the other
 * node is also an array snapshot. When both are arrays, each index beyond the shorter length
 * becomes a leaf marked with all three kinds of change. Each shared index becomes a child only if
 * its member diff reports a change.
 */
package de.talsarix.so_dirty.sn;

import de.talsarix.so_dirty.difference.DifferenceNode;
import de.talsarix.so_dirty.difference.DifferenceNodes;
import de.talsarix.so_dirty.difference.DifferenceType;
import de.talsarix.so_dirty.difference.LeafDifferenceNode;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.Objects;

import org.checkerframework.checker.nullness.qual.NonNull;
import org.checkerframework.checker.nullness.qual.Nullable;

/**
 * This snapshot node handles arrays.
 */
public class ArraySnapshotNode implements SnapshotNode {
	private final @NonNull Object value;
	private final @Nullable SnapshotNode @NonNull [] nodes;

	/**
	 * Create a new node.
	 *
	 * @param value   the original
	 * @param members the members as snapshots
	 */
	public ArraySnapshotNode(final @NonNull Object value, final @Nullable SnapshotNode @NonNull [] members) {
		this.value = value;
		// Copying the array means later changes to the caller's array cannot shift this snapshot's
		// slots; the member nodes themselves are shared.
		this.nodes = Arrays.copyOf(members, members.length);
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

		// This also covers a null other, so a missing counterpart always ends as a leaf.
		if (!(other instanceof ArraySnapshotNode)) {
			return new LeafDifferenceNode(path, diffTypes.toArray(DifferenceType[]::new));
		}

		final var them = (ArraySnapshotNode) other;
		final var ret = new DifferenceNodes(path, diffTypes.toArray(DifferenceType[]::new));
		final var min = Math.min(this.nodes.length, them.nodes.length);

		// Poor mans comparison: Just check, if one array is longer than the other.
		if (this.nodes.length != them.nodes.length) {
			final var max = Math.max(this.nodes.length, them.nodes.length);
			// Lengths 3 and 5, for example, give min 3 and max 5, so leaves "[3]" and "[4]" are
			// added. These come before any children for the shared indices.
			for (int i = min; i < max; ++i) {
				ret.add(new LeafDifferenceNode("[" + i + "]", DifferenceType.TYPE_CHANGE, DifferenceType.REFERENCE, DifferenceType.EQUALITY));
			}
		}

		// With an empty array on either side, there are no shared indices left to compare.
		if (min <= 0) {
			return ret;
		}

		for (int i = 0; i < min; ++i) {
			final var snapshotNode = this.nodes[i];
			final var otherSnapshotNode = them.nodes[i];

			// A slot that is null on both sides is skipped, since neither side has anything to
			// compare.
			if (snapshotNode != null || otherSnapshotNode != null) {
				final var diff = SnapshotNode.doDiff(snapshotNode, otherSnapshotNode, "[" + i + "]");
				if (diff.isDifferentRecursive((DifferenceType[]) null)) {
					ret.add(diff);
				}
			}
		}

		return ret;
	}
}
