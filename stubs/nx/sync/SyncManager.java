// Stand-in for the maker's sync engine: counts running synchronizations.
package nx.sync;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class SyncManager {

	private final AtomicInteger running = new AtomicInteger();

	private final List<SyncProcessEvents> listeners = new CopyOnWriteArrayList<SyncProcessEvents>();

	public boolean isSynchronizing() {
		return running.get() > 0;
	}

	public void addSyncListener(SyncProcessEvents listener) {
		listeners.add(listener);
	}

	public void removeSyncListener(SyncProcessEvents listener) {
		listeners.remove(listener);
	}

	void started() {
		running.incrementAndGet();
	}

	void completed() {
		if (running.decrementAndGet() == 0) {
			for (final SyncProcessEvents listener : listeners) {
				listener.onSynchronizationCompleted();
			}
		}
	}
}
