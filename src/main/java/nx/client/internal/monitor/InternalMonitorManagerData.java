/*
 * Mutable holder for the network, connection, access thread and scheduler shared by the monitor
 * manager and its schedule listener.
 */
package nx.client.internal.monitor;

import de.mxro.concurrency.Scheduler;
import de.mxro.concurrency.schedule.AccessThread;

import nx.remote.RemoteConnectionFacade;
import nx.sync.SynchronizedNetwork;

public class InternalMonitorManagerData {
	public SynchronizedNetwork synchronizedNetwork;

	public RemoteConnectionFacade connection;

	public AccessThread threadSpace;

	public Scheduler<MonitoredNode> scheduleWorker;
}
