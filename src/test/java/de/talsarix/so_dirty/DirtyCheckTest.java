/*
 * Builds the factory chain a caller uses, with the ignore factory first and the map and class
 * factories after it, all held in one compound that each of them is given. Each test snapshots a
 * value, changes it, snapshots again and diffs with doDiff under the root path "root". The tree is
 * then checked through the children's own path segments or through a visit that gathers the full
 * paths of nodes with own types. JUnit makes a new instance per test method by default, so an
 * ignore registration in one test does not reach the next.
 */
package de.talsarix.so_dirty;

import static de.talsarix.so_dirty.difference.DifferenceType.EQUALITY;
import static de.talsarix.so_dirty.difference.DifferenceType.KEY_ADDED;
import static de.talsarix.so_dirty.difference.DifferenceType.KEY_REMOVED;
import static de.talsarix.so_dirty.difference.DifferenceType.REFERENCE;
import static de.talsarix.so_dirty.difference.DifferenceType.TYPE_CHANGE;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.talsarix.so_dirty.difference.DifferenceNode;
import de.talsarix.so_dirty.difference.DifferenceNodes;
import de.talsarix.so_dirty.difference.DifferenceType;
import de.talsarix.so_dirty.difference.DifferenceVisit;
import de.talsarix.so_dirty.difference.LeafDifferenceNode;
import de.talsarix.so_dirty.difference.MapDifferenceNode;
import de.talsarix.so_dirty.difference.visit.CollectDifferencesVisitor;
import de.talsarix.so_dirty.difference.visit.DifferenceVisitor;
import de.talsarix.so_dirty.sn.ArraySnapshotNode;
import de.talsarix.so_dirty.sn.ClassSnapshotNode;
import de.talsarix.so_dirty.sn.ClassSnapshotNodeFactory;
import de.talsarix.so_dirty.sn.CompoundSnapshotNodeFactory;
import de.talsarix.so_dirty.sn.IgnoreSnapshotNodeFactory;
import de.talsarix.so_dirty.sn.MapSnapshotNodeFactory;
import de.talsarix.so_dirty.sn.ReferenceSnapshotNode;
import de.talsarix.so_dirty.sn.SnapshotNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import org.junit.jupiter.api.Test;

/**
 * Snapshots and diffs of an object graph, run through the usual factory as a caller builds it.
 */
class DirtyCheckTest {
	static class Customer {
		String name;

		Customer(final String name) {
			this.name = name;
		}
	}

	/**
	 * Secret and its subclass TopSecret show how the second argument of the ignore factory's add
	 * decides whether subclasses are covered.
	 */
	static class Secret {
		String code = "a";
	}

	static class TopSecret extends Secret {
	}

	/**
	 * The fields give one case each: previous can become null, note starts null, prices is a map
	 * and items an array.
	 */
	static class Order {
		Customer customer = new Customer("Ann");
		Customer previous = new Customer("Old");
		String note;
		Secret secret = new Secret();
		Map<String, Object> prices = new HashMap<>();
		String[] items = {"a", "b", "c"};
	}

	private final IgnoreSnapshotNodeFactory ignore = new IgnoreSnapshotNodeFactory();
	private final CompoundSnapshotNodeFactory factory = new CompoundSnapshotNodeFactory(this.ignore);

	DirtyCheckTest() {
		this.factory.add(new MapSnapshotNodeFactory(this.factory));
		this.factory.add(new ClassSnapshotNodeFactory(this.factory));
	}

	/**
	 * Diffs a stored snapshot against a fresh one of the same, possibly changed, object.
	 */
	private DifferenceNode diff(final SnapshotNode before, final Object value) {
		return SnapshotNode.doDiff(before, this.factory.toSnapshotNode(value), "root");
	}

	/** Every node that has own types, by its full path. */
	private static Map<String, Set<DifferenceType>> differingPaths(final DifferenceNode root) {
		final var found = new HashMap<String, Set<DifferenceType>>();
		// The state is null and unused; the lambda only fills the outer map.
		new DifferenceVisit<Void>((node, path, visit) -> {
			// Only own types count, so "root.customer" is absent when just its name changed, while
			// "root.customer.name" is present.
			if (node.isDifferent((DifferenceType[]) null)) {
				found.put(path, node.getTypes());
			}
		}, null).visit(root);
		return found;
	}

	private static Set<String> childPaths(final DifferenceNodes nodes) {
		// Collects each child's own segment, such as "note" or "[2]", not its full path.
		return StreamSupport.stream(nodes.spliterator(), false).map(DifferenceNode::getPath).collect(Collectors.toSet());
	}

	@Test
	void classDiffHasTheChangedFieldsOnly() {
		final var order = new Order();
		final var before = this.factory.toSnapshotNode(order);
		// An unchanged object still gives a DifferenceNodes root, but one with no children.
		assertEquals(Set.of(), childPaths((DifferenceNodes) this.diff(before, order)));

		order.customer.name = "Bob";
		order.note = "rush";
		order.previous = null;
		final var diff = (DifferenceNodes) this.diff(before, order);

		// Unchanged fields are left out. Going from null to "rush" or from a customer to null
		// counts as a missing side, which adds TYPE_CHANGE to EQUALITY and REFERENCE.
		assertEquals(Set.of("customer", "note", "previous"), childPaths(diff));
		assertEquals(Map.of(
				"root.customer.name", EnumSet.of(EQUALITY, REFERENCE),
				"root.note", EnumSet.of(EQUALITY, REFERENCE, TYPE_CHANGE),
				"root.previous", EnumSet.of(EQUALITY, REFERENCE, TYPE_CHANGE)), differingPaths(diff));
	}

	@Test
	void mapDiffCountsKeysAndKeepsChangedValuesByKey() {
		final var customer = new Customer("Ann");
		// Object keys allow the null key used below.
		final var map = new HashMap<Object, Object>();
		map.put("tea", 3);
		map.put("gone", 1);
		map.put("customer", customer);
		map.put("kind", EQUALITY);
		map.put(null, null);
		map.put("same", "x");
		final var before = this.factory.toSnapshotNode(map);

		// 3 and 4 are unequal and distinct objects, so "tea" gets EQUALITY and REFERENCE.
		map.put("tea", 4);
		// One key removed and one added give the counts 1 and 1. Neither "gone" nor "new" appears
		// in the differences, and neither does the unchanged "same".
		map.remove("gone");
		map.put("new", 1);
		customer.name = "Bob";
		map.put("kind", REFERENCE);
		// The null key's value goes from null to "set", so one side is missing.
		map.put(null, "set");
		final var diff = (MapDifferenceNode) this.diff(before, map);

		// The map's own types hold only the key changes; value changes stay in the nodes below.
		assertEquals(EnumSet.of(KEY_ADDED, KEY_REMOVED), diff.getTypes());
		assertEquals(1, diff.getRemovedKeys());
		assertEquals(1, diff.getAddedKeys());
		final var differences = diff.getDifferences();
		assertEquals(new HashSet<>(Arrays.asList("tea", "customer", "kind", null)), differences.keySet());
		assertEquals(EnumSet.of(EQUALITY, REFERENCE), differences.get("tea").getTypes());
		// changed in place: no own types, the difference lies in the field below
		assertEquals(Set.of(), differences.get("customer").getTypes());
		assertTrue(differences.get("customer").isDifferentRecursive((DifferenceType[]) null));
		// an enum is not supported by the usual factory, so it is kept as a reference
		assertInstanceOf(LeafDifferenceNode.class, differences.get("kind"));
		assertEquals(EnumSet.of(EQUALITY, REFERENCE, TYPE_CHANGE), differences.get(null).getTypes());
	}

	@Test
	void arrayDiffReportsChangedAndExtraSlots() {
		final Object[] before = {"a", null, "c"};
		final Object[] after = {"a", null, "x", "d"};
		// Slot 0 is equal and slot 1 is null on both sides, so only slot 2 ("c" to "x") and the
		// extra slot 3 remain. Children join their parent's path with no separator, giving
		// "items[2]".
		final var diff = (DifferenceNodes) SnapshotNode.doDiff(array(before), array(after), "items");

		assertEquals(Set.of("[2]", "[3]"), childPaths(diff));
		// The array node itself also has own types here.
		assertEquals(Set.of("items", "items[2]", "items[3]"), differingPaths(diff).keySet());
		// an empty side leaves only the extra slots
		assertEquals(Set.of("[0]"), childPaths((DifferenceNodes) array(new Object[0]).diff(array(new Object[] {"a"}), "e")));
	}

	private static ArraySnapshotNode array(final Object[] values) {
		final var nodes = new SnapshotNode[values.length];
		for (int i = 0; i < values.length; ++i) {
			// Null slots stay null, which doDiff turns into a leaf with no types when both sides
			// are null.
			nodes[i] = values[i] == null ? null : new ReferenceSnapshotNode(values[i]);
		}
		return new ArraySnapshotNode(values, nodes);
	}

	@Test
	void ignoredTypesGiveNoDifference() {
		// With false, only Secret itself is ignored, so the changed code under order.secret leaves
		// the whole tree free of differences.
		this.ignore.add(Secret.class, false);
		final var order = new Order();
		final var before = this.factory.toSnapshotNode(order);
		order.secret.code = "b";
		assertFalse(this.diff(before, order).isDifferentRecursive((DifferenceType[]) null));

		// The subclass is supported only after Secret is registered again with true.
		assertFalse(this.ignore.supports(TopSecret.class));
		this.ignore.add(Secret.class, true);
		assertTrue(this.ignore.supports(TopSecret.class));
	}

	@Test
	void compoundUsesTheFirstSupportingFactory() {
		this.ignore.add(Customer.class, false);
		// the class factory supports Customer too, but the ignore factory comes first
		assertNull(this.factory.toSnapshotNode(new Customer("Ann")));
		assertInstanceOf(ClassSnapshotNode.class, this.factory.toSnapshotNode(new Order()));

		// No factory in the chain takes an enum, and an empty compound takes nothing, so both
		// throw.
		assertThrows(IllegalArgumentException.class, () -> this.factory.toSnapshotNode(EQUALITY));
		assertThrows(IllegalArgumentException.class, () -> new CompoundSnapshotNodeFactory().toSnapshotNode("a"));
	}

	@Test
	void plainValuesAndMissingSides() {
		final var a = new ReferenceSnapshotNode("a");
		// Adding a value of another class adds TYPE_CHANGE.
		assertEquals(EnumSet.of(EQUALITY, REFERENCE), a.diff(new ReferenceSnapshotNode("b"), "p").getTypes());
		assertEquals(EnumSet.of(EQUALITY, REFERENCE, TYPE_CHANGE), a.diff(new ReferenceSnapshotNode(1), "p").getTypes());
		// Both literals are the same interned String, so not even REFERENCE is set.
		assertEquals(Set.of(), a.diff(new ReferenceSnapshotNode("a"), "p").getTypes());
		assertEquals(EnumSet.of(EQUALITY, REFERENCE, TYPE_CHANGE), SnapshotNode.doDiff(null, a, "p").getTypes());
		assertEquals(EnumSet.of(EQUALITY, REFERENCE, TYPE_CHANGE), SnapshotNode.doDiff(a, null, "p").getTypes());

		// With both sides missing, doDiff still gives a node, a leaf with no types.
		final var none = SnapshotNode.doDiff(null, null, "p");
		assertInstanceOf(LeafDifferenceNode.class, none);
		assertEquals(Set.of(), none.getTypes());
	}

	@Test
	void isDifferentAsksOwnOrAllTypes() {
		final var order = new Order();
		final var before = this.factory.toSnapshotNode(order);
		order.customer.name = "Bob";
		final var diff = this.diff(before, order);

		// The root has no own types; only the name field below it does.
		assertFalse(diff.isDifferent((DifferenceType[]) null));
		assertTrue(diff.isDifferentRecursive((DifferenceType[]) null));
		// One matching type is enough: EQUALITY is found, and KEY_ADDED does not have to be.
		assertTrue(diff.isDifferentRecursive(KEY_ADDED, EQUALITY));
		assertFalse(diff.isDifferentRecursive(TYPE_CHANGE, KEY_ADDED));

		final var leaf = new LeafDifferenceNode("p", REFERENCE);
		assertTrue(leaf.isDifferent(REFERENCE));
		assertFalse(leaf.isDifferent(EQUALITY));
	}

	@Test
	void collectsEveryTypeAndStopsWhenAllAreFound() {
		final var map = new HashMap<String, Object>(Map.of("gone", 1, "tea", 3));
		final var order = new Order();
		order.prices = map;
		// Removing "gone", adding "new" and changing "tea" yield every type but TYPE_CHANGE.
		final var before = this.factory.toSnapshotNode(order);
		map.remove("gone");
		map.put("new", 2);
		map.put("tea", 4);
		final var found = EnumSet.noneOf(DifferenceType.class);
		assertEquals(EnumSet.of(KEY_ADDED, KEY_REMOVED, EQUALITY, REFERENCE),
				new DifferenceVisit<>(new CollectDifferencesVisitor(found), found).visit(this.diff(before, order)));

		final var root = new DifferenceNodes("root", '.');
		// The first child already holds every type. The second child's getTypes throws, so the
		// test passes only if the walk stops before reaching it.
		root.add(new LeafDifferenceNode("all", DifferenceType.values()));
		root.add(new LeafDifferenceNode("after") {
			@Override
			public Set<DifferenceType> getTypes() {
				throw new AssertionError("visited after all types were found");
			}
		});
		final var all = EnumSet.noneOf(DifferenceType.class);
		assertEquals(EnumSet.allOf(DifferenceType.class), new DifferenceVisit<>(new CollectDifferencesVisitor(all), all).visit(root));
	}

	@Test
	void ownVisitorSeesEveryNodeWithItsFullPath() {
		final var order = new Order();
		order.prices.put("tea", 3);
		// The class factory skips arrays, so this snapshot is used instead of the factory's.
		final var before = this.snapshotWithItems(order);
		order.items[2] = "z";
		order.prices.put("tea", 4);
		final var diff = SnapshotNode.doDiff(before, this.snapshotWithItems(order), "root");

		final var visited = new ArrayList<String>();
		final var visitor = new DifferenceVisitor<String>() {
			@Override
			public void visitDifferenceNode(final DifferenceNode node, final String path, final DifferenceVisit<String> visit) {
				visited.add(path);
			}

			@Override
			public void visitMapDifferenceNode(final MapDifferenceNode node, final String path, final DifferenceVisit<String> visit) {
				visited.add("map " + path);
			}
		};
		// The visitor never calls stop, so the starting state "none" comes back.
		assertEquals("none", new DifferenceVisit<>(visitor, "none").visit(diff));
		visited.sort(null);
		// The map node goes to the map method, while "root" and "root.items" go to the plain
		// method. The map's changed value is joined straight onto the map's path as
		// "root.prices[0]". The unchanged slots [0] and [1] are absent.
		assertEquals(List.of("map root.prices", "root", "root.items", "root.items[2]", "root.prices[0]"), visited);

		// A visit runs once, so stopping takes a new one. "root.items[2]" does not end in "[0]",
		// so the stop comes at the map value.
		final var stopping = new DifferenceVisit<String>((node, path, visit) -> {
			if (path.endsWith("[0]")) {
				visit.stop(path);
			}
		}, "none");
		assertEquals("root.prices[0]", stopping.visit(diff));
	}

	/** The class factory skips arrays, so a caller puts an array snapshot into the object's node itself. */
	private SnapshotNode snapshotWithItems(final Order order) {
		final var items = new SnapshotNode[order.items.length];
		for (int i = 0; i < items.length; ++i) {
			items[i] = this.factory.toSnapshotNode(order.items[i]);
		}
		// Only these two fields go into the snapshot, so the other fields of Order are never
		// compared.
		return new ClassSnapshotNode(order, Map.of(
				"items", new ArraySnapshotNode(order.items, items),
				"prices", this.factory.toSnapshotNode(order.prices)));
	}
}
