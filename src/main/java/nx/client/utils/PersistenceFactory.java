/*
 * Builds the persistence connection for a session from a SessionConfiguration, adapting the
 * engine's connection type to the nx.persistence interface. Both configured connections are
 * wrapped first. With neither present, no connection is produced. With only a cache, a
 * hash-map-backed connection stands in for the session network, and two present connections are
 * combined into a replication connection. The wrapper converts persisted nodes in each direction
 * and relays close and commit callbacks.
 */
package nx.client.utils;

import io.nextweb.common.SessionConfiguration;

import nx.persistence.NxPersistence;
import nx.persistence.connection.PersistenceConnection;
import nx.persistence.connection.WhenClosed;
import nx.persistence.connection.WhenCommitted;
import nx.persistence.nodes.v01.PersistedNode;
import nx.persistence.replication.NxPersistenceReplication;

public class PersistenceFactory {


	public static PersistenceConnection createPersistenceConnection(
			SessionConfiguration configuration) {

		
		// A null configuration yields null, not an exception, so callers must handle a missing
		// connection.
		if (configuration==null) {
			return null;
		}

		PersistenceConnection sessionNetworkConnection = wrap(configuration
				.connectionToPersistedSessionNetwork());
		final PersistenceConnection cacheConnection = wrap(configuration
				.connectionToPersistedCache());

		// we have no underlying persistence
		if (sessionNetworkConnection == null //
				&& cacheConnection == null) {
			return null;
		}


		// we have no session network connection
		if (sessionNetworkConnection == null) {
			// Reached only when a cache exists, so the in-memory connection becomes the session
			// side replicated against that cache.
			sessionNetworkConnection = NxPersistence.newHashMapBackedPersistenceConnection();
		}

		

		// we have no cache connection
		if (cacheConnection == null) {
			// Without a cache, the session network connection is returned as is, with no
			// replication layer.
			return sessionNetworkConnection;
		}

		// both persistence connections available
		return NxPersistenceReplication.createReplicationConnection(
				sessionNetworkConnection, cacheConnection);
	}

	public static PersistenceConnection wrap(
			final io.nextweb.engine.persistence.PersistenceConnection connection) {

		if (connection == null) {
			return null;
		}
		return new PersistenceConnection() {

			@Override
			public void putNode(String uri, PersistedNode node) {
				// Each node is rebuilt as the engine's own node type from its node and
				// connections.
				connection.putNode(uri,
						new io.nextweb.engine.persistence.v01.PersistedNode(
								node.getNode(), node.getConnections()));
			}

			@Override
			public PersistedNode getNode(String uri) {
				io.nextweb.engine.persistence.v01.PersistedNode node = connection
						.getNode(uri);
				// A missing node stays null instead of being converted.
				if (node == null) {
					return null;
				}

				return new PersistedNode(node.getNode(), node.getConnections());
			}

			@Override
			public void deleteNode(String uri) {
				connection.deleteNode(uri);
			}

			@Override
			public void close(final WhenClosed whenClosed) {
				// Engine callbacks are relayed to the caller's callback, on success and on failure
				// alike.
				connection
						.close(new io.nextweb.engine.persistence.WhenClosed() {

							@Override
							public void thenDo() {
								whenClosed.thenDo();
							}

							@Override
							public void onFailure(Throwable t) {
								whenClosed.onFailure(t);
							}

						});

			}

			@Override
			public void commit(final WhenCommitted whenCommitted) {
				connection
						.commit(new io.nextweb.engine.persistence.WhenCommitted() {

							@Override
							public void thenDo() {
								whenCommitted.thenDo();
							}

							@Override
							public void onFailure(Throwable t) {
								whenCommitted.onFailure(t);
							}

						});
			}

			@Override
			public void clearCache() {
				connection.clearCache();
			}

		};

	}

}
