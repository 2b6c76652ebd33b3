/*
 * Compares a cached snapshot of a node tree with a freshly built one and records the outcome in
 * two public flags. The caller builds it with both roots, calls compare once, then reads changed
 * and cacheRebuildRequired. Children are compared in pairs by position, each pair through a new
 * operation whose flags are folded back into this one.
 */
package nx.client.internal.monitor;

import java.util.List;

public class CheckForChangesOperation {

	/**
	 * Set when a node that was unresolved in the snapshot now resolves and no real change was
	 * found; the caller should then adopt the new snapshot.
	 */
	public boolean cacheRebuildRequired = false;

	public boolean changed = false;

	private final CachedNode cached;

	private final CachedNode current;

	public void compare() {

		if (cached instanceof UnresolvedNode
				&& current instanceof ResolvedNode) {

			cacheRebuildRequired = true;

			return;

		} else if (cached instanceof UnresolvedNode
				&& current instanceof UnresolvedNode) {
			return;
		} else if (current instanceof UnresolvedNode) {
			// A resolved node that no longer resolves is a change.
			changed = true;
			return;
		}

		// cached instanceof ResolvedNode && current instanceof ResolvedNode

		assert cached instanceof ResolvedNode
				&& current instanceof ResolvedNode;

		final ResolvedNode cachedResolved = (ResolvedNode) cached;
		final ResolvedNode currentResolved = (ResolvedNode) current;

		assert cachedResolved.getNodeValue() != null : "Node value null for "
				+ cachedResolved.getNodeAddress();

		if (!cachedResolved.getNodeValue().equals(currentResolved.getNodeValue())) {
			changed = true;

			return;
		}

		final List<CachedNode> cachedChildren = cachedResolved.getChildren();
		final List<CachedNode> currentChildren = currentResolved.getChildren();

		// Children are matched by index, so two children with different values that swap places
		// count as a change.
		if (cachedChildren.size() != currentChildren.size()) {
			changed = true;
			return;
		}

		for (int i = 0; i < cachedChildren.size(); i++) {
			final CachedNode cachedChild = cachedChildren.get(i);
			final CachedNode currentChild = currentChildren.get(i);

			if (cachedChild == null || currentChild == null) {
				changed = true;
				return;
			}

			final CheckForChangesOperation comparison = new CheckForChangesOperation(cachedChild, currentChild);

			comparison.compare();

			if (comparison.changed) {
				changed = true;
				return;

			} else if (comparison.cacheRebuildRequired) {
				// The loop keeps going after a rebuild flag, because a later child may still
				// report a real change, and that change wins.
				cacheRebuildRequired = true;
			}
		}

	}

	public CheckForChangesOperation(CachedNode cached, CachedNode current) {
		assert cached != null;
		assert current != null;
		this.cached = cached;
		this.current = current;
	}
}
