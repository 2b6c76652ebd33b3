// Stand-in for the maker's persistence: one connection over two; a read the first misses comes from the second.
package nx.persistence.replication;

import nx.persistence.connection.PersistenceConnection;
import nx.persistence.connection.WhenClosed;
import nx.persistence.connection.WhenCommitted;
import nx.persistence.nodes.v01.PersistedNode;

public class NxPersistenceReplication {

	public static PersistenceConnection createReplicationConnection(final PersistenceConnection first,
			final PersistenceConnection second) {
		return new PersistenceConnection() {
			public void putNode(String uri, PersistedNode node) {
				first.putNode(uri, node);
				second.putNode(uri, node);
			}

			public PersistedNode getNode(String uri) {
				final PersistedNode node = first.getNode(uri);
				return node != null ? node : second.getNode(uri);
			}

			public void deleteNode(String uri) {
				first.deleteNode(uri);
				second.deleteNode(uri);
			}

			public void close(final WhenClosed whenClosed) {
				first.close(new WhenClosed() {
					public void thenDo() {
						second.close(whenClosed);
					}

					public void onFailure(Throwable t) {
						whenClosed.onFailure(t);
					}
				});
			}

			public void commit(final WhenCommitted whenCommitted) {
				first.commit(new WhenCommitted() {
					public void thenDo() {
						second.commit(whenCommitted);
					}

					public void onFailure(Throwable t) {
						whenCommitted.onFailure(t);
					}
				});
			}

			public void clearCache() {
				first.clearCache();
				second.clearCache();
			}
		};
	}
}
