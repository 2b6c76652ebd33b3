package nx.client;

import nx.core.Addressable;
import nx.core.nodes.v01.AddressableSerializedNode;
import nx.core.nodes.v01.SerializedNode;

/**
 * Turns node values the server can't store as they are into text and back.
 */
public interface ClientNodeSerializer {

	public AddressableSerializedNode serialize(Addressable node);

	public SerializedNode serialize(Object node);

	public Object deserialize(SerializedNode node);
}
