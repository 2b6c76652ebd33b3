// Stand-in for the maker's remote protocol: makes async monitors.
package nx.remote;

public class NxRemoteExt {

	public static AsyncMonitor newAsyncMonitor() {
		return new AsyncMonitor();
	}
}
