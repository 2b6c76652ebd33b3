// Stand-in for the maker's remote protocol: a connection that can be stopped.
package nx.remote;

import de.mxro.service.callbacks.ShutdownCallback;

public interface StoppableRemoteConnection extends RemoteConnection {
	public void stop(ShutdownCallback callback);
}
