// Stand-in for the maker's persistence: told when the connection has finished.
package nx.persistence.connection;

public interface WhenCommitted {
	public void thenDo();

	public void onFailure(Throwable t);
}
