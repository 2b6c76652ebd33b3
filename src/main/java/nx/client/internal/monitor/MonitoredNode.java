/*
 * Holds one monitor's settings and its last snapshot of a node subtree, and decides whether that
 * subtree has changed. cache builds a fresh snapshot from the network. hasChanged builds another
 * and compares the two with CheckForChangesOperation. getNodesToBeMonitored lists every address in
 * the snapshot for the listener to synchronize. Equality and hashing use the interval, URI, depth
 * and callback, not the snapshot or the monitor.
 */
package nx.client.internal.monitor;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import nx.client.Monitor;
import nx.client.WhenNodeChanged;
import nx.core.Network;
import nx.core.Nx;
import nx.core.nodes.v01.Reference;

public class MonitoredNode {

	private final int interval;
	private final String nodeUri;
	private final int depth;
	/**
	 * Snapshot of the subtree. It is null until cache is first called, and until then only the
	 * root URI is monitored.
	 */
	private CachedNode lastValues;
	private final WhenNodeChanged callback;

	private Monitor monitor;

	public void cache(Network n) {
		// depth + 1 levels are cached. For example, with depth 0 the root and its direct children
		// are recorded, and the children get no children of their own.
		this.lastValues = createCache(Nx.reference(nodeUri), depth + 1, n);
	}

	public List<String> getNodesToBeMonitored() {

		if (lastValues == null) {
			return Arrays.asList(nodeUri);
		} else {

			final LinkedList<String> cachedNodes = new LinkedList<String>();
			// addCachedNodes walks depth-first with the root first, and adds each address once
			// even if it appears under several parents.
			addCachedNodes(cachedNodes, lastValues);

			// children are listed before their parents
			Collections.reverse(cachedNodes);

			return cachedNodes;
		}
	}

	private final void addCachedNodes(List<String> collectedNodes,
			CachedNode fromNode) {
		if (!collectedNodes.contains(fromNode.getNodeAddress())) {
			collectedNodes.add(fromNode.getNodeAddress());
		}

		if (fromNode instanceof ResolvedNode) {
			for (final CachedNode childNode : ((ResolvedNode) fromNode)
					.getChildren()) {
				addCachedNodes(collectedNodes, childNode);
			}
		}
	}

	/**
	 * Requires cache to have been called first, since lastValues is passed as the cached side. A
	 * detected change leaves lastValues as it is, so the caller must call cache to adopt the new
	 * state. When only a rebuild is needed, the new snapshot replaces the old one so the newly
	 * resolved node is not reported again.
	 */
	public boolean hasChanged(Network n) {
		final CachedNode newValues = createCache(Nx.reference(nodeUri),
				depth + 1, n);


		final CheckForChangesOperation operation = new CheckForChangesOperation(
				lastValues, newValues);
		
		operation.compare();
		
		if (operation.changed) {
			return true;
		}

		if (operation.cacheRebuildRequired) {
			lastValues = newValues;
		}

		return false;
	}

	/**
	 * Builds the snapshot recursively, one level of depth per call. A node whose value is missing,
	 * or is itself a Reference, becomes an UnresolvedNode with no children.
	 */
	private final static CachedNode createCache(final Reference<?> rootNode,
			final int depth, final Network n) {

		final Object rootValue = Nx.get().node(rootNode).in(n);
		final String rootUri = Nx.get().uriOf(rootNode).in(n);

		if (rootValue == null || rootValue instanceof Reference) {

			return new UnresolvedNode(rootUri);

		} else {

			final ResolvedNode cachedNode = new ResolvedNode(rootUri, rootValue);

			if (rootValue != null && depth > 0) {

				final List<String> allChildren = Nx.getChildrenReferences()
						.ofNode(Nx.reference(rootUri)).in(n);

				for (final String childUri : allChildren) {
					cachedNode.addChild(createCache(Nx.reference(childUri),
							depth - 1, n));
				}

				return cachedNode;
			}

			return cachedNode;

		}

	}

	/**
	 * @return the nodeUri
	 */
	public String getNodeUri() {
		return nodeUri;
	}

	/**
	 * @return the callback
	 */
	public WhenNodeChanged getCallback() {
		return callback;
	}

	/**
	 * @return the monitor
	 */
	public Monitor getMonitor() {
		return monitor;
	}

	/**
	 * @param monitor
	 *            the monitor to set
	 */
	public void setMonitor(Monitor monitor) {
		this.monitor = monitor;
	}

	public MonitoredNode(int interval, String nodeUri, int depth,
			WhenNodeChanged callback) {
		super();
		this.interval = interval;
		this.nodeUri = nodeUri;
		this.depth = depth;
		this.callback = callback;
		this.lastValues = null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((callback == null) ? 0 : callback.hashCode());
		result = prime * result + depth;
		result = prime * result + interval;
		result = prime * result + ((nodeUri == null) ? 0 : nodeUri.hashCode());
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
		MonitoredNode other = (MonitoredNode) obj;
		if (callback == null) {
			if (other.callback != null)
				return false;
		} else if (!callback.equals(other.callback))
			return false;
		if (depth != other.depth)
			return false;
		if (interval != other.interval)
			return false;
		if (nodeUri == null) {
			if (other.nodeUri != null)
				return false;
		} else if (!nodeUri.equals(other.nodeUri))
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
		return "MonitoredNode [interval=" + interval + ", nodeUri=" + nodeUri
				+ ", depth=" + depth + "]";
	}

}
