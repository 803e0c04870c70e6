/*
 * Snapshots an order, changes it in place, snapshots it again and prints three views of the diff:
 * whether anything differs, which kinds of difference occur, and each node with kinds of its own
 * at its full path. The map and class factories are each given the compound that holds them.
 */
import de.talsarix.so_dirty.difference.DifferenceNode;
import de.talsarix.so_dirty.difference.DifferenceType;
import de.talsarix.so_dirty.difference.DifferenceVisit;
import de.talsarix.so_dirty.difference.visit.CollectDifferencesVisitor;
import de.talsarix.so_dirty.sn.ClassSnapshotNodeFactory;
import de.talsarix.so_dirty.sn.CompoundSnapshotNodeFactory;
import de.talsarix.so_dirty.sn.IgnoreSnapshotNodeFactory;
import de.talsarix.so_dirty.sn.MapSnapshotNodeFactory;
import de.talsarix.so_dirty.sn.SnapshotNode;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * A caller's dirty check: snapshot an order, change it, snapshot again and print what differs.
 */
public class DirtyCheckExample {
	static class Customer {
		String name = "Ann";
	}

	static class AuditLog {
		String lastEntry = "created";
	}

	static class Order {
		Customer customer = new Customer();
		Map<String, Integer> prices = new HashMap<>(Map.of("tea", 3));
		AuditLog log = new AuditLog();
	}

	public static void main(final String[] args) {
		final var ignore = new IgnoreSnapshotNodeFactory();
		// The ignore factory heads the compound, so the audit log is meant to add no difference.
		ignore.add(AuditLog.class, true);
		final var factory = new CompoundSnapshotNodeFactory(ignore);
		// The map factory is added ahead of the class factory, as the tests' setup also does.
		factory.add(new MapSnapshotNodeFactory(factory));
		factory.add(new ClassSnapshotNodeFactory(factory));

		final var order = new Order();
		final var before = factory.toSnapshotNode(order);
		order.customer.name = "Bob";
		order.prices.put("tea", 4);
		order.prices.put("cake", 5);
		order.log.lastEntry = "edited";
		// The root path "order" makes full paths such as "order.customer.name".
		final var diff = SnapshotNode.doDiff(before, factory.toSnapshotNode(order), "order");

		// A null array means any type, so the changed name alone makes this true.
		System.out.println("dirty: " + diff.isDifferentRecursive((DifferenceType[]) null));

		final var found = EnumSet.noneOf(DifferenceType.class);
		// The set is both the collector's sink and the visit's starting state, so the visit
		// returns the collected kinds.
		System.out.println("types: " + new DifferenceVisit<>(new CollectDifferencesVisitor(found), found).visit(diff));

		new DifferenceVisit<Void>((final DifferenceNode node, final String path, final DifferenceVisit<Void> visit) -> {
			// Only nodes with own types print; a parent whose change lies below it is skipped.
			if (node.isDifferent((DifferenceType[]) null)) {
				System.out.println(path + " " + node.getTypes());
			}
		}, null).visit(diff);
	}
}
