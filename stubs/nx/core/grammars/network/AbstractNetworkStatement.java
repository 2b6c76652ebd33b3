// Stand-in for the maker's core: a statement, performed by the PushNetwork at the bottom of a network.
package nx.core.grammars.network;

import nx.core.Network;
import nx.sync.PushNetwork;

public abstract class AbstractNetworkStatement<GPResult, GPNetwork extends Network> {

	public abstract GPResult perform(PushNetwork nodes);

	public GPResult in(Network n) {
		return n.processStatement(this);
	}
}
