package de.talsarix.so_dirty.sn;

import java.util.ArrayList;
import java.util.Arrays;

import org.checkerframework.checker.nullness.qual.NonNull;
import org.checkerframework.checker.nullness.qual.Nullable;

/**
 * This factory uses a list of inner factories.
 */
public class CompoundSnapshotNodeFactory implements SnapshotNodeFactory {
	private final @NonNull ArrayList<@NonNull SnapshotNodeFactory> inner = new ArrayList<>();

	/**
	 * Create the factory.
	 *
	 * @param inner any inner and initial inner factories
	 */
	public CompoundSnapshotNodeFactory(final @NonNull SnapshotNodeFactory @Nullable... inner) {
		// With no factories, supports always returns false and toSnapshotNode always throws.
		if (inner == null || inner.length == 0) {
			return;
		}

		this.inner.addAll(Arrays.asList(inner));
	}

	/**
	 * Add a factory to the inner factories. Will handle an additional type(s).
	 *
	 * @param factory the additional inner-factory
	 */
	public void add(final @NonNull SnapshotNodeFactory factory) {
		// The factory is appended last, so it only handles types that no earlier factory supports.
		this.inner.add(factory);
	}

	@Override
	public boolean supports(final @NonNull Class<?> type) {
		for (final var factory: this.inner) {
			if (factory.supports(type)) {
				return true;
			}
		}

		return false;
	}

	@Override
	public @Nullable SnapshotNode toSnapshotNode(final @NonNull Object value) {
		// The first supporting factory in insertion order wins. Its result may be null, as it is
		// from IgnoreSnapshotNodeFactory.
		for (final var factory: this.inner) {
			if (factory.supports(value.getClass())) {
				return factory.toSnapshotNode(value);
			}
		}

		throw new IllegalArgumentException(value.getClass() + " is not supported. (Make sure to call #supports(Class) first.)");
	}
}
