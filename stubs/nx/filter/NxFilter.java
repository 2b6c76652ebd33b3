// Stand-in for the maker's filters: passes committed values, or answered values, through a NodeFilter.
package nx.filter;

import java.util.ArrayList;
import java.util.List;

import nx.core.Addressable;
import nx.core.nodes.v01.Reference;
import nx.core.utils.NodeFilter;
import nx.sync.InvalidAuthorizationCause;
import nx.sync.connections.ClearVersionsCallback;
import nx.sync.connections.CommitCallback;
import nx.sync.connections.ConnectionState;
import nx.sync.connections.LocalNetworkConnection;
import nx.sync.connections.PullVersionsCallback;
import nx.sync.connections.ValidateCallback;
import nx.sync.connections.ValidationStep;
import nx.sync.connections.VersionedResolveCallback;
import nx.versions.nodes.v01.ChainedVersionData;
import nx.versions.nodes.v01.RelativeVersionData;

public class NxFilter {

	public static LocalNetworkConnection filterCommits(LocalNetworkConnection connection, NodeFilter filter) {
		return new FilteredConnection(connection, filter, node -> node);
	}

	public static LocalNetworkConnection filterCallbacks(LocalNetworkConnection connection, NodeFilter filter) {
		return new FilteredConnection(connection, node -> node, filter);
	}

	private static class FilteredConnection implements LocalNetworkConnection {

		private final LocalNetworkConnection connection;
		private final NodeFilter commits;
		private final NodeFilter callbacks;

		FilteredConnection(LocalNetworkConnection connection, NodeFilter commits, NodeFilter callbacks) {
			this.connection = connection;
			this.commits = commits;
			this.callbacks = callbacks;
		}

		private static ChainedVersionData apply(NodeFilter filter, ChainedVersionData version) {
			return new ChainedVersionData(version.getURI(), filter.applyOn(version.getValue()), version.getChildren());
		}

		public ConnectionState getState() {
			return connection.getState();
		}

		public void validate(List<ValidationStep> steps, ValidateCallback callback) {
			connection.validate(steps, callback);
		}

		public void commit(ChainedVersionData version, RelativeVersionData lastReceivedVersion,
				CommitCallback callback) {
			connection.commit(apply(commits, version), lastReceivedVersion, callback);
		}

		public void pullVersions(Addressable forNode, Reference<ChainedVersionData> lastReceivedVersion,
				final PullVersionsCallback callback) {
			connection.pullVersions(forNode, lastReceivedVersion, new PullVersionsCallback() {
				public void onSuccess(List<ChainedVersionData> versions) {
					final List<ChainedVersionData> filtered = new ArrayList<ChainedVersionData>();
					for (final ChainedVersionData version : versions) {
						filtered.add(apply(callbacks, version));
					}
					callback.onSuccess(filtered);
				}

				public void onFailure(Throwable t) {
					callback.onFailure(t);
				}
			});
		}

		public <GPType extends Addressable> void resolve(Reference<GPType> node,
				final VersionedResolveCallback<Addressable> callback) {
			connection.resolve(node, new VersionedResolveCallback<Addressable>() {
				public void onSuccess(ChainedVersionData version) {
					callback.onSuccess(apply(callbacks, version));
				}

				public void onUndefined() {
					callback.onUndefined();
				}

				public void onUnauthorized(InvalidAuthorizationCause cause, String message) {
					callback.onUnauthorized(cause, message);
				}

				public void onFailure(Throwable t) {
					callback.onFailure(t);
				}
			});
		}

		public void clearVersions(Addressable forNode, int noOfVersionsToKeep, ClearVersionsCallback callback) {
			connection.clearVersions(forNode, noOfVersionsToKeep, callback);
		}
	}
}
