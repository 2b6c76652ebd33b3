/*
 * Asynchronous shutdown that reports completion or failure through a callback, plus a status
 * check.
 */
package nx.client;

public interface ShutdownOperations {

	public interface WhenShutdown {
		public void thenDo();

		public void onFailure(Throwable t);
	}

	public void shutdown(WhenShutdown whenShutdown);

	public boolean isShutdown();
}
