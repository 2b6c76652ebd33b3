/*
 * Snapshot of a node that resolved to a value, holding its address, its value and an ordered list
 * of child snapshots. Children keep the order in which they were added. getChildren returns the
 * live list itself, so callers see and can alter the same list.
 */
package nx.client.internal.monitor;

import java.util.ArrayList;
import java.util.List;

public class ResolvedNode implements CachedNode {

	private final String nodeAddress;
	/**
	 * Expected non-null: the constructor asserts it, and CheckForChangesOperation calls equals on
	 * it.
	 */
	private final Object nodeValue;

	private final List<CachedNode> children;

	/* (non-Javadoc)
	 * @see nx.client.internal.monitor.CachedNode#getNodeAddress()
	 */
	@Override
	public String getNodeAddress() {
		return nodeAddress;
	}

	public Object getNodeValue() {
		return nodeValue;
	}

	public void clearChildren() {
		this.children.clear();
	}

	/**
	 * Linear search by address that returns the first match, or null if no child matches.
	 */
	public CachedNode getChild(String withAddress) {
		for (final CachedNode child : children) {
			if (child.getNodeAddress().equals(withAddress)) {
				return child;
			}
		}

		return null;
	}

	public void addChild(CachedNode child) {
		this.children.add(child);
	}

	/**
	 * Addresses of the children, in insertion order.
	 */
	public List<String> getChildrenReference() {
		final List<String> res = new ArrayList<String>(children.size());

		for (final CachedNode child : children) {
			res.add(child.getNodeAddress());
		}

		return res;
	}

	public List<CachedNode> getChildren() {
		return children;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		// Includes the children list, so hashing recurses through the whole subtree. Adding
		// children after this object is stored in a hash set changes its hash.
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((children == null) ? 0 : children.hashCode());
		result = prime * result
				+ ((nodeAddress == null) ? 0 : nodeAddress.hashCode());
		result = prime * result
				+ ((nodeValue == null) ? 0 : nodeValue.hashCode());
		return result;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ResolvedNode other = (ResolvedNode) obj;
		if (children == null) {
			if (other.children != null)
				return false;
		} else if (!children.equals(other.children))
			return false;
		if (nodeAddress == null) {
			if (other.nodeAddress != null)
				return false;
		} else if (!nodeAddress.equals(other.nodeAddress))
			return false;
		if (nodeValue == null) {
			if (other.nodeValue != null)
				return false;
		} else if (!nodeValue.equals(other.nodeValue))
			return false;
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return "CachedNode [nodeAddress=" + nodeAddress + ", nodeValue="
				+ nodeValue + ", children=" + children + "]";
	}

	/**
	 * Starts with an empty, mutable child list.
	 */
	public ResolvedNode(String nodeAddress, Object nodeValue) {

		assert nodeAddress != null;
		assert nodeValue != null : "Value null for " + nodeAddress;

		this.nodeAddress = nodeAddress;
		this.nodeValue = nodeValue;
		this.children = new ArrayList<CachedNode>();
	}

}
