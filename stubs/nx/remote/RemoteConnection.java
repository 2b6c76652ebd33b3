// Stand-in for the maker's remote protocol: sends requests to the server.
package nx.remote;

import de.mxro.async.callbacks.ValueCallback;

public interface RemoteConnection {
	public void send(Request request, ValueCallback<Object> callback);
}
