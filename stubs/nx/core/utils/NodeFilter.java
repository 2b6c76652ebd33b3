// Stand-in for the maker's core: turns one node value into another.
package nx.core.utils;

public interface NodeFilter {
	public Object applyOn(Object node);
}
