package de.talsarix.so_dirty.sn;

import org.checkerframework.checker.initialization.qual.Initialized;
import org.checkerframework.checker.nullness.qual.NonNull;
import org.checkerframework.checker.nullness.qual.Nullable;
import org.checkerframework.checker.nullness.qual.UnknownKeyFor;

/**
 * <p>A factory for {@link SnapshotNode}s.</p>
 *
 */
public interface SnapshotNodeFactory {

	/**
	 * <p>Determines whether this factory can construct a snapshot of the
	 * given {@code type}.</p>
	 *
	 * @param type   a Java {@link Class}
	 * @return  {@code true} iff this factory can create {@link SnapshotNode}s for
	 *			the given {@link Class}.
	 */
	@UnknownKeyFor @NonNull @Initialized boolean supports(
		@UnknownKeyFor @NonNull @Initialized Class<@UnknownKeyFor@NonNull@Initialized ?> type
	);


	/**
	 * <p>Creates a new instance of {@link SnapshotNode} for the given {@code value}
	 * or {@code null} if the object cannot be handled by this factory.</p>
	 *
	 * @param value   the value to be snapshotted
	 * @return  a new {@link SnapshotNode} instance if this factory can handle the
	 *			given {@code value} or {@code null} if the {@code value} cannot be
	 *			handled by this factory.
	 */
	@Nullable @UnknownKeyFor @Initialized SnapshotNode toSnapshotNode(
		@UnknownKeyFor @NonNull @Initialized Object value
	);

}
