// Stand-in for the maker's versioning: keeps each node's version list as the value of its URI in a network.
package nx.versions;

import java.util.ArrayList;
import java.util.List;

import nx.core.Network;
import nx.core.Nx;
import nx.versions.nodes.v01.ChainedVersionData;

public class LocalVersionStore {

	private final Network network;

	LocalVersionStore(Network network) {
		this.network = network;
	}

	@SuppressWarnings("unchecked")
	List<ChainedVersionData> versions(String uri) {
		final Object versions = Nx.get().node(Nx.reference(uri)).in(network);
		return versions == null ? new ArrayList<ChainedVersionData>() : (List<ChainedVersionData>) versions;
	}

	void store(String uri, List<ChainedVersionData> versions) {
		Nx.put(uri, versions).in(network);
	}
}
