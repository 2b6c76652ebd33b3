/*
 * Callback a monitor invokes on a detected change or failure.
 */
package nx.client;

public interface WhenNodeChanged {

	public void thenDo(Monitor monitor);

	public void onFailure(Throwable t);
}
