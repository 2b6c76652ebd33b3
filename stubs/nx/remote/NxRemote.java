// Stand-in for the maker's remote protocol: the connection wrappers, the cache and its facade.
package nx.remote;

import de.mxro.async.callbacks.ValueCallback;
import de.mxro.concurrency.schedule.AccessThread;
import de.mxro.concurrency.schedule.ThreadSpace;
import de.mxro.service.callbacks.ShutdownCallback;

import java.util.List;

import nx.auth.ExtendableTokenProvider;
import nx.core.Addressable;
import nx.core.nodes.v01.Reference;
import nx.remote.connections.AuthorizingRemoteConnection;
import nx.remote.connections.CachedLocalNetworkConnection;
import nx.remote.grammars.WhenCommitted;
import nx.remote.grammars.WhenPulled;
import nx.sync.cached.CacheConfiguration;
import nx.sync.cached.SentCallback;
import nx.sync.connections.ClearVersionsCallback;
import nx.sync.connections.CommitCallback;
import nx.sync.connections.ConnectionState;
import nx.sync.connections.PullVersionsCallback;
import nx.sync.connections.ValidateCallback;
import nx.sync.connections.ValidationStep;
import nx.sync.connections.VersionedResolveCallback;
import nx.versions.nodes.v01.ChainedVersionData;
import nx.versions.nodes.v01.RelativeVersionData;

public class NxRemote {

	public interface PullAll {
		public void and(WhenPulled callback);
	}

	public interface CommitAll {
		public void and(WhenCommitted callback);
	}

	/** Answers are handed on holding the access thread's mutex. */
	public static StoppableRemoteConnection synchronizeThreadsOfIncomingCallbacks(
			StoppableRemoteConnection connection, final AccessThread accessThread) {
		return new ForwardingConnection(connection) {
			public void send(Request request, final ValueCallback<Object> callback) {
				connection.send(request, new ValueCallback<Object>() {
					public void onSuccess(Object value) {
						accessThread.acquireMutex();
						try {
							callback.onSuccess(value);
						} finally {
							accessThread.releaseMutex();
						}
					}

					public void onFailure(Throwable t) {
						accessThread.acquireMutex();
						try {
							callback.onFailure(t);
						} finally {
							accessThread.releaseMutex();
						}
					}
				});
			}
		};
	}

	public static StoppableRemoteConnection linearizeConnection(StoppableRemoteConnection connection,
			final ThreadSpace threadSpace) {
		return new ForwardingConnection(connection) {
			public void send(final Request request, final ValueCallback<Object> callback) {
				threadSpace.run(() -> connection.send(request, callback));
			}
		};
	}

	public static StoppableRemoteConnection attemptAutomaticRetries(StoppableRemoteConnection connection,
			final int retries) {
		return new ForwardingConnection(connection) {
			public void send(Request request, ValueCallback<Object> callback) {
				send(request, callback, retries);
			}

			private void send(final Request request, final ValueCallback<Object> callback, final int left) {
				connection.send(request, new ValueCallback<Object>() {
					public void onSuccess(Object value) {
						callback.onSuccess(value);
					}

					public void onFailure(Throwable t) {
						if (left > 0) {
							send(request, callback, left - 1);
						} else {
							callback.onFailure(t);
						}
					}
				});
			}
		};
	}

	public static AuthorizingRemoteConnection authorizeRequests(final ExtendableTokenProvider tokens,
			StoppableRemoteConnection connection) {
		return new ForwardingConnection(connection) {
			public void send(Request request, ValueCallback<Object> callback) {
				request.secret = tokens.getAuthorization(request.uri);
				connection.send(request, callback);
			}
		};
	}

	public static CachedLocalNetworkConnection createCachedLocalNetworkConnection(CacheConfiguration configuration,
			AsyncMonitor monitor, AuthorizingRemoteConnection connection) {
		return new RemoteCache(configuration, connection);
	}

	public static RemoteConnectionFacade createRemoteConnectionFacade(final AuthorizingRemoteConnection connection,
			final CachedLocalNetworkConnection cache, AccessThread accessThread) {
		return new RemoteConnectionFacade() {

			private ConnectionState state = ConnectionState.CONNECTED;

			public RemoteConnection getRemoteConnection() {
				return connection;
			}

			public void stop(final ShutdownCallback callback) {
				connection.stop(new ShutdownCallback() {
					public void onSuccess() {
						state = ConnectionState.STOPPED;
						callback.onSuccess();
					}

					public void onFailure(Throwable t) {
						callback.onFailure(t);
					}
				});
			}

			public ConnectionState getState() {
				return state;
			}

			public void validate(List<ValidationStep> steps, ValidateCallback callback) {
				cache.validate(steps, callback);
			}

			public void commit(ChainedVersionData version, RelativeVersionData lastReceivedVersion,
					CommitCallback callback) {
				cache.commit(version, lastReceivedVersion, callback);
			}

			public void pullVersions(Addressable forNode, Reference<ChainedVersionData> lastReceivedVersion,
					PullVersionsCallback callback) {
				cache.pullVersions(forNode, lastReceivedVersion, callback);
			}

			public <GPType extends Addressable> void resolve(Reference<GPType> node,
					VersionedResolveCallback<Addressable> callback) {
				cache.resolve(node, callback);
			}

			public void clearVersions(Addressable forNode, int noOfVersionsToKeep, ClearVersionsCallback callback) {
				cache.clearVersions(forNode, noOfVersionsToKeep, callback);
			}

			public void startTransaction(WhenTransactionStarted callback) {
				cache.startTransaction(callback);
			}

			public void endTransaction(WhenTransactionEnded callback) {
				cache.endTransaction(callback);
			}

			public boolean isTransactionActive() {
				return cache.isTransactionActive();
			}

			public void writeToServer(SentCallback callback) {
				cache.writeToServer(callback);
			}

			public void readFromServer(SentCallback callback) {
				cache.readFromServer(callback);
			}
		};
	}

	public static PullAll pullAll(final RemoteConnectionFacade connection) {
		return callback -> connection.readFromServer(new SentCallback() {
			public void onAllSuccessfullySentAndReceived() {
				callback.thenDo();
			}

			public void onFailure(Throwable t) {
				callback.onFailure(t);
			}
		});
	}

	public static CommitAll commitAll(final RemoteConnectionFacade connection) {
		return callback -> connection.writeToServer(new SentCallback() {
			public void onAllSuccessfullySentAndReceived() {
				callback.thenDo();
			}

			public void onFailure(Throwable t) {
				callback.onFailure(t);
			}
		});
	}
}
