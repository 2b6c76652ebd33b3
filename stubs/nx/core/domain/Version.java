// Stand-in for the maker's core: marks a version of a node.
package nx.core.domain;

public interface Version<T> {
}
