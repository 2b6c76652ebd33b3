// Stand-in for the maker's versioning: a node's value and children as of one version.
package nx.versions.nodes.v01;

import java.util.List;

import nx.versions.nodes.ChainedVersion;

public class ChainedVersionData implements ChainedVersion {

	private final String uri;
	private final Object value;
	private final List<String> children;

	public ChainedVersionData(String uri, Object value, List<String> children) {
		this.uri = uri;
		this.value = value;
		this.children = children;
	}

	public String getURI() {
		return uri;
	}

	public Object getValue() {
		return value;
	}

	public List<String> getChildren() {
		return children;
	}
}
