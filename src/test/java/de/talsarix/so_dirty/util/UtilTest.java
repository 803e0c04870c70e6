/*
 * Checks how PathUtil splits dotted and bracketed path expressions into first part, last part and
 * tail, and how it rejects bad brackets. Also checks that UnmodifiableIterator, used by
 * DifferenceNodes, passes elements through and refuses remove.
 */
package de.talsarix.so_dirty.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.talsarix.so_dirty.difference.DifferenceNodes;
import de.talsarix.so_dirty.difference.LeafDifferenceNode;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Path expressions and read-only iteration.
 */
class UtilTest {
	@Test
	void splitsPathExpressions() {
		// The dot after a first part is dropped, but a following bracket stays in the rest, so
		// "items[2].name" splits into "items" and "[2].name".
		assertEquals(new PathUtil.FirstPart("order", "items[2].name"), PathUtil.getFirstPart("order.items[2].name"));
		assertEquals(new PathUtil.FirstPart("items", "[2].name"), PathUtil.getFirstPart("items[2].name"));
		assertEquals(new PathUtil.FirstPart("[2]", "name"), PathUtil.getFirstPart("[2].name"));
		// A lone name has no rest, so the one-argument FirstPart is expected.
		assertEquals(new PathUtil.FirstPart("name"), PathUtil.getFirstPart("name"));
		assertEquals("[2]", PathUtil.getLastPart("order.items[2]"));
		assertEquals("name", PathUtil.getLastPart("order.items[2].name"));
		assertEquals("bc", PathUtil.getTail("abc".toCharArray(), 1));
		// With a start of 3 on "abc" nothing is left, and the result is null rather than an empty
		// string.
		assertNull(PathUtil.getTail("abc".toCharArray(), 3));
	}

	@Test
	void rejectsUnbalancedOrEmptyBrackets() {
		for (final var path : List.of("[2", "a]", "[]")) {
			// The path goes in as the assertion message so a failure names the case.
			assertThrows(IllegalArgumentException.class, () -> PathUtil.getFirstPart(path), path);
		}
		for (final var path : List.of("a2]", "a[2", "a[]")) {
			assertThrows(IllegalArgumentException.class, () -> PathUtil.getLastPart(path), path);
		}
	}

	@Test
	void iteratesReadOnly() {
		final var iterator = new UnmodifiableIterator<>(List.of(1, 2).iterator());
		assertEquals(1, iterator.next());
		assertTrue(iterator.hasNext());
		assertEquals(2, iterator.next());
		assertFalse(iterator.hasNext());
		assertThrows(UnsupportedOperationException.class, iterator::remove);

		final var nodes = new DifferenceNodes("root", '.');
		final var child = new LeafDifferenceNode("a");
		nodes.add(child);
		final var children = nodes.iterator();
		// The iterator yields the added child itself.
		assertSame(child, children.next());
		assertThrows(UnsupportedOperationException.class, children::remove);
	}
}
