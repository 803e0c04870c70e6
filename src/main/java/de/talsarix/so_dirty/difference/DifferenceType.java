package de.talsarix.so_dirty.difference;

/**
 * The kinds of difference that a diff of two snapshots can find.
 */
public enum DifferenceType {
	/** The values are not equal by {@link Object#equals(Object)}. */
	EQUALITY,
	/** The values are not the same reference. */
	REFERENCE,
	/** The values have different runtime classes, or one side is missing. */
	TYPE_CHANGE,
	/** A map has keys that it did not have before. */
	KEY_ADDED,
	/** A map lost keys that it had before. */
	KEY_REMOVED
}
