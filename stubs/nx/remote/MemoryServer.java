// Stand-in for the server: nodes and their versions in memory, and prefixes protected by a secret.
package nx.remote;

import de.mxro.async.callbacks.ValueCallback;
import de.mxro.service.callbacks.ShutdownCallback;

import java.util.List;

import nx.auth.ExtendableTokenProvider;
import nx.auth.NxAuth;
import nx.core.Nx;
import nx.core.nodes.v01.Reference;
import nx.sync.InvalidAuthorizationCause;
import nx.sync.PushNetwork;
import nx.versions.NxVersions;
import nx.versions.VersionedNetwork;
import nx.versions.nodes.v01.ChainedVersionData;

public class MemoryServer implements StoppableRemoteConnection {

	private final PushNetwork nodes = Nx.newNetwork();
	private final VersionedNetwork versions = NxVersions.newVersionedNetwork(nodes);
	private final ExtendableTokenProvider secrets = NxAuth.mapTokenProvider();

	public void protect(String uriPrefix, String secret) {
		secrets.putAuthorization(uriPrefix, secret);
	}

	public synchronized void send(Request request, ValueCallback<Object> callback) {
		final String secret = secrets.getAuthorization(request.uri);
		if (secret != null && !secret.equals(request.secret)) {
			callback.onSuccess(request.secret == null ? InvalidAuthorizationCause.NO_SECRET
					: InvalidAuthorizationCause.WRONG_SECRET);
			return;
		}
		if (request.operation == Request.Operation.RESOLVE) {
			final Object value = nodes.getValue(request.uri);
			callback.onSuccess(value == null ? null
					: new ChainedVersionData(request.uri, value, nodes.getChildren(request.uri)));
			return;
		}
		if (request.operation == Request.Operation.COMMIT) {
			callback.onSuccess(versions.processStatement(
					Nx.put(request.uri, ((ChainedVersionData) request.argument).getValue())));
			return;
		}
		final List<ChainedVersionData> all = versions.pullVersionsForNode(Nx.reference(request.uri),
				(Reference<?>) null, null);
		if (request.operation == Request.Operation.PULL) {
			final String after = request.argument == null ? null : ((Reference<?>) request.argument).getURI();
			callback.onSuccess(after == null ? all
					: all.subList(Integer.parseInt(after.substring(after.lastIndexOf('#') + 1)) + 1, all.size()));
			return;
		}
		for (final ChainedVersionData old : all.subList(0, Math.max(all.size() - (Integer) request.argument, 0))) {
			versions.removeVersion(old);
		}
		callback.onSuccess(null);
	}

	public void stop(ShutdownCallback callback) {
		callback.onSuccess();
	}
}
