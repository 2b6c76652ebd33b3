/*
 * Checks PersistenceFactory, which turns a SessionConfiguration of up to two engine connections, a
 * session network and a cache, into one PersistenceConnection. EngineConnection keeps engine nodes
 * in a HashMap and answers close and commit at once, so every effect can be read straight from its
 * map. The tests cover carrying a client's versions over to a later client, and which map each
 * read and write reaches for each configuration.
 */
package nx.client.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import example.Example;

import io.nextweb.common.SessionConfiguration;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import nx.client.ClientSettings;
import nx.core.Nx;
import nx.persistence.connection.PersistenceConnection;
import nx.persistence.nodes.v01.PersistedNode;
import nx.remote.MemoryServer;
import nx.versions.nodes.v01.ChainedVersionData;

import org.junit.Test;

public class PersistenceFactoryTest {

	/** An engine connection, as the engine hands one in. */
	private static class EngineConnection implements io.nextweb.engine.persistence.PersistenceConnection {

		private final Map<String, io.nextweb.engine.persistence.v01.PersistedNode> nodes = new HashMap<String, io.nextweb.engine.persistence.v01.PersistedNode>();

		public void putNode(String uri, io.nextweb.engine.persistence.v01.PersistedNode node) {
			nodes.put(uri, node);
		}

		public io.nextweb.engine.persistence.v01.PersistedNode getNode(String uri) {
			return nodes.get(uri);
		}

		public void deleteNode(String uri) {
			nodes.remove(uri);
		}

		public void close(io.nextweb.engine.persistence.WhenClosed whenClosed) {
			whenClosed.thenDo();
		}

		public void commit(io.nextweb.engine.persistence.WhenCommitted whenCommitted) {
			whenCommitted.thenDo();
		}

		public void clearCache() {
		}
	}

	private static PersistenceConnection create(EngineConnection sessionNetwork, EngineConnection cache) {
		return PersistenceFactory.createPersistenceConnection(new SessionConfiguration(sessionNetwork, cache));
	}

	@Test
	public void keepsAClientsVersionsForTheNextClient() {
		final EngineConnection sessionNetwork = new EngineConnection();
		final ClientSettings settings = Example.settings(new MemoryServer());
		settings.setPersistenceConnection(create(sessionNetwork, null));
		final ChainedVersionData version = Example.newClient(settings).processStatement(Nx.put("a", "value"));
		// A fresh connection over the same session map gives the second client the very version
		// object the first one wrote.
		settings.setPersistenceConnection(create(sessionNetwork, null));
		assertSame(version, Example.newClient(settings).getLatestVersionForNode(Nx.reference("a")));
	}

	@Test
	public void createsAConnectionForEachConfiguration() {
		// No configuration, or one with neither connection, yields null.
		assertNull(PersistenceFactory.createPersistenceConnection(null));
		assertNull(create(null, null));

		final PersistedNode node = new PersistedNode("value", Arrays.asList("a/b"));
		final EngineConnection sessionNetwork = new EngineConnection(), cache = new EngineConnection();
		final PersistenceConnection sessionOnly = create(sessionNetwork, null);
		sessionOnly.putNode("a", node);
		// The session map holds an engine node, a different type from the one put, with its
		// connections carried over.
		assertEquals(Arrays.asList("a/b"), sessionNetwork.getNode("a").getConnections());
		assertEquals("value", sessionOnly.getNode("a").getNode());
		assertNull(sessionOnly.getNode("missing"));
		// With no cache, writes touch only the session map.
		assertNull(cache.getNode("a"));

		// a hash-map connection stands in for the session network, so a node reads back as it was put
		final PersistenceConnection cacheOnly = create(null, cache);
		cacheOnly.putNode("c", node);
		assertSame(node, cacheOnly.getNode("c"));
		assertEquals("value", cache.getNode("c").getNode());

		final PersistenceConnection both = create(sessionNetwork, cache);
		// c was only ever written to the cache, so with both connections present a read still
		// finds it there.
		assertEquals("value", both.getNode("c").getNode());
		// A write with both connections present lands in both maps.
		both.putNode("d", node);
		assertEquals("value", sessionNetwork.getNode("d").getNode());
		assertEquals("value", cache.getNode("d").getNode());
	}
}
