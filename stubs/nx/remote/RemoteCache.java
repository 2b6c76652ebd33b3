// Stand-in for the maker's remote protocol: the client's cache of nodes and commits in front of the server.
package nx.remote;

import de.mxro.async.callbacks.ValueCallback;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import nx.core.Addressable;
import nx.core.nodes.v01.Reference;
import nx.persistence.validationmessages.ValidationMessage;
import nx.remote.connections.CachedLocalNetworkConnection;
import nx.sync.InvalidAuthorizationCause;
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

class RemoteCache implements CachedLocalNetworkConnection {

	/** Reports once: the first failure, or success when every request is answered. */
	private static class Countdown {
		private int left;
		private final SentCallback callback;
		private boolean failed;

		Countdown(int requests, SentCallback callback) {
			this.left = requests;
			this.callback = callback;
			if (requests == 0) {
				callback.onAllSuccessfullySentAndReceived();
			}
		}

		void answered() {
			if (--left == 0 && !failed) {
				callback.onAllSuccessfullySentAndReceived();
			}
		}

		void failed(Throwable t) {
			if (!failed) {
				failed = true;
				callback.onFailure(t);
			}
		}
	}

	private final CacheConfiguration configuration;
	private final RemoteConnection connection;
	private final Map<String, ChainedVersionData> nodes = new LinkedHashMap<String, ChainedVersionData>();
	private final Map<ChainedVersionData, CommitCallback> pending = new LinkedHashMap<ChainedVersionData, CommitCallback>();
	private boolean transaction;

	RemoteCache(CacheConfiguration configuration, RemoteConnection connection) {
		this.configuration = configuration;
		this.connection = connection;
	}

	private void send(Request.Operation operation, String uri, Object argument, final Consumer<Object> answer,
			final Consumer<Throwable> failure) {
		connection.send(new Request(operation, uri, argument), new ValueCallback<Object>() {
			public void onSuccess(Object value) {
				answer.accept(value);
			}

			public void onFailure(Throwable t) {
				failure.accept(t);
			}
		});
	}

	/** An unauthorized answer fails the request. */
	private void sendAuthorized(Request.Operation operation, final String uri, Object argument,
			final Consumer<Object> answer, final Consumer<Throwable> failure) {
		send(operation, uri, argument, value -> {
			if (value instanceof InvalidAuthorizationCause) {
				failure.accept(new Exception("Not authorized for " + uri + ": " + value));
			} else {
				answer.accept(value);
			}
		}, failure);
	}

	private void resolveAtServer(final String uri, final Consumer<Object> answer, Consumer<Throwable> failure) {
		send(Request.Operation.RESOLVE, uri, null, value -> {
			if (configuration == CacheConfiguration.CACHED && value instanceof ChainedVersionData) {
				nodes.put(uri, (ChainedVersionData) value);
			}
			answer.accept(value);
		}, failure);
	}

	public <GPType extends Addressable> void resolve(final Reference<GPType> node,
			final VersionedResolveCallback<Addressable> callback) {
		final ChainedVersionData cached = nodes.get(node.getURI());
		if (cached != null) {
			callback.onSuccess(cached);
			return;
		}
		resolveAtServer(node.getURI(), value -> {
			if (value instanceof InvalidAuthorizationCause) {
				callback.onUnauthorized((InvalidAuthorizationCause) value, "Not authorized for " + node.getURI());
			} else if (value == null) {
				callback.onUndefined();
			} else {
				callback.onSuccess((ChainedVersionData) value);
			}
		}, callback::onFailure);
	}

	public void commit(ChainedVersionData version, RelativeVersionData lastReceivedVersion,
			final CommitCallback callback) {
		if (configuration == CacheConfiguration.CACHED) {
			nodes.put(version.getURI(), version);
		}
		if (transaction || configuration == CacheConfiguration.CACHED) {
			pending.put(version, callback);
		} else {
			sendAuthorized(Request.Operation.COMMIT, version.getURI(), version, value -> callback.onSuccess(),
					callback::onFailure);
		}
	}

	private void sendPending(SentCallback callback) {
		final Map<ChainedVersionData, CommitCallback> commits = new LinkedHashMap<ChainedVersionData, CommitCallback>(pending);
		pending.clear();
		final Countdown countdown = new Countdown(commits.size(), callback);
		commits.forEach((version, commitCallback) -> sendAuthorized(Request.Operation.COMMIT, version.getURI(),
				version, value -> {
					commitCallback.onSuccess();
					countdown.answered();
				}, t -> {
					commitCallback.onFailure(t);
					countdown.failed(t);
				}));
	}

	public void writeToServer(SentCallback callback) {
		if (transaction) {
			callback.onAllSuccessfullySentAndReceived();
		} else {
			sendPending(callback);
		}
	}

	public void readFromServer(SentCallback callback) {
		final List<String> cached = new ArrayList<String>(nodes.keySet());
		final Countdown countdown = new Countdown(cached.size(), callback);
		for (final String uri : cached) {
			resolveAtServer(uri, value -> countdown.answered(), countdown::failed);
		}
	}

	public void startTransaction(WhenTransactionStarted callback) {
		transaction = true;
		callback.thenDo();
	}

	public void endTransaction(final WhenTransactionEnded callback) {
		transaction = false;
		sendPending(new SentCallback() {
			public void onAllSuccessfullySentAndReceived() {
				callback.thenDo();
			}

			public void onFailure(Throwable t) {
				callback.onFailure(t);
			}
		});
	}

	public boolean isTransactionActive() {
		return transaction;
	}

	@SuppressWarnings("unchecked")
	public void pullVersions(Addressable forNode, Reference<ChainedVersionData> lastReceivedVersion,
			final PullVersionsCallback callback) {
		sendAuthorized(Request.Operation.PULL, forNode.getURI(), lastReceivedVersion,
				value -> callback.onSuccess((List<ChainedVersionData>) value), callback::onFailure);
	}

	public void clearVersions(Addressable forNode, int noOfVersionsToKeep, final ClearVersionsCallback callback) {
		sendAuthorized(Request.Operation.CLEAR, forNode.getURI(), noOfVersionsToKeep, value -> callback.onSuccess(),
				callback::onFailure);
	}

	public void validate(List<ValidationStep> steps, ValidateCallback callback) {
		for (final ValidationStep step : steps) {
			final ValidationMessage message = step.validate();
			if (message != null) {
				callback.onFailure(new Exception(message.getMessage()));
				return;
			}
		}
		callback.onSuccess();
	}

	public ConnectionState getState() {
		return ConnectionState.CONNECTED;
	}
}
