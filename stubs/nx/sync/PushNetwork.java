// Stand-in for the maker's sync engine: the nodes in memory, optionally persisted.
package nx.sync;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import nx.core.Network;
import nx.core.grammars.network.AbstractNetworkStatement;
import nx.persistence.connection.PersistenceConnection;
import nx.persistence.nodes.v01.PersistedNode;

public class PushNetwork implements Network {

	private final Map<String, PersistedNode> nodes = new ConcurrentHashMap<String, PersistedNode>();

	private PersistenceConnection persistence;

	public <GPResult, GPNetwork extends Network> GPResult processStatement(
			AbstractNetworkStatement<GPResult, GPNetwork> statement) {
		return statement.perform(this);
	}

	public void persistTo(PersistenceConnection connection) {
		this.persistence = connection;
	}

	public Object getValue(String uri) {
		final PersistedNode node = node(uri);
		return node == null ? null : node.getNode();
	}

	public List<String> getChildren(String uri) {
		final PersistedNode node = node(uri);
		return node == null ? new ArrayList<String>() : new ArrayList<String>(node.getConnections());
	}

	public String uriOf(Object value) {
		for (final Map.Entry<String, PersistedNode> entry : nodes.entrySet()) {
			if (entry.getValue().getNode() == value) {
				return entry.getKey();
			}
		}
		return null;
	}

	/**
	 * Writes a node; null children keep its children. Writing a/b makes it a child of a.
	 */
	public void put(String uri, Object value, List<String> children) {
		write(uri, value, children == null ? getChildren(uri) : children);
		final int slash = uri.lastIndexOf('/');
		if (slash > 0) {
			final String parent = uri.substring(0, slash);
			final List<String> siblings = getChildren(parent);
			if (!siblings.contains(uri)) {
				siblings.add(uri);
				write(parent, getValue(parent), siblings);
			}
		}
	}

	private void write(String uri, Object value, List<String> children) {
		final PersistedNode node = new PersistedNode(value, children);
		nodes.put(uri, node);
		if (persistence != null) {
			persistence.putNode(uri, node);
		}
	}

	private PersistedNode node(String uri) {
		if (!nodes.containsKey(uri) && persistence != null) {
			final PersistedNode persisted = persistence.getNode(uri);
			if (persisted != null) {
				nodes.put(uri, persisted);
			}
		}
		return nodes.get(uri);
	}
}
