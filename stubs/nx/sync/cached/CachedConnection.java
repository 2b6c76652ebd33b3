// Stand-in for the maker's sync engine: a connection that holds nodes and commits.
package nx.sync.cached;

public interface CachedConnection {

	public interface WhenTransactionStarted {
		public void thenDo();

		public void onFailure(Throwable t);
	}

	public interface WhenTransactionEnded {
		public void thenDo();

		public void onFailure(Throwable t);
	}

	public void startTransaction(WhenTransactionStarted callback);

	public void endTransaction(WhenTransactionEnded callback);

	public boolean isTransactionActive();

	public void writeToServer(SentCallback callback);

	public void readFromServer(SentCallback callback);
}
