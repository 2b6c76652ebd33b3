// Stand-in for the maker's sync engine: how a synchronization ended.
package nx.sync.grammars;

public enum SynchronizationResult {
	SYNCHRONIZED
}
