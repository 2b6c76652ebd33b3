// Stand-in for the maker's sync engine: why a request was not authorized.
package nx.sync;

public enum InvalidAuthorizationCause {
	NO_SECRET, WRONG_SECRET
}
