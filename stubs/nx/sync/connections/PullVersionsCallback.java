// Stand-in for the maker's sync engine: receives the versions pulled from the server.
package nx.sync.connections;

import de.mxro.async.callbacks.ValueCallback;

import java.util.List;

import nx.versions.nodes.v01.ChainedVersionData;

public interface PullVersionsCallback extends ValueCallback<List<ChainedVersionData>> {
}
