// Stand-in for the maker's sync engine: told how a synchronization of a node ended.
package nx.sync.grammars;

import nx.core.nodes.v01.Reference;
import nx.sync.InvalidAuthorizationCause;

public interface WhenSynchronized {
	public void thenDo(Object node, SynchronizationResult result);

	public void onUndefined(Reference<?> node);

	public void onUnauthorized(InvalidAuthorizationCause cause, String message);

	public void onFailure(Throwable t);
}
