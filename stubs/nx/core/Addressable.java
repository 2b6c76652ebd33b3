// Stand-in for the maker's core: anything with an address.
package nx.core;

public interface Addressable {
	public String getURI();
}
