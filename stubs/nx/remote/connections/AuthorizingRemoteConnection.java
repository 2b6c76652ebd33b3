// Stand-in for the maker's remote protocol: a connection that adds secrets to requests.
package nx.remote.connections;

import nx.remote.StoppableRemoteConnection;

public interface AuthorizingRemoteConnection extends StoppableRemoteConnection {
}
