// Stand-in for the maker's sync engine: receives a resolved node.
package nx.sync.connections;

import de.mxro.async.callbacks.ValueCallback;

import nx.sync.InvalidAuthorizationCause;
import nx.versions.nodes.v01.ChainedVersionData;

public interface VersionedResolveCallback<T> extends ValueCallback<ChainedVersionData> {
	public void onUndefined();

	public void onUnauthorized(InvalidAuthorizationCause cause, String message);
}
