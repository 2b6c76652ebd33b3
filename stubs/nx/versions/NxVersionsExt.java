// Stand-in for the maker's versioning: makes version stores.
package nx.versions;

import nx.core.Network;

public class NxVersionsExt {

	public static LocalVersionStore newLocalVersionStore(Network network) {
		return new LocalVersionStore(network);
	}
}
