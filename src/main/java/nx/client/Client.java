package nx.client;

import de.mxro.concurrency.schedule.AccessThread;
import de.mxro.concurrency.schedule.ThreadSpace;

import nx.encryption.Encrypter;
import nx.remote.AsyncMonitor;
import nx.remote.RemoteConnection;
import nx.sync.PushNetwork;
import nx.sync.SynchronizedNetwork;
import nx.sync.connections.LocalNetworkConnection;

/**
 * A synchronized network with the connections, threads and monitors behind it.
 */
public interface Client extends SynchronizedNetwork, ShutdownOperations {

	public RemoteConnection getRemoteConnection();

	public LocalNetworkConnection getLocalConnection();

	public MonitorManager getMonitorManager();

	public PushNetwork getPushNetwork();

	public SynchronizedNetwork getNetwork();

	public AccessThread getAccessThread();

	public ThreadSpace getThreadSpace();

	/**
	 * Values of nodes whose URI matches the regular expression uriPattern are stored encrypted.
	 */
	public void addEncrypter(String uriPattern, Encrypter encrypter);

	public AsyncMonitor getAsyncMonitor();
}
