/*
 * Builds a ClassSnapshotNode for an object by reading its own declared instance fields through
 * reflection. The factory accepts any class that is not primitive, enum, array, synthetic,
 * interface or annotation. For each accessible field with a non-null value, it hands that value to
 * memberFactory and stores the result under the field name.
 */
package de.talsarix.so_dirty.sn;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;

import org.checkerframework.checker.nullness.qual.NonNull;
import org.checkerframework.checker.nullness.qual.Nullable;

/**
 * Creates a {@link SnapshotNode} from an otherwise unhandled object via reflection.
 */
public class ClassSnapshotNodeFactory implements SnapshotNodeFactory {
	private final @NonNull SnapshotNodeFactory memberFactory;

	/**
	 * Create a new factory.
	 *
	 * @param memberFactory will be used on the fields
	 */
	public ClassSnapshotNodeFactory(final @NonNull SnapshotNodeFactory memberFactory) {
		this.memberFactory = memberFactory;
	}

	@Override
	public boolean supports(final @NonNull Class<?> type) {
		return !type.isPrimitive()
				&& !type.isEnum()
				&& !type.isArray()
				&& !type.isSynthetic()
				&& !type.isInterface()
				&& !type.isAnnotation();
	}

	@Override
	public @NonNull ClassSnapshotNode toSnapshotNode(final @NonNull Object value) {
		// getDeclaredFields covers only the runtime class itself, so fields inherited from
		// superclasses are not snapshotted.
		final var fields = value.getClass().getDeclaredFields();
		final var fieldsToNodes = new HashMap<String, @Nullable SnapshotNode>(fields.length);
		for (final var field: fields) {
			// Static and synthetic fields are not part of an instance's state, so they are left
			// out.
			if (field.isSynthetic() || Modifier.isStatic(field.getModifiers())) {
				continue;
			}

			// Just try, if we can't access the field we can't handle it!
			if (!field.canAccess(value) && !field.trySetAccessible()) {
				continue;
			}

			final var fieldValue = getFieldValue(field, value);
			// Null or unsupported values leave no entry at all, so a field going from a value to
			// null shows up as a missing name in ClassSnapshotNode.diff.
			if (fieldValue == null || !this.memberFactory.supports(fieldValue.getClass())) {
				continue;
			}

			fieldsToNodes.put(field.getName(), this.memberFactory.toSnapshotNode(fieldValue));
		}

		return new ClassSnapshotNode(value, fieldsToNodes);
	}

	@SuppressFBWarnings(
			value = "EXS_EXCEPTION_SOFTENING_NO_CONSTRAINTS",
			justification = "The exception should never happen since we check canAccess and trySetAccessible first")
	private @Nullable Object getFieldValue(final @NonNull Field field, final @NonNull Object value) {
		try {
			return field.get(value);
		} catch (IllegalArgumentException | IllegalAccessException e) {
			// Reflective failures are rethrown as an unchecked exception, keeping toSnapshotNode
			// free of checked exceptions.
			throw new IllegalStateException("Can not access field that should be accessible according to our checks", e);
		}
	}
}
