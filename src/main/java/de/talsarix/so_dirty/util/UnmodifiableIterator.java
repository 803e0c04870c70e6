/*
 * Decorator that forwards only hasNext and next to a wrapped iterator. Because remove is not
 * overridden, the Iterator default applies and throws UnsupportedOperationException.
 */
package de.talsarix.so_dirty.util;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.Iterator;

import org.checkerframework.checker.initialization.qual.Initialized;
import org.checkerframework.checker.nullness.qual.KeyForBottom;
import org.checkerframework.checker.nullness.qual.NonNull;
import org.checkerframework.checker.nullness.qual.Nullable;
import org.checkerframework.checker.nullness.qual.UnknownKeyFor;
import org.checkerframework.dataflow.qual.Pure;

public class UnmodifiableIterator<@UnknownKeyFor@NonNull@Initialized T extends @UnknownKeyFor@Nullable@Initialized Object> implements Iterator<T> {

	/**
	 * The wrapped iterator is shared rather than copied, so advancing it elsewhere also advances
	 * this view.
	 */
	private final @UnknownKeyFor @NonNull @Initialized Iterator<@KeyForBottom @NonNull @Initialized ? extends T> inner;


	@SuppressFBWarnings( value = "EI_EXPOSE_REP2", justification = "This is fine since this is just a simple decorator that doesn't need immutability.")
	public UnmodifiableIterator(final @UnknownKeyFor @NonNull @Initialized Iterator<@KeyForBottom @NonNull @Initialized ? extends T> iterator) {
		this.inner = iterator;
	}

	@Override
	@Pure
	public @UnknownKeyFor @NonNull @Initialized boolean hasNext() {
		return this.inner.hasNext();
	}

	@Override
	public T next() {
		// Exceptions from the wrapped iterator pass through unchanged, such as
		// NoSuchElementException once it is exhausted.
		return this.inner.next();
	}

}
