/*
 * Handle to one installed monitor, to pause, resume or stop it.
 */
package nx.client;

import de.mxro.concurrency.schedule.ShutdownCallback;

public interface Monitor {

	public void stop(ShutdownCallback callback);

	public void forcePause();

	public void releasePause();
}
