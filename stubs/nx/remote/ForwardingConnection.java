// Stand-in for the maker's remote protocol: the base of the connection wrappers, handing each call on.
package nx.remote;

import de.mxro.async.callbacks.ValueCallback;
import de.mxro.service.callbacks.ShutdownCallback;

import nx.remote.connections.AuthorizingRemoteConnection;

class ForwardingConnection implements AuthorizingRemoteConnection {

	protected final StoppableRemoteConnection connection;

	ForwardingConnection(StoppableRemoteConnection connection) {
		this.connection = connection;
	}

	public void send(Request request, ValueCallback<Object> callback) {
		connection.send(request, callback);
	}

	public void stop(ShutdownCallback callback) {
		connection.stop(callback);
	}
}
