// Stand-in for the maker's engine persistence: a stored node, its value and the URIs of its children.
package io.nextweb.engine.persistence.v01;

import java.util.List;

public class PersistedNode {

	private final Object node;
	private final List<String> connections;

	public PersistedNode(Object node, List<String> connections) {
		this.node = node;
		this.connections = connections;
	}

	public Object getNode() {
		return node;
	}

	public List<String> getConnections() {
		return connections;
	}
}
