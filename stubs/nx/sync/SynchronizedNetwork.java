// Stand-in for the maker's sync engine: a versioned network kept in step with a server.
package nx.sync;

import nx.core.Network;
import nx.core.domain.Version;
import nx.core.grammars.network.AbstractNetworkStatement;
import nx.core.nodes.v01.Reference;
import nx.sync.grammars.CommittedCallback;
import nx.sync.grammars.WhenSynchronized;
import nx.versions.VersionedNetwork;

public interface SynchronizedNetwork extends VersionedNetwork {

	public void synchronize(Reference<?> node, WhenSynchronized callback);

	public <GPResult extends Version<?>, GPNetwork extends Network> void processStatement(
			AbstractNetworkStatement<GPResult, GPNetwork> statement, CommittedCallback callback);

	public SyncManager getSyncManager();
}
