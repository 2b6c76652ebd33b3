/*
 * Provides the client's network by wrapping a configured remote connection in layers:
 * callback-thread synchronization, linearization on the access thread, optional retries and token
 * authorization. It then adds a cached local connection and joins both in a facade. Local commits
 * and pulls run through a serializing and encrypting chain that ends at that facade, and a
 * versioned network, optionally persisted, is combined with both into a synchronized network.
 * Nearly every network operation takes the access thread's mutex and delegates to that
 * synchronized network. Shutdown waits for any running synchronization, shuts down the access
 * thread, stops the facade and only then marks the client as shut down.
 */
package nx.client.internal;

import de.mxro.async.callbacks.SimpleCallback;
import de.mxro.async.callbacks.ValueCallback;
import de.mxro.concurrency.schedule.AccessThread;
import de.mxro.concurrency.schedule.ThreadSpace;
import de.mxro.service.callbacks.ShutdownCallback;

import java.util.List;

import nx.auth.ExtendableTokenProvider;
import nx.auth.NxAuth;
import nx.client.Client;
import nx.client.ClientSettings;
import nx.client.MonitorManager;
import nx.client.ShutdownOperations;
import nx.client.internal.monitor.InternalMonitorManager;
import nx.core.Addressable;
import nx.core.Network;
import nx.core.Nx;
import nx.core.domain.Version;
import nx.core.grammars.network.AbstractNetworkStatement;
import nx.core.nodes.v01.Reference;
import nx.encryption.Encrypter;
import nx.persistence.NxPersistence;
import nx.persistence.validationmessages.ValidationMessage;
import nx.remote.AsyncMonitor;
import nx.remote.NxRemote;
import nx.remote.NxRemoteExt;
import nx.remote.RemoteConnection;
import nx.remote.RemoteConnectionFacade;
import nx.remote.StoppableRemoteConnection;
import nx.remote.connections.AuthorizingRemoteConnection;
import nx.remote.connections.CachedLocalNetworkConnection;
import nx.sync.PushNetwork;
import nx.sync.SyncManager;
import nx.sync.SyncProcessEvents;
import nx.sync.SynchronizedNetwork;
import nx.sync.cached.CacheConfiguration;
import nx.sync.cached.CachedConnection;
import nx.sync.cached.SentCallback;
import nx.sync.connections.ClearVersionsCallback;
import nx.sync.connections.CommitCallback;
import nx.sync.connections.ConnectionState;
import nx.sync.connections.LocalNetworkConnection;
import nx.sync.connections.PullVersionsCallback;
import nx.sync.connections.ValidateCallback;
import nx.sync.connections.ValidationStep;
import nx.sync.connections.VersionedResolveCallback;
import nx.sync.grammars.CommittedCallback;
import nx.sync.grammars.WhenSynchronized;
import nx.versions.NxVersions;
import nx.versions.NxVersionsExt;
import nx.versions.VersionedNetwork;
import nx.versions.nodes.ChainedVersion;
import nx.versions.nodes.v01.ChainedVersionData;
import nx.versions.nodes.v01.RelativeVersionData;

/**
 * Implements Client mostly by delegation, with getNetwork returning this instance so callers go
 * through the mutex-guarded methods below rather than reaching the synchronized network directly.
 */
public final class InternalClient implements Client {

    protected RemoteConnectionFacade getConnection() {
        return connection;
    }

    /**
     * Strategy handed to execute(): it starts one facade call and reports through a String
     * callback, whose value execute() ignores.
     */
    protected static interface CallExecutor {

        public void execute(final ValueCallback<String> localCallback,
                final RemoteConnectionFacade connection);

    }

    /**
     * Innermost link of the local chain; each method forwards unchanged to the facade, read
     * through getConnection() at call time rather than captured at construction.
     */
    protected class ClientNetworkConnection implements LocalNetworkConnection {

        @Override
        public ConnectionState getState() {
            return getConnection().getState();
        }

        @Override
        public void validate(final List<ValidationStep> steps,
                final ValidateCallback callback) {
            getConnection().validate(steps, callback);
        }

        @Override
        public void commit(
                final ChainedVersionData version,
                final RelativeVersionData lastReceivedVersion,
                final CommitCallback callback) {

            getConnection().commit(version, lastReceivedVersion, callback);

        }

        @Override
        public void pullVersions(
                final Addressable forNode,
                final Reference<ChainedVersionData> lastReceivedVersion,
                final PullVersionsCallback callback) {
            getConnection().pullVersions(forNode, lastReceivedVersion, callback);
        }

        @Override
        public <GPType extends Addressable> void resolve(
                final Reference<GPType> node,
                final VersionedResolveCallback<Addressable> callback) {
            getConnection().resolve(node, callback);
        }

        @Override
        public void clearVersions(final Addressable forNode,
                final int noOfVersionsToKeep,
                final ClearVersionsCallback callback) {
            getConnection().clearVersions(forNode, noOfVersionsToKeep, callback);

        }

    }

    /**
     * Facade over the authorized remote connection and the cached local connection; this one
     * instance is shared with the synchronized network and the monitor manager, and is used for
     * transactions, server reads and writes, and shutdown.
     */
    private final RemoteConnectionFacade connection;

    private final CacheConfiguration cached;
    private final LocalNetworkConnection localConnection;
    private final AsyncMonitor monitor;
    private final EncryptingConnection encryptingConnection;

    @Override
    public RemoteConnection getRemoteConnection() {
        return connection.getRemoteConnection();
    }

    @Override
    public LocalNetworkConnection getLocalConnection() {
        return localConnection;
    }

    private final ExtendableTokenProvider tokenProvider;

    private final PushNetwork pushNetwork;

    private final SynchronizedNetwork synchronizedNetwork;

    private final AccessThread accessThread;

    private final MonitorManager updateScheduler;

    /**
     * Volatile because isShutdown may be read from threads other than the one completing shutdown;
     * it becomes true only after the facade has stopped successfully.
     */
    private volatile boolean shutdown;

    private final ClientSettings conf;

    public ClientSettings getSettings() {
        return conf;
    }

    public InternalClient(
            final PushNetwork pushNetwork,
            final AccessThread threadSpace,
            final ClientSettings settings) {

        this.cached = settings.getCached();
        this.shutdown = false;
        this.tokenProvider = NxAuth.mapTokenProvider();
        this.accessThread = threadSpace;
        this.conf = settings;

        StoppableRemoteConnection oConnection = settings.getConnection();

        // make sure callback threads are synchronized with the client threads
        oConnection = NxRemote.synchronizeThreadsOfIncomingCallbacks(oConnection,
                threadSpace);

        // synchronize calls
        oConnection = NxRemote.linearizeConnection(oConnection,
                accessThread.asThreadSpace()
                );

        // The retry layer is added only for a positive count, so zero or a negative value leaves
        // the connection without automatic retries; when present it sits outside linearization and
        // inside authorization.
        if (settings.getNumberOfRetries() > 0) {
            oConnection = NxRemote.attemptAutomaticRetries(
                    oConnection,
                    settings.getNumberOfRetries());
        }

        // add authentication capability
        // This is the same tokenProvider that registerToken() adds entries to.
        final AuthorizingRemoteConnection aConnection = NxRemote
                .authorizeRequests(tokenProvider,
                        oConnection);

        // Created before the caching layer because that layer is built with it; the same monitor
        // is returned by getAsyncMonitor.
        this.monitor = NxRemoteExt.newAsyncMonitor();

        // add caching
        final CachedLocalNetworkConnection cachedLocalConnection = NxRemote
                .createCachedLocalNetworkConnection(
                        cached,
                        monitor,
                        aConnection);

        // Must be assigned before the synchronized network and monitor manager are built, since
        // both receive this facade and ClientNetworkConnection forwards every call to it.
        this.connection = NxRemote
                .createRemoteConnectionFacade(
                        aConnection,
                        cachedLocalConnection,
                        accessThread
                        );

        this.pushNetwork = pushNetwork;

        // The local chain runs SerializeUnknownObjectsConnection, then EncryptingConnection, then
        // ClientNetworkConnection, then the facade. Commits are therefore serialized before they
        // reach the encrypting layer.
        this.encryptingConnection = new EncryptingConnection(
                new ClientNetworkConnection(), settings.getNodeSerializer(),
                this.pushNetwork);

        this.localConnection = new SerializeUnknownObjectsConnection(
                encryptingConnection, settings.getNodeSerializer(),
                settings.getSerializabilityTest());

        final VersionedNetwork mainNetwork;

        // Without a persistence connection the versioned network is built over the push network
        // alone; otherwise its versions go to a local version store backed by a persisted network
        // over a fresh Nx network.
        if (settings.getPersistenceConnection() == null) {

            mainNetwork = NxVersions.newVersionedNetwork(pushNetwork);

        } else {

            mainNetwork = NxVersions
                    .newVersionedNetwork(
                            pushNetwork,
                            NxVersionsExt.newLocalVersionStore(NxPersistence
                                    .newPersistedNetwork(
                                            settings.getPersistenceConnection(),
                                            Nx.newNetwork())));

        }

        // The settings' factory decides which synchronized network is used; it receives the local
        // chain for commits and pulls as well as the facade itself.
        this.synchronizedNetwork = settings.getSynchronizedNetworkFactory()
                .newSynchronizedNetwork(
                        mainNetwork, localConnection, connection,
                        threadSpace
                        );

        updateScheduler = new InternalMonitorManager(synchronizedNetwork,
                connection, accessThread);
    }

    @Override
    public MonitorManager getMonitorManager() {
        return updateScheduler;
    }

    /**
     * Not guarded by the mutex; a token added here applies to later requests through the
     * authorizing layer built in the constructor.
     */
    public void registerToken(final String uri, final String secret) {
        tokenProvider.putAuthorization(uri, secret);
    }

    @Override
    public PushNetwork getPushNetwork() {
        return pushNetwork;
    }

    @Override
    public SynchronizedNetwork getNetwork() {
        // Returns the client itself, not synchronizedNetwork, so every network call still passes
        // through the mutex handling below.
        return this;
    }

    @Override
    public AccessThread getAccessThread() {
        return accessThread;
    }

    @Override
    public ThreadSpace getThreadSpace() {
        return accessThread.asThreadSpace();
    }

    @Override
    public void synchronize(final Reference<?> node,
        final WhenSynchronized callback) {

        // The mutex is held only while the delegated call runs; whatever the callback does after
        // synchronize returns is not covered by it.
        try {

            accessThread.acquireMutex();

            synchronizedNetwork.synchronize(node,
                    callback);

        } finally {
            accessThread.releaseMutex();
        }

    }

    /**
     * Asynchronous variant: only dispatching the statement happens under the mutex, and the result
     * arrives through the CommittedCallback.
     */
    @Override
    public <GPResult extends Version<?>, GPNetwork extends Network> void processStatement(
            final AbstractNetworkStatement<GPResult, GPNetwork> statement,
            final CommittedCallback callback) {

        try {

            accessThread.acquireMutex();

            synchronizedNetwork.processStatement(statement, callback);

        } finally {
            accessThread.releaseMutex();
        }
    }

    @Override
    public SyncManager getSyncManager() {
        return synchronizedNetwork.getSyncManager();
    }

    @Override
    public List<ChainedVersionData> pullVersionsForNode(final Addressable forNode,
            final Reference<?> fromVersion, final Reference<?> toVersion) {

        // Both pullVersionsForNode overloads follow the same pattern: take the mutex, return the
        // delegated result, and release it in finally even when the call throws.
        try {
            accessThread.acquireMutex();

            return synchronizedNetwork
                    .pullVersionsForNode(forNode, fromVersion,
                            toVersion);
        } finally {
            accessThread.releaseMutex();
        }
    }

    @Override
    public List<ChainedVersionData> pullVersionsForNode(final Addressable forNode,
            final ChainedVersionData fromVersion,
            final ChainedVersionData toVersion) {

        try {
            accessThread.acquireMutex();

            return synchronizedNetwork
                    .pullVersionsForNode(forNode,
                            fromVersion, toVersion);
        } finally {
            accessThread.releaseMutex();
        }
    }

    @Override
    public ChainedVersionData getLatestVersionForNode(final Addressable node) {

        try {
            accessThread.acquireMutex();

            return synchronizedNetwork
                    .getLatestVersionForNode(node);
        } finally {
            accessThread.releaseMutex();
        }
    }

    @Override
    public boolean hasVersions(final Addressable node) {
        try {
            accessThread.acquireMutex();

            return synchronizedNetwork
                    .hasVersions(node);
        } finally {
            accessThread.releaseMutex();
        }
    }

    /**
     * undoPossible and undoVersion both return a ValidationMessage from the synchronized network,
     * under the mutex.
     */
    @Override
    public ValidationMessage undoVersion(final Version<?> versionParam) {
        try {
            accessThread.acquireMutex();
            return synchronizedNetwork.undoVersion(versionParam);
        } finally {
            accessThread.releaseMutex();
        }
    }

    @Override
    public ValidationMessage undoPossible(final Version<?> versionParam) {
        try {
            accessThread.acquireMutex();
            return synchronizedNetwork.undoPossible(versionParam);
        } finally {
            accessThread.releaseMutex();
        }
    }

    @Override
    public void appendVersion(final Addressable node, final ChainedVersion version) {
        try {
            accessThread.acquireMutex();
            synchronizedNetwork.appendVersion(node, version);
        } finally {
            accessThread.releaseMutex();
        }

    }

    /**
     * Synchronous variant: the statement's result is returned directly while the mutex is held.
     */
    @Override
    public <GPResult, GPNetwork extends Network> GPResult processStatement(
            final AbstractNetworkStatement<GPResult, GPNetwork> statement) {

        try {

            accessThread.acquireMutex();

            return synchronizedNetwork.processStatement(statement);

        } finally {
            accessThread.releaseMutex();
        }

    }

    /**
     * Registers the encrypter on the encrypting layer of the local chain without taking the mutex;
     * it affects commits passed through that layer afterwards.
     */
    @Override
    public void addEncrypter(final String uriPattern, final Encrypter encrypter) {
        encryptingConnection.addEncrypter(uriPattern, encrypter);
    }

    /**
     * Adapts the String callback expected by CallExecutor to a SentCallback: any successful
     * response, whatever its string, becomes onAllSuccessfullySentAndReceived, and failures pass
     * through unchanged. The mutex covers only the executor starting its call.
     */
    private void execute(final CallExecutor executor, final SentCallback sentCallback) {
        try {
            accessThread.acquireMutex();

            executor.execute(new ValueCallback<String>() {

                @Override
                public void onSuccess(final String response) {
                    sentCallback.onAllSuccessfullySentAndReceived();
                }

                @Override
                public void onFailure(final Throwable t) {
                    sentCallback.onFailure(t);
                }

            }, getConnection());
        } finally {
            accessThread.releaseMutex();
        }
    }

    /**
     * Both transaction methods take the mutex around the facade call; isTransactionActive below
     * reads the facade's state without it.
     */
    public void startTransaction(final CachedConnection.WhenTransactionStarted callback) {
        try {
            accessThread.acquireMutex();
            connection.startTransaction(callback);
        } finally {
            accessThread.releaseMutex();
        }
    }

    public void endTransaction(final CachedConnection.WhenTransactionEnded callback) {
        try {
            accessThread.acquireMutex();
            connection.endTransaction(callback);
        } finally {
            accessThread.releaseMutex();
        }
    }

    public boolean isTransactionActive() {
        return connection.isTransactionActive();
    }

    /**
     * For example, a successful facade write calls onSuccess("") in executeCommitAll, which
     * execute() turns into sentCallback.onAllSuccessfullySentAndReceived().
     */
    public void writeToServer(final SentCallback sentCallback) {

        execute(new CallExecutor() {
            @Override
            public void execute(final ValueCallback<String> localCallback,
                    final RemoteConnectionFacade _connection) {
                InternalClient.this.executeCommitAll(localCallback, _connection);
            }
        }, sentCallback);

    }

    /**
     * Bridges the facade's SentCallback to the String callback, using an empty string as the
     * success value because only success or failure matters to execute().
     */
    private void executeCommitAll(final ValueCallback<String> localCallback,
            final RemoteConnectionFacade _connection) {
        _connection.writeToServer(new SentCallback() {

            @Override
            public void onAllSuccessfullySentAndReceived() {
                localCallback.onSuccess("");
            }

            @Override
            public void onFailure(final Throwable t) {
                localCallback.onFailure(t);
            }

        });
    }

    /**
     * Same bridging as executeCommitAll, but it starts a read from the server instead of a write.
     */
    private void executePullUpdates(final ValueCallback<String> localCallback,
            final RemoteConnectionFacade _connection) {
        _connection.readFromServer(new SentCallback() {

            @Override
            public void onAllSuccessfullySentAndReceived() {
                localCallback.onSuccess("");
            }

            @Override
            public void onFailure(final Throwable t) {
                localCallback.onFailure(t);
            }

        });
    }

    public void readFromServer(final SentCallback sentCallback) {
        execute(new CallExecutor() {
            @Override
            public void execute(final ValueCallback<String> localCallback,
                    final RemoteConnectionFacade _connection) {
                InternalClient.this.executePullUpdates(localCallback, _connection);
            }
        }, sentCallback);
    }

    public CacheConfiguration getCacheConfiguration() {
        return cached;
    }

    @Override
    public boolean isShutdown() {
        return shutdown;
    }


    /**
     * The steps run in a fixed order: start the access thread if needed, wait for synchronization
     * to finish, shut down the access thread, then stop the facade and set the flag.
     */
    @Override
    public void shutdown(final ShutdownOperations.WhenShutdown whenShutdown) {

        // Makes sure the access thread is running before its shutdown is requested below.
        accessThread.startIfRequired();

        // While synchronizing, shutdown is deferred: a listener re-enters shutdown when
        // synchronization completes, and that call checks again, so it may be deferred more than
        // once.
        if (synchronizedNetwork.getSyncManager().isSynchronizing()) {

            synchronizedNetwork.getSyncManager().addSyncListener(
                    new SyncProcessEvents() {

                        @Override
                        public void onSynchronizationCompleted() {
                            // The listener removes itself before re-entering, so a later
                            // synchronization does not trigger another shutdown.
                            synchronizedNetwork.getSyncManager()
                            .removeSyncListener(this);
                            InternalClient.this.shutdown(whenShutdown);
                        }
                    });

            return;
        }

        accessThread.shutdown(new SimpleCallback() {

            @Override
            public void onSuccess() {

                // A repeated call after a completed shutdown still waits for the access thread,
                // but only reports completion and never stops the facade a second time.
                if (shutdown) {
                    whenShutdown.thenDo();
                    return;
                }

                connection.stop(new ShutdownCallback() {

                    @Override
                    public void onSuccess() {

                        // Synchronization still running at this point only produces a warning;
                        // shutdown continues regardless.
                        if (synchronizedNetwork.getSyncManager()
                                .isSynchronizing()) {
                            System.err
                            .println("InternalClient: Warning: Pending synchronization processes while shutting down client! ["
                                    + this.getClass() + "]");
                        }

                        // Set only after the facade stopped; on failure the flag stays false, so
                        // isShutdown keeps returning false and a later call will try to stop
                        // again.
                        shutdown = true;

                        whenShutdown
                        .thenDo();

                    }

                    @Override
                    public void onFailure(final Throwable t) {
                        whenShutdown.onFailure(t);
                    }
                });
            }

            @Override
            public void onFailure(final Throwable t) {
                whenShutdown.onFailure(t);
            }
        });

    }

    @Override
    public AsyncMonitor getAsyncMonitor() {
        return monitor;
    }

    /**
     * Returns the synchronized network's answer on whether the version was removed, under the
     * mutex like the other version operations.
     */
    @Override
    public boolean removeVersion(final Version<?> version) {
        try {
            accessThread.acquireMutex();
            return synchronizedNetwork.removeVersion(version);
        } finally {
            accessThread.releaseMutex();
        }
    }

}
