// Stand-in for the maker's core: an addressable node value in serialized form.
package nx.core.nodes.v01;

import nx.core.Addressable;

public class AddressableSerializedNode implements Addressable {

	private final String uri;
	private final String data;

	public AddressableSerializedNode(String uri, String data) {
		this.uri = uri;
		this.data = data;
	}

	public String getURI() {
		return uri;
	}

	public String getData() {
		return data;
	}
}
