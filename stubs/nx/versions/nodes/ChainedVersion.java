// Stand-in for the maker's versioning: a version in a node's chain of versions.
package nx.versions.nodes;

import nx.core.domain.Version;

public interface ChainedVersion extends Version<Object> {
}
