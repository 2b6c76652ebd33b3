// Stand-in for the maker's core: the address of a node.
package nx.core.nodes.v01;

import nx.core.Addressable;

public class Reference<T> implements Addressable {

	private final String uri;

	public Reference(String uri) {
		this.uri = uri;
	}

	public String getURI() {
		return uri;
	}
}
