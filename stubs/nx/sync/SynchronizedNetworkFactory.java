// Stand-in for the maker's sync engine: builds a network that loads nodes from and commits versions to a connection.
package nx.sync;

import de.mxro.concurrency.schedule.AccessThread;

import java.util.List;

import nx.core.Addressable;
import nx.core.Network;
import nx.core.domain.Version;
import nx.core.grammars.network.AbstractNetworkStatement;
import nx.core.nodes.v01.Reference;
import nx.persistence.validationmessages.ValidationMessage;
import nx.remote.RemoteConnectionFacade;
import nx.sync.connections.CommitCallback;
import nx.sync.connections.LocalNetworkConnection;
import nx.sync.connections.VersionedResolveCallback;
import nx.sync.grammars.CommittedCallback;
import nx.sync.grammars.SynchronizationResult;
import nx.sync.grammars.WhenSynchronized;
import nx.versions.VersionedNetwork;
import nx.versions.nodes.ChainedVersion;
import nx.versions.nodes.v01.ChainedVersionData;
import nx.versions.nodes.v01.RelativeVersionData;

public class SynchronizedNetworkFactory {

	public SynchronizedNetwork newSynchronizedNetwork(final VersionedNetwork network,
			final LocalNetworkConnection connection, RemoteConnectionFacade facade,
			AccessThread accessThread) {

		final SyncManager syncManager = new SyncManager();

		return new SynchronizedNetwork() {

			@SuppressWarnings("unchecked")
			public void synchronize(final Reference<?> node, final WhenSynchronized callback) {
				syncManager.started();
				connection.resolve((Reference<Addressable>) node, new VersionedResolveCallback<Addressable>() {

					public void onSuccess(final ChainedVersionData version) {
						// loaded without a version
						network.processStatement(new AbstractNetworkStatement<Object, Network>() {
							public Object perform(PushNetwork nodes) {
								nodes.put(version.getURI(), version.getValue(), version.getChildren());
								return null;
							}
						});
						callback.thenDo(version.getValue(), SynchronizationResult.SYNCHRONIZED);
						syncManager.completed();
					}

					public void onUndefined() {
						callback.onUndefined(node);
						syncManager.completed();
					}

					public void onUnauthorized(InvalidAuthorizationCause cause, String message) {
						callback.onUnauthorized(cause, message);
						syncManager.completed();
					}

					public void onFailure(Throwable t) {
						callback.onFailure(t);
						syncManager.completed();
					}
				});
			}

			public <GPResult extends Version<?>, GPNetwork extends Network> void processStatement(
					AbstractNetworkStatement<GPResult, GPNetwork> statement, CommittedCallback callback) {
				commit(network.processStatement(statement), callback);
			}

			public <GPResult, GPNetwork extends Network> GPResult processStatement(
					AbstractNetworkStatement<GPResult, GPNetwork> statement) {
				final GPResult result = network.processStatement(statement);
				commit(result, null);
				return result;
			}

			private void commit(Object result, final CommittedCallback callback) {
				if (!(result instanceof ChainedVersionData)) {
					return;
				}
				connection.commit((ChainedVersionData) result, new RelativeVersionData(), new CommitCallback() {
					public void onSuccess() {
						if (callback != null) {
							callback.thenDo();
						}
					}

					public void onFailure(Throwable t) {
						if (callback != null) {
							callback.onFailure(t);
						}
					}
				});
			}

			public SyncManager getSyncManager() {
				return syncManager;
			}

			public List<ChainedVersionData> pullVersionsForNode(Addressable forNode, Reference<?> fromVersion,
					Reference<?> toVersion) {
				return network.pullVersionsForNode(forNode, fromVersion, toVersion);
			}

			public List<ChainedVersionData> pullVersionsForNode(Addressable forNode,
					ChainedVersionData fromVersion, ChainedVersionData toVersion) {
				return network.pullVersionsForNode(forNode, fromVersion, toVersion);
			}

			public ChainedVersionData getLatestVersionForNode(Addressable node) {
				return network.getLatestVersionForNode(node);
			}

			public boolean hasVersions(Addressable node) {
				return network.hasVersions(node);
			}

			public ValidationMessage undoVersion(Version<?> version) {
				return network.undoVersion(version);
			}

			public ValidationMessage undoPossible(Version<?> version) {
				return network.undoPossible(version);
			}

			public void appendVersion(Addressable node, ChainedVersion version) {
				network.appendVersion(node, version);
			}

			public boolean removeVersion(Version<?> version) {
				return network.removeVersion(version);
			}
		};
	}
}
