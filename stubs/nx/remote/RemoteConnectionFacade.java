// Stand-in for the maker's remote protocol: the cache and the connection under it as one.
package nx.remote;

import de.mxro.service.callbacks.ShutdownCallback;

import nx.remote.connections.CachedLocalNetworkConnection;

public interface RemoteConnectionFacade extends CachedLocalNetworkConnection {

	public RemoteConnection getRemoteConnection();

	public void stop(ShutdownCallback callback);
}
