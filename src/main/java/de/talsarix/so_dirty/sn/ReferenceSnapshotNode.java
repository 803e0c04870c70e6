/*
 * Leaf snapshot that holds a single object reference and compares it with another node only by
 * equals and runtime class, never by its inner state. diff turns those checks into the difference
 * types of a LeafDifferenceNode.
 */
package de.talsarix.so_dirty.sn;

import de.talsarix.so_dirty.difference.DifferenceNode;
import de.talsarix.so_dirty.difference.DifferenceType;
import de.talsarix.so_dirty.difference.LeafDifferenceNode;

import java.util.EnumSet;
import java.util.Objects;

import org.checkerframework.checker.initialization.qual.Initialized;
import org.checkerframework.checker.nullness.qual.NonNull;
import org.checkerframework.checker.nullness.qual.Nullable;
import org.checkerframework.checker.nullness.qual.UnknownKeyFor;

public class ReferenceSnapshotNode implements SnapshotNode {

	private final @UnknownKeyFor @NonNull @Initialized Object value;

	public ReferenceSnapshotNode( final @UnknownKeyFor @NonNull @Initialized Object value ) {
		this.value = value;
	}

	@Override
	public @UnknownKeyFor @NonNull @Initialized Object value() {
		return this.value;
	}

	@Override
	public @UnknownKeyFor @NonNull @Initialized DifferenceNode diff(
		final @Nullable @UnknownKeyFor @Initialized SnapshotNode other,
		final @UnknownKeyFor @NonNull @Initialized String path
	) {
		// The set starts empty, so equal values of the same class produce a leaf with no
		// difference types.
		final EnumSet<DifferenceType> diffTypes = EnumSet.noneOf( DifferenceType.class );

		// reference nodes are not inspected any deeper and therefore,
		// values that are not equal are counted as both an equality
		// and a reference difference.
		if ( other == null || !Objects.equals(this.value, other.value() ) ) {
			diffTypes.add( DifferenceType.EQUALITY );
			diffTypes.add( DifferenceType.REFERENCE );
		}

		// For example, Integer 1 against Long 1 is unequal and of a different class, which yields
		// EQUALITY, REFERENCE and TYPE_CHANGE. A null other also yields all three.
		if ( other == null || !Objects.equals(this.value.getClass(), other.value().getClass() ) ) {
			diffTypes.add( DifferenceType.TYPE_CHANGE );
		}

		// The path is passed through unchanged because a leaf adds no path segment.
		return new LeafDifferenceNode( path, diffTypes.toArray( DifferenceType[]::new ) );
	}

}
