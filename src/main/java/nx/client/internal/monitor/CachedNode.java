/*
 * Common view of a cached tree node: anything that exposes its network address.
 */
package nx.client.internal.monitor;

public interface CachedNode {
	public String getNodeAddress();
}
