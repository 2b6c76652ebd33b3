// Stand-in for the maker's engine persistence, which the caller hands in: told when the connection has finished.
package io.nextweb.engine.persistence;

public interface WhenCommitted {
	public void thenDo();

	public void onFailure(Throwable t);
}
