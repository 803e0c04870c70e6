package de.talsarix.so_dirty.sn;

import de.talsarix.so_dirty.difference.DifferenceNode;
import de.talsarix.so_dirty.difference.DifferenceType;
import de.talsarix.so_dirty.difference.LeafDifferenceNode;

import org.checkerframework.checker.initialization.qual.Initialized;
import org.checkerframework.checker.nullness.qual.NonNull;
import org.checkerframework.checker.nullness.qual.Nullable;
import org.checkerframework.checker.nullness.qual.UnknownKeyFor;

/**
 * <p>A single node in a tree of snapshot nodes that represents the state of a single object
 * or the fields of a single object. Usually, this is used to traverse all state of an object
 * recursively.</p>
 *
 */
public interface SnapshotNode {

	/**
	 * <p>Returns the reference to the snapshot value.</p>
	 *
	 * @return the value
	 */
	@UnknownKeyFor @NonNull @Initialized Object value();

	/**
	 * <p>Runs a diff of this {@link SnapshotNode} against another one (optional).</p>
	 *
	 * @param other  the other {@link SnapshotNode} or {@code null}
	 * @param path   the current path in the object model (e.g. "mymodel" should be "mymodel.field.longerpath")
	 *
	 * @return a {@link DifferenceNode} describing the difference. (Same behavior as in
	 *		   {@link #doDiff(SnapshotNode, SnapshotNode, String)})
	 *
	 * @see #doDiff(SnapshotNode, SnapshotNode, String)
	 */
	@UnknownKeyFor @NonNull @Initialized DifferenceNode diff(
		@Nullable @UnknownKeyFor @Initialized SnapshotNode other,
		@UnknownKeyFor @NonNull @Initialized String path
	);


	/**
	 * <p>Runs the diff between two snapshot node implementations.</p>
	 *
	 * @param first    a snapshot implementation of type {@link SnapshotNode}.
	 * @param second   a second snapshot implementation of type {@link SnapshotNode}.
	 *
	 * @param path   the current path in the object model (e.g. "mymodel" should be "mymodel.field.longerpath")
	 * @return a {@link DifferenceNode} describing the difference, or a leaf difference node
	 *		   without difference types if both parameters are {@code null}.
	 */
	static @UnknownKeyFor @NonNull @Initialized DifferenceNode doDiff(
		final @Nullable @UnknownKeyFor @Initialized SnapshotNode first,
		final @Nullable @UnknownKeyFor @Initialized SnapshotNode second,
		final @UnknownKeyFor @NonNull @Initialized String path
	) {
		// The result depends on argument order, because only first's own diff implementation is
		// used.
		if ( first != null ) {
			return first.diff( second, path );
		} else if ( second != null ) {
			// When only second exists, it is diffed against null, so the leaf still describes the
			// side that is present.
			return second.diff( null, path );
		} else {
			// Both sides are absent. The cast passes null as the whole type array rather than as a
			// single element.
			return new LeafDifferenceNode( path, (DifferenceType[]) null );
		}
	}

}
