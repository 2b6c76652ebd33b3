// Stand-in for the maker's engine persistence, which the caller hands in: stores nodes by URI.
package io.nextweb.engine.persistence;

import io.nextweb.engine.persistence.v01.PersistedNode;

public interface PersistenceConnection {

	public void putNode(String uri, PersistedNode node);

	public PersistedNode getNode(String uri);

	public void deleteNode(String uri);

	public void close(WhenClosed whenClosed);

	public void commit(WhenCommitted whenCommitted);

	public void clearCache();
}
