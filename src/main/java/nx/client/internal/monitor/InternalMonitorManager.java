/*
 * Creates monitors that check a subtree of a synchronized network for changes at a fixed interval.
 * Installing one takes a snapshot of the subtree, registers the node with a shared scheduler at
 * its interval, and returns a handle. The handle's stop method waits for any processing or pause
 * in progress before it reports shutdown. All state lives in one shared data holder that the
 * scheduler's listener also reads.
 */
package nx.client.internal.monitor;

import de.mxro.concurrency.Scheduler;
import de.mxro.concurrency.Scheduler.ScheduleEventListener;
import de.mxro.concurrency.schedule.AccessThread;
import de.mxro.concurrency.schedule.ShutdownCallback;

import nx.client.Monitor;
import nx.client.MonitorManager;
import nx.client.WhenNodeChanged;
import nx.remote.RemoteConnectionFacade;
import nx.sync.SynchronizedNetwork;

public final class InternalMonitorManager implements MonitorManager {

	private static final boolean ENABLE_LOG = false;

	final InternalMonitorManagerData data = new InternalMonitorManagerData();

	@Override
	public final Monitor installMonitor(int interval, String uri, int depth,
			WhenNodeChanged callback) {

		final MonitoredNode monitoredNode = new MonitoredNode(interval, uri, depth,
				callback);

		// The first snapshot is taken before scheduling, so the first run compares against the
		// state at install time.
		monitoredNode.cache(data.synchronizedNetwork);

		data.scheduleWorker.scheduleAt(interval, monitoredNode);

		final Monitor monitor = createMonitor(interval, monitoredNode);
		monitoredNode.setMonitor(monitor);

		return monitor;
	}

	private Monitor createMonitor(final int interval,
			final MonitoredNode monitoredNode) {
		return new Monitor() {

			// Shutdown completes only when this node has no processing pending and the scheduler
			// is not paused. Otherwise a listener is registered that runs this method again after
			// the next unpause or processing event, and each retry first removes the listener that
			// triggered it. Shutdown is therefore retried until the worker is idle.
			public void doStop(final ShutdownCallback callback,
					ScheduleEventListener _listener) {

				try {
					data.threadSpace.acquireMutex();

					if (_listener != null) {
						data.scheduleWorker
								.removeScheduleEventListener(_listener);
					}

					if (data.scheduleWorker.processingPending(monitoredNode)
							|| data.scheduleWorker.isPaused()) {

						final ScheduleEventListener scheduleListener = new ScheduleEventListener() {

							public void onUnpaused() {

								doStop(callback, this);

							}

							public void onProcessed() {

								doStop(callback, this);

							}

						};

						data.scheduleWorker
								.addScheduleEventListener(scheduleListener);

					} else {
						callback.onShutdownComplete();
					}
				} finally {
					data.threadSpace.releaseMutex();
				}

			}

			@Override
			public void stop(final ShutdownCallback callback) {

				try {
					data.threadSpace.acquireMutex();
					// Unscheduling first stops new runs from being queued; doStop then waits out a
					// run that is already under way.
					data.scheduleWorker.unscheduleAt(interval, monitoredNode);
				} finally {
					data.threadSpace.releaseMutex();
				}

				doStop(callback, null);

			}

			@Override
			public void forcePause() {
				data.scheduleWorker.pause(interval, monitoredNode);
			}

			@Override
			public void releasePause() {
				data.scheduleWorker.unpause(interval, monitoredNode);
			}
		};
	}

	public InternalMonitorManager(SynchronizedNetwork synchronizedNetwork,
			RemoteConnectionFacade connection, AccessThread threadSpace) {
		data.synchronizedNetwork = synchronizedNetwork;

		data.connection = connection;

		data.threadSpace = threadSpace;
		data.scheduleWorker = new Scheduler<MonitoredNode>(MonitoredNode.class,
				threadSpace.getConcurrency(), new MonitorNodeScheduleListener(
						data));

	}

	@Override
	public void pauseAll() {
		data.scheduleWorker.pause();
	}

	@Override
	public void unpauseAll() {
		data.scheduleWorker.unpause();
	}
}
