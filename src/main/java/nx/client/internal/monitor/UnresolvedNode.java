package nx.client.internal.monitor;

/**
 * A node whose value could not be loaded; only its address is known.
 */
public class UnresolvedNode implements CachedNode {

	private final String nodeAddress;

	@Override
	public String getNodeAddress() {
		return nodeAddress;
	}

	public UnresolvedNode(String nodeAddress) {
		this.nodeAddress = nodeAddress;
	}

}
