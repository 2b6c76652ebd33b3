// Stand-in for the maker's sync engine: whether a client caches nodes and commits.
package nx.sync.cached;

public enum CacheConfiguration {
	NONE, CACHED
}
