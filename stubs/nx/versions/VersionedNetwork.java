// Stand-in for the maker's versioning: a network that keeps the versions of its nodes.
package nx.versions;

import java.util.List;

import nx.core.Addressable;
import nx.core.Network;
import nx.core.domain.Version;
import nx.core.nodes.v01.Reference;
import nx.persistence.validationmessages.ValidationMessage;
import nx.versions.nodes.ChainedVersion;
import nx.versions.nodes.v01.ChainedVersionData;

public interface VersionedNetwork extends Network {

	public List<ChainedVersionData> pullVersionsForNode(Addressable forNode, Reference<?> fromVersion,
			Reference<?> toVersion);

	public List<ChainedVersionData> pullVersionsForNode(Addressable forNode, ChainedVersionData fromVersion,
			ChainedVersionData toVersion);

	public ChainedVersionData getLatestVersionForNode(Addressable node);

	public boolean hasVersions(Addressable node);

	public ValidationMessage undoVersion(Version<?> version);

	public ValidationMessage undoPossible(Version<?> version);

	public void appendVersion(Addressable node, ChainedVersion version);

	public boolean removeVersion(Version<?> version);
}
