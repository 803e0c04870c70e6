/*
 * Builds a MapSnapshotNode from any non-synthetic Map by snapshotting each entry's key and value
 * through a single delegate factory. Keys or values the delegate does not support become
 * ReferenceSnapshotNodes. Null keys or values stay null in the entry.
 */
package de.talsarix.so_dirty.sn;

import java.util.ArrayList;
import java.util.Map;

import org.checkerframework.checker.initialization.qual.Initialized;
import org.checkerframework.checker.nullness.qual.NonNull;
import org.checkerframework.checker.nullness.qual.Nullable;
import org.checkerframework.checker.nullness.qual.UnknownKeyFor;

public class MapSnapshotNodeFactory implements SnapshotNodeFactory {

	private final @UnknownKeyFor @NonNull @Initialized SnapshotNodeFactory keyAndValueFactory;

	public MapSnapshotNodeFactory(
		final @UnknownKeyFor @NonNull @Initialized SnapshotNodeFactory keyAndValueFactory
	) {
		this.keyAndValueFactory = keyAndValueFactory;
	}

	@Override
	public @UnknownKeyFor@NonNull@Initialized boolean supports(
		final @UnknownKeyFor@NonNull@Initialized Class<@UnknownKeyFor@NonNull@Initialized ?> type
	) {
		// Accepts any class that implements Map, for example HashMap or TreeMap, and rejects
		// synthetic classes.
		return Map.class.isAssignableFrom( type ) && !type.isSynthetic();
	}

	@Override
	public @UnknownKeyFor@NonNull@Initialized MapSnapshotNode toSnapshotNode(
		final @UnknownKeyFor@NonNull@Initialized Object value
	) {
		// Callers must have checked supports first, because any non-Map value fails this cast with
		// a ClassCastException.
		final var map = (Map<?,?>)value;

		// The list is sized to the map, and entries are added in the map's own iteration order.
		final var entries = new ArrayList<MapSnapshotNode.MapMemberSnapshotNode>( map.size() );

		for ( final var entry : map.entrySet() ) {
			final var currentKey = entry.getKey();
			final var currentValue = entry.getValue();

			final @Nullable SnapshotNode keySnapshot;
			if ( currentKey == null ) {
				keySnapshot = null;
			} else {
				// The delegate may return null from toSnapshotNode, and that null is stored the
				// same way as a null key.
				if ( !this.keyAndValueFactory.supports( currentKey.getClass() ) ) {
					keySnapshot = new ReferenceSnapshotNode( currentKey );
				} else {
					keySnapshot = this.keyAndValueFactory.toSnapshotNode( currentKey );
				}
			}

			final @Nullable SnapshotNode valueSnapshot;
			if ( currentValue == null ) {
				valueSnapshot = null;
			} else  {
				// Values follow the same rule as keys, so an unsupported value is compared only by
				// equals and class.
				if ( !this.keyAndValueFactory.supports( currentValue.getClass() ) ) {
					valueSnapshot = new ReferenceSnapshotNode( currentValue );
				} else {
					valueSnapshot = this.keyAndValueFactory.toSnapshotNode( currentValue );
				}
			}

			entries.add( new MapSnapshotNode.MapMemberSnapshotNode( keySnapshot, valueSnapshot ) );
		}

		// The original map is kept as the node's value next to the per-entry snapshots.
		return new MapSnapshotNode( map, entries );
	}

}
