/*
 * Wraps a local network connection so that nodes failing a serializability test are turned into
 * serialized form on commit and turned back into objects when they come back through callbacks.
 * The constructor builds the filtered connection once, and every interface method forwards to it
 * unchanged. Both filters strip decorators, act on the bare node and put the result back inside
 * the same decorators.
 */
package nx.client.internal;

import java.util.List;

import nx.client.ClientNodeSerializer;
import nx.client.NodePredicate;
import nx.core.Addressable;
import nx.core.nodes.v01.AddressableSerializedNode;
import nx.core.nodes.v01.Reference;
import nx.core.nodes.v01.SerializedNode;
import nx.core.utils.NodeFilter;
import nx.core.utils.NxUtils;
import nx.filter.NxFilter;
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

public class SerializeUnknownObjectsConnection implements LocalNetworkConnection {

    /**
     * Holds the filtered wrapper built in the constructor, not the connection passed in, so all
     * forwarding below goes through the serialize and deserialize filters.
     */
    private final LocalNetworkConnection connection;

    @Override
    public ConnectionState getState() {
        return connection.getState();
    }

    @Override
    public void validate(final List<ValidationStep> steps,
                final ValidateCallback callback) {

        connection
                .validate(steps, callback);
    }

    @Override
    public void commit(
                final ChainedVersionData version,
                final RelativeVersionData lastReceivedVersion,
                final CommitCallback callback) {

        connection.commit(version, lastReceivedVersion,
                callback);

    }

    @Override
    public void clearVersions(final Addressable forNode,
            final int noOfVersionsToKeep,
                final ClearVersionsCallback callback) {
        connection.clearVersions(forNode, noOfVersionsToKeep,
                callback);

    }

    @Override
    public void pullVersions(
                final Addressable forNode,
                final Reference<ChainedVersionData> lastReceivedVersion,
                final PullVersionsCallback callback) {

        connection
                .pullVersions(forNode, lastReceivedVersion, callback);

    }

    @Override
    public <GPType extends Addressable> void resolve(
                final Reference<GPType> node,
                final VersionedResolveCallback<Addressable> callback) {

        connection.resolve(node, callback);

    }

    public SerializeUnknownObjectsConnection(
                final LocalNetworkConnection connection, final ClientNodeSerializer serializer,
                final NodePredicate serializabilityTest) {

        // Applied to committed nodes: a node passing the test is returned as is, decorators
        // included; otherwise an Addressable goes to the Addressable overload of serialize and any
        // other object to the general one.
        final NodeFilter localSerializer = new NodeFilter() {

            public Object applyOn(final Object node) {

                final Object nodeWithoutDecorators = NxUtils
                        .removeDecorators(node);

                // The test sees the bare node, so decorators do not affect whether serialization
                // happens.
                if (serializabilityTest.test(nodeWithoutDecorators)) {
                    return node;
                }

                if (nodeWithoutDecorators instanceof Addressable) {
                    return NxUtils.replaceWithinDecorators(node,
                            serializer.serialize((Addressable) nodeWithoutDecorators));
                }

                return NxUtils.replaceWithinDecorators(node,
                            serializer.serialize(nodeWithoutDecorators));

            }

        };

        // Applied to nodes reaching callbacks: a SerializedNode is used directly, an
        // AddressableSerializedNode is rebuilt as a SerializedNode from its getData() only, and
        // any other node is returned untouched.
        final NodeFilter localDeserializer = new NodeFilter() {

            public Object applyOn(final Object node) {

                final Object nodeWithoutDecorators = NxUtils
                        .removeDecorators(node);

                final SerializedNode serializedNode;

                if (nodeWithoutDecorators instanceof SerializedNode) {
                    serializedNode = (SerializedNode) nodeWithoutDecorators;
                } else if (nodeWithoutDecorators instanceof AddressableSerializedNode) {
                    serializedNode = new SerializedNode(
                            ((AddressableSerializedNode) nodeWithoutDecorators)
                                    .getData());
                } else {
                    return node;
                }

                return NxUtils.replaceWithinDecorators(node,
                        serializer.deserialize(serializedNode));

            }

        };

        // filterCommits is applied first, to the inner connection, and filterCallbacks wraps the
        // result, so commits are serialized on the way in and callback nodes are deserialized on
        // the way out.
        this.connection = NxFilter.filterCallbacks(
                NxFilter.filterCommits(connection, localSerializer),
                localDeserializer);
    }

}
