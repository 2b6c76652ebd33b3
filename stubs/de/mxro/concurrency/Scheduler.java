// Stand-in for the maker's concurrency library: hands the items due at each interval to a listener.
package de.mxro.concurrency;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class Scheduler<T> {

	public interface ScheduledListener<T> {
		public void process(List<T> toProcess);
	}

	public interface ScheduleEventListener {
		public void onUnpaused();

		public void onProcessed();
	}

	private final ScheduledExecutorService executor;
	private final ScheduledListener<T> listener;
	private final Map<Integer, List<T>> scheduled = new ConcurrentHashMap<Integer, List<T>>();
	private final Set<T> pausedItems = ConcurrentHashMap.newKeySet();
	private final Set<T> processing = ConcurrentHashMap.newKeySet();
	private final List<ScheduleEventListener> eventListeners = new CopyOnWriteArrayList<ScheduleEventListener>();
	private volatile boolean paused;

	public Scheduler(Class<T> type, ScheduledExecutorService executor, ScheduledListener<T> listener) {
		this.executor = executor;
		this.listener = listener;
	}

	public synchronized void scheduleAt(final int ms, T item) {
		if (!scheduled.containsKey(ms)) {
			scheduled.put(ms, new CopyOnWriteArrayList<T>());
			executor.scheduleWithFixedDelay(() -> run(ms), ms, ms, TimeUnit.MILLISECONDS);
		}
		scheduled.get(ms).add(item);
	}

	public synchronized void unscheduleAt(int ms, T item) {
		scheduled.get(ms).remove(item);
	}

	private void run(int ms) {
		if (paused) {
			return;
		}
		final List<T> due = new ArrayList<T>(scheduled.get(ms));
		due.removeAll(pausedItems);
		processing.addAll(due);
		try {
			listener.process(due);
		} finally {
			processing.removeAll(due);
			for (final ScheduleEventListener eventListener : eventListeners) {
				eventListener.onProcessed();
			}
		}
	}

	public boolean processingPending(T item) {
		return processing.contains(item);
	}

	public void pause() {
		paused = true;
	}

	public void unpause() {
		paused = false;
		for (final ScheduleEventListener eventListener : eventListeners) {
			eventListener.onUnpaused();
		}
	}

	public void pause(int ms, T item) {
		pausedItems.add(item);
	}

	public void unpause(int ms, T item) {
		pausedItems.remove(item);
	}

	public boolean isPaused() {
		return paused;
	}

	public void addScheduleEventListener(ScheduleEventListener eventListener) {
		eventListeners.add(eventListener);
	}

	public void removeScheduleEventListener(ScheduleEventListener eventListener) {
		eventListeners.remove(eventListener);
	}
}
