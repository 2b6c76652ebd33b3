/*
 * Runs each scheduled batch of monitored nodes. It synchronizes every node a monitor tracks,
 * checks that monitor for changes and fires its callback, then pulls and commits all remote
 * changes. The scheduler is paused for the batch and unpaused only after both the pull and the
 * commit have reported back, success or failure.
 */
package nx.client.internal.monitor;

import de.mxro.concurrency.Scheduler;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import nx.core.Nx;
import nx.core.nodes.v01.Reference;
import nx.remote.NxRemote;
import nx.remote.grammars.WhenCommitted;
import nx.remote.grammars.WhenPulled;
import nx.sync.InvalidAuthorizationCause;
import nx.sync.grammars.SynchronizationResult;
import nx.sync.grammars.WhenSynchronized;

public class MonitorNodeScheduleListener implements
		Scheduler.ScheduledListener<MonitoredNode> {

	private final InternalMonitorManagerData data;

	private final boolean ENABLE_LOG = false;

	@Override
	public void process(List<MonitoredNode> toProcess) {

		try {
			data.threadSpace.acquireMutex();

			try {

				// The pause is taken while holding the mutex. Every exit below must unpause: here
				// on an empty batch, in the catch, or from the pull and commit callbacks.
				data.scheduleWorker.pause();

				if (toProcess.size() == 0) {
					data.scheduleWorker.unpause();
					return;
				}

				for (final MonitoredNode monitoredNode : toProcess) {
					for (final String nodeUri : monitoredNode
							.getNodesToBeMonitored()) {

						final Reference<?> updateNode = Nx.reference(nodeUri);

						// hasChanged is evaluated after each of the monitor's nodes loads. Once a
						// change is cached, later checks in the same batch compare against the new
						// snapshot.
						updateNodeAndChildren(monitoredNode.getNodeUri(),
								updateNode, new WhenNodesLoaded() {

									@Override
									public void thenDo() {

										if (monitoredNode
												.hasChanged(data.synchronizedNetwork)) {
											monitoredNode
													.cache(data.synchronizedNetwork);
											monitoredNode.getCallback().thenDo(
													monitoredNode.getMonitor());
										}

									}

									@Override
									public void onFailure(Throwable t) {

										monitoredNode.getCallback().onFailure(
												t);

									}

								});

					}
				}

				// pull all

				// Pull and commit run side by side; the one that finishes last unpauses.
				final AtomicInteger pending = new AtomicInteger(2);

				NxRemote.pullAll(data.connection).and(new WhenPulled() {

					@Override
					public void thenDo() {
						if (pending.decrementAndGet() == 0) {
							data.scheduleWorker.unpause();
						}

					}

					@Override
					public void onFailure(Throwable t) {
						if (pending.decrementAndGet() == 0) {
							data.scheduleWorker.unpause();
						}

					}
				});

				NxRemote.commitAll(data.connection).and(new WhenCommitted() {

					@Override
					public void thenDo() {
						if (pending.decrementAndGet() == 0) {
							data.scheduleWorker.unpause();
						}

					}

					@Override
					public void onFailure(Throwable t) {
						if (pending.decrementAndGet() == 0) {
							data.scheduleWorker.unpause();
						}
					}
				});

			} catch (Throwable t) {
				// The pause taken above is released before rethrowing, since the pull and commit
				// callbacks that normally unpause may not have been registered.
				data.scheduleWorker.unpause();
				throw new RuntimeException(t);
			}
		} finally {
			data.threadSpace.releaseMutex();
		}

	}

	/**
	 * Synchronizes one node and reports completion through the callback. An undefined node, a node
	 * that syncs but is not defined, and an unauthorized non-root node all count as loaded. Only a
	 * sync failure, or an unauthorized node whose URI equals rootNodeUri, reports a failure.
	 */
	private void updateNodeAndChildren(final String rootNodeUri,
			final Reference<?> updateNode, final WhenNodesLoaded _callback) {

		final boolean isRoot = updateNode.getURI().equals(rootNodeUri);

		data.synchronizedNetwork.synchronize(updateNode,
				new WhenSynchronized() {

					@Override
					public void thenDo(Object node, SynchronizationResult result) {

						if (!Nx
								.test()
								.ifNode(node)
								.isDefined()
								.in(data.synchronizedNetwork)) {
							_callback.thenDo();
							return;
						}

						final List<String> newChildren = Nx
								.getChildrenReferences()
								.ofNode(
										Nx.reference(node).in(
												data.synchronizedNetwork))
								.in(data.synchronizedNetwork);

						_callback.thenDo();

					}

					@Override
					public void onFailure(Throwable t) {
						_callback.onFailure(t);

					}

					@Override
					public void onUndefined(Reference<?> node) {
						_callback.thenDo();

					}

					@Override
					public void onUnauthorized(
							InvalidAuthorizationCause cause, String message) {

						if (isRoot) {
							_callback.onFailure(new Exception(message));
						} else {
							_callback.thenDo();
						}

					}
				});

	}

	/**
	 * Completion callback for loading one node; each branch of the synchronize callback calls one
	 * of these methods.
	 */
	private interface WhenNodesLoaded {
		public void thenDo();

		public void onFailure(Throwable t);
	}

	public MonitorNodeScheduleListener(InternalMonitorManagerData data) {
		this.data = data;
	}

}
