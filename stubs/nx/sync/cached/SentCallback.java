// Stand-in for the maker's sync engine: told when every request was answered.
package nx.sync.cached;

public interface SentCallback {
	public void onAllSuccessfullySentAndReceived();

	public void onFailure(Throwable t);
}
