/*
 * Tests the monitoring layer at two levels. With a live reader and writer on one in-memory server,
 * it checks that a monitor reports another client's changes, holds them back while paused, and
 * reports an unauthorized root as a failure. It also checks that the schedule worker does not
 * unpause more often than it processes. Working directly on the package's node classes, it checks
 * how CheckForChangesOperation compares cached and current trees and in what order MonitoredNode
 * lists addresses.
 */
package nx.client.internal.monitor;

import static nx.client.internal.InternalClientTest.put;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import de.mxro.concurrency.Scheduler.ScheduleEventListener;

import example.Example;
import example.Example.Callback;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import nx.client.Monitor;
import nx.client.internal.InternalClient;
import nx.core.Nx;
import nx.remote.MemoryServer;
import nx.sync.PushNetwork;

import org.junit.Test;

public class MonitorTest {

	private final MemoryServer server = new MemoryServer();
	private final InternalClient writer = Example.newClient(Example.settings(server));
	private final InternalClient reader = Example.newClient(Example.settings(server));

	@Test
	public void reportsChangesMadeByAnotherClient() throws Exception {
		put(writer, "list", "list");
		put(writer, "list/a", "a");
		final Callback changed = new Callback();
		final Monitor monitor = reader.getMonitorManager().installMonitor(20, "list", 1, changed);
		// An unchanged tree must give no report within 300 ms, about fifteen polls at the 20 ms
		// interval.
		assertNull(changed.next(300));
		put(writer, "list/a", "changed");
		assertEquals("changed", changed.next());
		put(writer, "list/b", "b");
		assertEquals("changed", changed.next());
		// A change made during a forced pause is held back, not lost: it is reported once the
		// pause is released.
		monitor.forcePause();
		put(writer, "list/a", "paused");
		assertNull(changed.next(300));
		monitor.releasePause();
		assertEquals("changed", changed.next());
		final Callback stopped = new Callback();
		monitor.stop(stopped);
		assertEquals("stopped", stopped.next());
	}

	@Test
	public void reportsAnUnauthorizedRootAsAFailure() throws Exception {
		server.protect("private", "secret");
		final Callback changed = new Callback();
		final Monitor monitor = reader.getMonitorManager().installMonitor(20, "private", 0, changed);
		// With no token for the protected root, the first report comes through onFailure as an
		// exception.
		assertTrue(changed.next() instanceof Exception);
		monitor.stop(changed);
	}

	@Test
	public void unpausesOnceABatchIsPulledAndCommitted() throws Exception {
		final AtomicInteger unpaused = new AtomicInteger(), processed = new AtomicInteger();
		((InternalMonitorManager) reader.getMonitorManager()).data.scheduleWorker
				.addScheduleEventListener(new ScheduleEventListener() {
					public void onUnpaused() {
						unpaused.incrementAndGet();
					}

					public void onProcessed() {
						processed.incrementAndGet();
					}
				});
		reader.getMonitorManager().installMonitor(20, "list", 0, new Callback());
		Thread.sleep(300);
		// Over 300 ms of polling, unpause events may exceed processed batches by at most one.
		assertTrue(unpaused.get() <= processed.get() + 1);
	}

	private static CheckForChangesOperation compare(CachedNode cached, CachedNode current) {
		final CheckForChangesOperation operation = new CheckForChangesOperation(cached, current);
		operation.compare();
		return operation;
	}

	private static ResolvedNode node(String address, CachedNode... children) {
		// Each resolved node's value is its address plus " value", so equal addresses mean equal
		// values.
		final ResolvedNode node = new ResolvedNode(address, address + " value");
		for (final CachedNode child : children) {
			node.addChild(child);
		}
		return node;
	}

	@Test
	public void comparesCachedTrees() {
		// An unresolved cached node meeting a resolved one only asks for a rebuild; it does not
		// count as a change.
		final CheckForChangesOperation resolved = compare(new UnresolvedNode("a"), node("a"));
		assertTrue(resolved.cacheRebuildRequired);
		assertFalse(resolved.changed);
		assertFalse(compare(node("a", node("b")), node("a", node("b"))).changed);
		assertTrue(compare(node("a"), new ResolvedNode("a", "other")).changed);
		assertTrue(compare(node("a", node("b")), node("a")).changed);
		assertTrue(compare(node("a"), new UnresolvedNode("a")).changed);
		// The same children in another order count as a change, so child order is compared.
		assertTrue(compare(node("a", node("b"), node("c")), node("a", node("c"), node("b"))).changed);
		// The same rule holds one level down, for an unresolved child.
		final CheckForChangesOperation child = compare(node("a", new UnresolvedNode("b")), node("a", node("b")));
		assertTrue(child.cacheRebuildRequired);
		assertFalse(child.changed);
	}

	@Test
	public void listsChildrenBeforeParentsAndEachAddressOnce() {
		final MonitoredNode monitored = new MonitoredNode(20, "r", 2, null);
		// Before cache is called, only the root is listed.
		assertEquals(Arrays.asList("r"), monitored.getNodesToBeMonitored());
		final PushNetwork network = Nx.newNetwork();
		network.put("r", "r", null);
		network.put("r/a", "a", null);
		network.put("r/a/x", "x", null);
		network.put("r/b", "b", Arrays.asList("r/a/x"));
		monitored.cache(network);
		// r/a/x is reachable under r/a and from r/b's list, yet it appears once, and children come
		// before their parent.
		assertEquals(Arrays.asList("r/b", "r/a/x", "r/a", "r"), monitored.getNodesToBeMonitored());
	}
}
