// Stand-in for the maker's authorization: makes token providers.
package nx.auth;

public class NxAuth {

	public static ExtendableTokenProvider mapTokenProvider() {
		return new ExtendableTokenProvider();
	}
}
