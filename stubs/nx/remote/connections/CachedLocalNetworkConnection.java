// Stand-in for the maker's remote protocol: the client's cache in front of the server.
package nx.remote.connections;

import nx.sync.cached.CachedConnection;
import nx.sync.connections.LocalNetworkConnection;

public interface CachedLocalNetworkConnection extends LocalNetworkConnection, CachedConnection {
}
