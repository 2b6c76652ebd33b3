// Stand-in for the maker's remote protocol: handed to the cache, which needs nothing of it here.
package nx.remote;

public class AsyncMonitor {
}
