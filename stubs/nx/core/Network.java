// Stand-in for the maker's core: a network of nodes that statements run in.
package nx.core;

import nx.core.grammars.network.AbstractNetworkStatement;

public interface Network {
	public <GPResult, GPNetwork extends Network> GPResult processStatement(
			AbstractNetworkStatement<GPResult, GPNetwork> statement);
}
