// Stand-in for the maker's persistence: a hash-map connection, and networks persisted to a connection.
package nx.persistence;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import nx.persistence.connection.PersistenceConnection;
import nx.persistence.connection.WhenClosed;
import nx.persistence.connection.WhenCommitted;
import nx.persistence.nodes.v01.PersistedNode;
import nx.sync.PushNetwork;

public class NxPersistence {

	public static PersistenceConnection newHashMapBackedPersistenceConnection() {
		final Map<String, PersistedNode> nodes = new ConcurrentHashMap<String, PersistedNode>();
		return new PersistenceConnection() {
			public void putNode(String uri, PersistedNode node) {
				nodes.put(uri, node);
			}

			public PersistedNode getNode(String uri) {
				return nodes.get(uri);
			}

			public void deleteNode(String uri) {
				nodes.remove(uri);
			}

			public void close(WhenClosed whenClosed) {
				whenClosed.thenDo();
			}

			public void commit(WhenCommitted whenCommitted) {
				whenCommitted.thenDo();
			}

			public void clearCache() {
			}
		};
	}

	public static PushNetwork newPersistedNetwork(PersistenceConnection connection, PushNetwork network) {
		network.persistTo(connection);
		return network;
	}
}
