package nx.client;

/**
 * Watches nodes and their children for changes made elsewhere.
 */
public interface MonitorManager {

	/**
	 * Checks the node at uri, and its children down to depth, every interval milliseconds.
	 */
	public Monitor installMonitor(int interval, String uri, int depth, WhenNodeChanged callback);

	public void pauseAll();

	public void unpauseAll();
}
