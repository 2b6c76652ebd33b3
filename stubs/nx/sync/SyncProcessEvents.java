// Stand-in for the maker's sync engine: told when no synchronization is left running.
package nx.sync;

public interface SyncProcessEvents {
	public void onSynchronizationCompleted();
}
