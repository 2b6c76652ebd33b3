// Stand-in for the maker's core: a node value in serialized form.
package nx.core.nodes.v01;

public class SerializedNode {

	private final String data;

	public SerializedNode(String data) {
		this.data = data;
	}

	public String getData() {
		return data;
	}
}
