// Stand-in for the maker's core: references and the statements the client uses.
package nx.core;

import java.util.List;
import java.util.function.Function;

import nx.core.grammars.network.AbstractNetworkStatement;
import nx.core.nodes.v01.Reference;
import nx.sync.PushNetwork;
import nx.versions.nodes.v01.ChainedVersionData;

public class Nx {

	public static class Get {
		public AbstractNetworkStatement<Object, Network> node(final Reference<?> node) {
			return statement(nodes -> nodes.getValue(node.getURI()));
		}

		public AbstractNetworkStatement<String, Network> uriOf(final Reference<?> node) {
			return statement(nodes -> node.getURI());
		}
	}

	public interface Test {
		public IfNode ifNode(Object node);
	}

	public interface IfNode {
		public AbstractNetworkStatement<Boolean, Network> isDefined();
	}

	public interface ChildrenReferences {
		public AbstractNetworkStatement<List<String>, Network> ofNode(Reference<?> node);
	}

	public static PushNetwork newNetwork() {
		return new PushNetwork();
	}

	public static Reference<?> reference(String uri) {
		return new Reference<Object>(uri);
	}

	public static AbstractNetworkStatement<Reference<?>, Network> reference(final Object node) {
		return statement(nodes -> node instanceof Reference ? (Reference<?>) node
				: reference(nodes.uriOf(node)));
	}

	public static AbstractNetworkStatement<ChainedVersionData, Network> put(final String uri,
			final Object value) {
		return statement(nodes -> {
			nodes.put(uri, value, null);
			return new ChainedVersionData(uri, value, nodes.getChildren(uri));
		});
	}

	public static Get get() {
		return new Get();
	}

	public static Test test() {
		return node -> () -> statement(nodes -> (node instanceof Reference
				? nodes.getValue(((Reference<?>) node).getURI()) : node) != null);
	}

	public static ChildrenReferences getChildrenReferences() {
		return node -> statement(nodes -> nodes.getChildren(node.getURI()));
	}

	private static <GPResult> AbstractNetworkStatement<GPResult, Network> statement(
			final Function<PushNetwork, GPResult> perform) {
		return new AbstractNetworkStatement<GPResult, Network>() {
			public GPResult perform(PushNetwork nodes) {
				return perform.apply(nodes);
			}
		};
	}
}
