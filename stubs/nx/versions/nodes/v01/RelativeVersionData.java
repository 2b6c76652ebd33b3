// Stand-in for the maker's versioning: the last version received; the server here keeps the last write.
package nx.versions.nodes.v01;

public class RelativeVersionData {
}
