// Stand-in for the maker's persistence: stores nodes by URI.
package nx.persistence.connection;

import nx.persistence.nodes.v01.PersistedNode;

public interface PersistenceConnection {

	public void putNode(String uri, PersistedNode node);

	public PersistedNode getNode(String uri);

	public void deleteNode(String uri);

	public void close(WhenClosed whenClosed);

	public void commit(WhenCommitted whenCommitted);

	public void clearCache();
}
