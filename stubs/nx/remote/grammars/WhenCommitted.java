// Stand-in for the maker's remote protocol: told when the cache has finished with the server.
package nx.remote.grammars;

public interface WhenCommitted {
	public void thenDo();

	public void onFailure(Throwable t);
}
