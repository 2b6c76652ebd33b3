/*
 * Holds, through plain getters and setters, every part a client is assembled from: the remote
 * connection, cache mode, retry count, node serializer, the test that decides whether a value
 * needs serializing, an optional persistence connection, and the factory for the synchronized
 * network. Nothing is checked or defaulted here, so an unset field stays null, or zero for the
 * retry count.
 */
package nx.client;

import nx.persistence.connection.PersistenceConnection;
import nx.remote.StoppableRemoteConnection;
import nx.sync.SynchronizedNetworkFactory;
import nx.sync.cached.CacheConfiguration;

/**
 * What a client is built from. A persistence connection may be left null.
 */
public class ClientSettings {

	private CacheConfiguration cached;
	private StoppableRemoteConnection connection;
	/**
	 * How many more times a failed send is tried: with 0 the first failure reaches the callback,
	 * and with 1 a single lost send is recovered, as the retry test shows.
	 */
	private int numberOfRetries;
	private ClientNodeSerializer nodeSerializer;
	/**
	 * In the tests, values for which this returns false reach the server in serialized form.
	 */
	private NodePredicate serializabilityTest;
	private PersistenceConnection persistenceConnection;
	private SynchronizedNetworkFactory synchronizedNetworkFactory;

	public CacheConfiguration getCached() {
		return cached;
	}

	public void setCached(CacheConfiguration cached) {
		this.cached = cached;
	}

	public StoppableRemoteConnection getConnection() {
		return connection;
	}

	public void setConnection(StoppableRemoteConnection connection) {
		this.connection = connection;
	}

	public int getNumberOfRetries() {
		return numberOfRetries;
	}

	public void setNumberOfRetries(int numberOfRetries) {
		this.numberOfRetries = numberOfRetries;
	}

	public ClientNodeSerializer getNodeSerializer() {
		return nodeSerializer;
	}

	public void setNodeSerializer(ClientNodeSerializer nodeSerializer) {
		this.nodeSerializer = nodeSerializer;
	}

	public NodePredicate getSerializabilityTest() {
		return serializabilityTest;
	}

	public void setSerializabilityTest(NodePredicate serializabilityTest) {
		this.serializabilityTest = serializabilityTest;
	}

	public PersistenceConnection getPersistenceConnection() {
		return persistenceConnection;
	}

	public void setPersistenceConnection(PersistenceConnection persistenceConnection) {
		this.persistenceConnection = persistenceConnection;
	}

	public SynchronizedNetworkFactory getSynchronizedNetworkFactory() {
		return synchronizedNetworkFactory;
	}

	public void setSynchronizedNetworkFactory(SynchronizedNetworkFactory synchronizedNetworkFactory) {
		this.synchronizedNetworkFactory = synchronizedNetworkFactory;
	}
}
