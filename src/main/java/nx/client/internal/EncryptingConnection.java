/*
 * Wraps a local connection so that the values of nodes matching a registered URI pattern are
 * stored encrypted. A commit goes through a node filter built from the version's URI. pullVersions
 * and resolve route their callbacks through a decrypting filter built from the node's URI.
 * getState, validate and clearVersions are passed straight on. The matching encrypter is looked up
 * again on every commit, pull and resolve, so an encrypter added later applies to the calls that
 * follow.
 */
package nx.client.internal;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import nx.client.ClientNodeSerializer;
import nx.core.Addressable;
import nx.core.nodes.v01.Reference;
import nx.core.nodes.v01.SerializedNode;
import nx.core.utils.NodeFilter;
import nx.encryption.Encrypter;
import nx.filter.NxFilter;
import nx.sync.PushNetwork;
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

/**
 * Local connection that serializes and encrypts the values of nodes whose URI matches a registered
 * pattern on commit, and decrypts them in resolve and pullVersions callbacks. Every other call and
 * node passes to the wrapped connection unchanged.
 */
public class EncryptingConnection implements LocalNetworkConnection {

    private final LocalNetworkConnection connection;

    private final ClientNodeSerializer serializer;

    /**
     * Keyed by the pattern string, so adding the same pattern again replaces its encrypter.
     */
    private final Map<String, Encrypter> encrypters = new ConcurrentHashMap<String, Encrypter>();

    public void addEncrypter(final String uriPattern, final Encrypter encrypter) {
        encrypters.put(uriPattern, encrypter);
    }

    /**
     * String.matches needs the whole URI to match, so "secret/.*" covers "secret/a" but not
     * "x/secret/a". The first match met in the map's iteration is returned, and null means the
     * node is not encrypted.
     */
    private Encrypter encrypterFor(final String uri) {
        for (final Map.Entry<String, Encrypter> entry : encrypters.entrySet()) {
            if (uri.matches(entry.getKey())) {
                return entry.getValue();
            }
        }
        return null;
    }

    /**
     * The committed value goes on as a SerializedNode holding the encrypted data.
     */
    private NodeFilter encrypting(final String uri) {
        // The encrypter is chosen once, when the filter is built, not for each node passed through
        // it.
        final Encrypter encrypter = encrypterFor(uri);

        return new NodeFilter() {

            public Object applyOn(final Object node) {
                if (encrypter == null) {
                    return node;
                }

                // A value that is already a SerializedNode is encrypted as it is rather than
                // serialized a second time. Anything else, a String included, goes through the
                // client serializer first.
                final SerializedNode serialized = node instanceof SerializedNode
                        ? (SerializedNode) node : serializer.serialize(node);

                // The encrypted text is wrapped in a new SerializedNode.
                return new SerializedNode(encrypter.encrypt(serialized.getData()));
            }

        };
    }

    /**
     * Returns a SerializedNode with the plain data, which the layer above deserializes.
     */
    private NodeFilter decrypting(final String uri) {
        final Encrypter encrypter = encrypterFor(uri);

        return new NodeFilter() {

            public Object applyOn(final Object node) {
                // Anything other than a SerializedNode cannot carry encrypted text, so it is
                // returned untouched.
                if (encrypter == null || !(node instanceof SerializedNode)) {
                    return node;
                }

                return new SerializedNode(encrypter.decrypt(((SerializedNode) node).getData()));
            }

        };
    }

    @Override
    public ConnectionState getState() {
        return connection.getState();
    }

    @Override
    public void validate(final List<ValidationStep> steps,
                final ValidateCallback callback) {
        connection.validate(steps, callback);
    }

    @Override
    public void commit(
                final ChainedVersionData version,
                final RelativeVersionData lastReceivedVersion,
                final CommitCallback callback) {

        // A filtered view of the wrapped connection is built for this one commit, applying the
        // encrypting filter chosen by the version's URI.
        NxFilter.filterCommits(connection, encrypting(version.getURI()))
                .commit(version, lastReceivedVersion, callback);

    }

    @Override
    public void clearVersions(final Addressable forNode,
            final int noOfVersionsToKeep,
                final ClearVersionsCallback callback) {
        connection.clearVersions(forNode, noOfVersionsToKeep, callback);
    }

    @Override
    public void pullVersions(
                final Addressable forNode,
                final Reference<ChainedVersionData> lastReceivedVersion,
                final PullVersionsCallback callback) {

        // Decryption happens on the way back: the filter sits on the callbacks, so the request
        // itself goes out unchanged.
        NxFilter.filterCallbacks(connection, decrypting(forNode.getURI()))
                .pullVersions(forNode, lastReceivedVersion, callback);

    }

    @Override
    public <GPType extends Addressable> void resolve(
                final Reference<GPType> node,
                final VersionedResolveCallback<Addressable> callback) {

        NxFilter.filterCallbacks(connection, decrypting(node.getURI()))
                .resolve(node, callback);

    }

    public EncryptingConnection(
                final LocalNetworkConnection connection, final ClientNodeSerializer serializer,
                final PushNetwork pushNetwork) {
        this.connection = connection;
        this.serializer = serializer;
    }

}
