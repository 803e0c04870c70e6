package de.talsarix.so_dirty.util;

import java.util.Objects;

import org.checkerframework.checker.initialization.qual.Initialized;
import org.checkerframework.checker.nullness.qual.EnsuresNonNullIf;
import org.checkerframework.checker.nullness.qual.NonNull;
import org.checkerframework.checker.nullness.qual.Nullable;
import org.checkerframework.checker.nullness.qual.UnknownKeyFor;
import org.checkerframework.dataflow.qual.Pure;

/**
 * <p>An utility class for dealing with property or map index expressions.</p>
 *
 */
public final class PathUtil {

	/**
	 * Only static helpers; no instances.
	 */
	private PathUtil() {

	}

	/**
	 * <p>Extracts the last part of a path expression. An index expression is returned
	 * including its brackets.</p>
	 *
	 * <p><strong>Example</strong>:</p>
	 * <pre>
	 *		List&lt;X&gt; x0s is referenced by a key named x0s and is put into a Map&lt;Object, Object&gt; which is referenced
	 *		by a key named mymap. The mymap object is part of an object named myobject.
	 *		Then the key "mymap['x0s'][42].property['duck']['seal'][1]" denotes the second element in the array with the key "seal" of
	 *		the map with the key "duck" of the field "property" in the element [42]
	 *		of the map "x0s" that is part of the map "mymap". So, in other words, the expression is equivalent
	 *		to myobject.mymap["x0s"][42].property["duck"]["seal"][1].
	 *		The last part is then "[1]".
	 * </pre>
	 *
	 * @param pathExpression a valid property or map path expression
	 *
	 * @return the last part of the path expression
	 */
	public static @UnknownKeyFor@NonNull@Initialized String getLastPart(
		final @UnknownKeyFor@NonNull@Initialized String pathExpression
	) {
		// Empty input is returned unchanged.
		if ( pathExpression.isEmpty() ) {
			return pathExpression;
		}

		final var chars = pathExpression.toCharArray();
		final var buf = new StringBuilder();

		// Scans right to left, so buf holds characters in reverse and is reversed before it is
		// returned.
		for ( var i = chars.length-1; i >= 0; --i ) {
			var c = chars[ i ];

			if ( c == '.' ) {
				// A trailing dot yields "." itself, e.g. "a." gives "." while "a.b" gives "b".
				return buf.length() == 0 ? "." : buf.reverse().toString();
			}

			// The path ends in an index, so the brackets are kept, e.g. "x[42]" gives "[42]".
			if ( c ==']' ) {
				if ( buf.length() != 0 ) {
					// text directly follows an index expression,
					// e.g. x0y0[42]abc
					// This means that the current buffer holds that trailing text
					return buf.reverse().toString();
				}

				var found = false;
				// Characters between the brackets are copied verbatim, with no nesting or quote
				// handling. "a['b']" gives "['b']".
				for ( --i; i >= 0; --i ) {
					c = chars[ i ];
					if ( c == '[' ) {
						found = true;
						break;
					}
					buf.append( c );
				}

				if ( !found ) {
					throw new IllegalArgumentException( "Found ']' without a matching '['." );
				}

				if ( buf.length() == 0 ) {
					throw new IllegalArgumentException( "Found an empty index expression." );
				}

				return "[" + buf.reverse() + "]";
			}

			// A '[' reached while reading a plain name means the brackets are unbalanced.
			if ( c == '[' ) {
				throw new IllegalArgumentException( "Found '[' without a matching ']'." );
			}

			buf.append( c );
		}

		// No separator was found, so the whole expression is the last part.
		return buf.reverse().toString();
	}

	/**
	 * <p>Returns the first part of the given {@code pathExpression}. Usually, this is the first
	 * property in an object in the given path expression or the first map entry.</p>
	 *
	 *
	 * <p><strong>Example</strong>:</p>
	 * <pre>
	 *		List&lt;X&gt; x0s is referenced by a key named x0s and is put into a Map&lt;Object, Object&gt; which is referenced
	 *		by a key named mymap. The mymap object is part of an object named myobject.
	 *		Then the key "mymap['x0s'][42].property['duck']['seal'][1]" denotes the second element in the array with the key "seal" of
	 *		the map with the key "duck" of the field "property" in the element [42]
	 *		of the map "x0s" that is part of the map "mymap". So, in other words, the expression is equivalent
	 *		to myobject.mymap["x0s"][42].property["duck"]["seal"][1].
	 *
	 *		For the expression "myobject.mymap['x0s'][42].property['duck']['seal'][1]", the result (the first part
	 *		or {@code firstPart}) is "myobject" and the remainder (i.e. {@code rest})
	 *		is "mymap['x0s'][42].property['duck']['seal'][1]".
	 * </pre>
	 *
	 * @param pathExpression a valid property or map path expression
	 *
	 * @return the first part of the given {@code pathExpression}
	 */
	public static @UnknownKeyFor@NonNull@Initialized FirstPart getFirstPart(
		final @UnknownKeyFor@NonNull@Initialized String pathExpression
	) {
		// Empty input gives an empty first part and a null rest.
		if ( pathExpression.isEmpty() ) {
			return new FirstPart( pathExpression );
		}

		final var chars = pathExpression.toCharArray();
		final var buf = new StringBuilder();

		for ( var i = 0; i < chars.length; ++i ) {
			var c = chars[ i ];

			// A dot ends the name, and rest starts after it. ".a" gives (".", "a"), and "a." gives
			// ("a", null), because nothing follows the dot.
			if ( c == '.' ) {
				if ( buf.length() == 0 ) {
					// found "." in the beginning
					return new FirstPart( ".", getTail( chars, ++i ) );
				} else {
					return new FirstPart(  buf.toString(), getTail( chars, ++i ) );
				}
			}

			// Here the index itself becomes the first part.
			if ( c == '[' ) {
				if ( buf.length() != 0 ) {
					// a name directly followed by an index expression,
					// e.g. x0y0[42]
					return new FirstPart( buf.toString(), getTail( chars, i ) );
				}

				// Reads up to the first ']', so "[[x]" yields the content "[x".
				var found = false;
				for ( ++i; i < chars.length; ++i ) {
					c = chars[ i ];
					if ( c == ']' ) {
						found = true;
						break;
					}
					buf.append( c );
				}

				if ( !found ) {
					throw new IllegalArgumentException( "Found '[' without a matching ']'." );
				}

				if ( buf.length() == 0 ) {
					throw new IllegalArgumentException( "Found an empty index expression." );
				}

				// Consuming the dot keeps rest from starting with '.'. "[1].a" gives ("[1]", "a"),
				// while "[1][2]" gives ("[1]", "[2]").
				if ( i + 1 < chars.length ) {
					// just skip a following '.'
					if ( chars[ i + 1 ] == '.' ) {
						++i;
					}
				}

				return new FirstPart( "[" + buf + "]", getTail( chars, ++i ) );
			}

			// A ']' inside a plain name means the brackets are unbalanced.
			if ( c == ']' ) {
				throw new IllegalArgumentException( "Found ']' without a matching '['." );
			}

			buf.append( c );
		}

		// No separator was found, so the whole expression is the first part and rest is null.
		return new FirstPart( buf.toString() );
	}

	/**
	 * Returns null, not an empty string, when offset is at or past the end, so "no remainder" is
	 * always signalled by null. A negative offset makes the String constructor throw.
	 */
	public static @Nullable @UnknownKeyFor@Initialized String getTail(
		final @UnknownKeyFor@NonNull@Initialized char @UnknownKeyFor@NonNull@Initialized[] chars,
		final @UnknownKeyFor@NonNull@Initialized int offset
	) {
		if ( offset >= chars.length ) {
			return null;
		}

		return new String( chars, offset, chars.length - offset );
	}

	/**
	 * Pair of a leading path segment and the remainder; rest is null when nothing follows.
	 */
	public static class FirstPart {

		public final @UnknownKeyFor @NonNull @Initialized String firstPart;
		public final @Nullable @UnknownKeyFor @Initialized String rest;

		public FirstPart(
				final @UnknownKeyFor @NonNull @Initialized String firstPart,
				final @Nullable @UnknownKeyFor @Initialized String rest
			) {
			this.firstPart = firstPart;
			this.rest = rest;
		}

		public FirstPart( final @UnknownKeyFor @NonNull @Initialized String firstPart ) {
			this( firstPart, null );
		}

		@Override
		@Pure
		public @UnknownKeyFor @NonNull @Initialized int hashCode() {
			return Objects.hash( this.firstPart, this.rest );
		}

		@Override
		@EnsuresNonNullIf(expression="#1",result=true)
		@Pure
		public @UnknownKeyFor @NonNull @Initialized boolean equals(
			final @Nullable @UnknownKeyFor @Initialized Object obj)
		{
			if ( this == obj ) {
				return true;
			}

			//no else because of previous return
			if ( obj == null ) {
				return false;
			}

			// Exact class comparison means a subclass instance never equals a FirstPart.
			if ( getClass() != obj.getClass() ) {
				return false;
			}

			final var other = (FirstPart) obj;
			return Objects.equals( this.firstPart, other.firstPart )
				&& Objects.equals( this.rest, other.rest );
		}

	}

}
