// Stand-in for the maker's concurrency library: a mutex and one daemon worker thread.
package de.mxro.concurrency.schedule;

import de.mxro.async.callbacks.SimpleCallback;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.locks.ReentrantLock;

public class AccessThread {

	private final ReentrantLock mutex = new ReentrantLock();

	private ScheduledExecutorService executor;

	public void acquireMutex() {
		mutex.lock();
	}

	public void releaseMutex() {
		mutex.unlock();
	}

	public synchronized void startIfRequired() {
		if (executor == null || executor.isShutdown()) {
			executor = Executors.newSingleThreadScheduledExecutor(operation -> {
				final Thread thread = new Thread(operation, "access-thread");
				thread.setDaemon(true);
				return thread;
			});
		}
	}

	public synchronized ScheduledExecutorService getConcurrency() {
		startIfRequired();
		return executor;
	}

	public ThreadSpace asThreadSpace() {
		return operation -> getConcurrency().execute(operation);
	}

	public void shutdown(SimpleCallback callback) {
		getConcurrency().shutdown();
		callback.onSuccess();
	}
}
