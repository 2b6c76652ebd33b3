// Stand-in for the maker's sync engine: whether a connection is up.
package nx.sync.connections;

public enum ConnectionState {
	CONNECTED, STOPPED
}
