package de.talsarix.so_dirty.sn;

import java.util.HashMap;
import java.util.Map;

import org.checkerframework.checker.nullness.qual.NonNull;
import org.checkerframework.checker.nullness.qual.Nullable;

/**
 * This factory ignores certain types (and their subtypes if requested).
 *
 * <p>
 * Ignored objects will be represented by <code>null</code>
 * </p>
 */
public class IgnoreSnapshotNodeFactory implements SnapshotNodeFactory {
	private final @NonNull Map<@NonNull Class<?>, @NonNull Boolean> entries = new HashMap<>();

	/**
	 * Add a type that should be ignored.
	 *
	 * @param type             to ignore
	 * @param includeSubtypes  if true, not only this exact type will be ignored but also all subclasses
	 */
	public void add(final @NonNull Class<?> type, final boolean includeSubtypes) {
		this.entries.put(type, includeSubtypes);
	}

	@Override
	public boolean supports(final @NonNull Class<?> type) {
		// An exact match applies regardless of the includeSubtypes flag.
		if (this.entries.containsKey(type)) {
			// Matches exactly
			return true;
		}

		// Otherwise, check the superclasses for matches where the superclass was specified with includeSubtypes
		@Nullable Class<?> superType = type;
		// Only the superclass chain is walked, so interfaces never match as supertypes. An entry
		// added with includeSubtypes false matches only its exact type.
		while ((superType = superType.getSuperclass()) != null) {
			if (Boolean.TRUE.equals(this.entries.get(superType))) {
				return true;
			}
		}

		return false;
	}

	@Override
	public @Nullable SnapshotNode toSnapshotNode(final @NonNull Object value) {
		// Ignored values become null snapshots, so two ignored values in array slots or fields
		// compare as unchanged.
		return null;
	}
}
