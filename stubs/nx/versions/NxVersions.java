// Stand-in for the maker's versioning: a PushNetwork whose written nodes get versions, counted from 0 (uri#n).
package nx.versions;

import java.util.ArrayList;
import java.util.List;

import nx.core.Addressable;
import nx.core.Network;
import nx.core.Nx;
import nx.core.domain.Version;
import nx.core.grammars.network.AbstractNetworkStatement;
import nx.core.nodes.v01.Reference;
import nx.persistence.validationmessages.ValidationMessage;
import nx.sync.PushNetwork;
import nx.versions.nodes.ChainedVersion;
import nx.versions.nodes.v01.ChainedVersionData;

public class NxVersions {

	public static VersionedNetwork newVersionedNetwork(PushNetwork network) {
		return newVersionedNetwork(network, new LocalVersionStore(Nx.newNetwork()));
	}

	public static VersionedNetwork newVersionedNetwork(final PushNetwork network, final LocalVersionStore store) {
		return new VersionedNetwork() {

			public <GPResult, GPNetwork extends Network> GPResult processStatement(
					AbstractNetworkStatement<GPResult, GPNetwork> statement) {
				final GPResult result = network.processStatement(statement);
				if (result instanceof ChainedVersionData) {
					appendVersion(Nx.reference(((ChainedVersionData) result).getURI()), (ChainedVersion) result);
				}
				return result;
			}

			public List<ChainedVersionData> pullVersionsForNode(Addressable forNode, Reference<?> fromVersion,
					Reference<?> toVersion) {
				return between(store.versions(forNode.getURI()), number(fromVersion), number(toVersion));
			}

			public List<ChainedVersionData> pullVersionsForNode(Addressable forNode,
					ChainedVersionData fromVersion, ChainedVersionData toVersion) {
				final List<ChainedVersionData> versions = store.versions(forNode.getURI());
				return between(versions, versions.indexOf(fromVersion), versions.indexOf(toVersion));
			}

			/** From and to are inclusive; -1 leaves that end open. */
			private List<ChainedVersionData> between(List<ChainedVersionData> versions, int from, int to) {
				return new ArrayList<ChainedVersionData>(
						versions.subList(Math.max(from, 0), to < 0 ? versions.size() : to + 1));
			}

			private int number(Reference<?> version) {
				return version == null ? -1
						: Integer.parseInt(version.getURI().substring(version.getURI().lastIndexOf('#') + 1));
			}

			public ChainedVersionData getLatestVersionForNode(Addressable node) {
				final List<ChainedVersionData> versions = store.versions(node.getURI());
				return versions.isEmpty() ? null : versions.get(versions.size() - 1);
			}

			public boolean hasVersions(Addressable node) {
				return !store.versions(node.getURI()).isEmpty();
			}

			public ValidationMessage undoVersion(Version<?> version) {
				final ValidationMessage refusal = undoPossible(version);
				if (refusal != null) {
					return refusal;
				}
				final String uri = ((ChainedVersionData) version).getURI();
				removeVersion(version);
				final ChainedVersionData previous = getLatestVersionForNode(Nx.reference(uri));
				network.put(uri, previous == null ? null : previous.getValue(), null);
				return null;
			}

			public ValidationMessage undoPossible(Version<?> version) {
				final ChainedVersionData data = (ChainedVersionData) version;
				if (getLatestVersionForNode(Nx.reference(data.getURI())) != data) {
					return new ValidationMessage("Only the latest version of " + data.getURI() + " can be undone.");
				}
				return null;
			}

			public void appendVersion(Addressable node, ChainedVersion version) {
				final List<ChainedVersionData> versions = store.versions(node.getURI());
				versions.add((ChainedVersionData) version);
				store.store(node.getURI(), versions);
			}

			public boolean removeVersion(Version<?> version) {
				final String uri = ((ChainedVersionData) version).getURI();
				final List<ChainedVersionData> versions = store.versions(uri);
				final boolean removed = versions.remove(version);
				store.store(uri, versions);
				return removed;
			}
		};
	}
}
