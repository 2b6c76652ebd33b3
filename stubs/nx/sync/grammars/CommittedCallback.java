// Stand-in for the maker's sync engine: told when a commit is acknowledged.
package nx.sync.grammars;

public interface CommittedCallback {
	public void thenDo();

	public void onFailure(Throwable t);
}
