// Stand-in for the maker's authorization: secrets by URI prefix; the longest registered prefix wins.
package nx.auth;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ExtendableTokenProvider {

	private final Map<String, String> secrets = new ConcurrentHashMap<String, String>();

	public void putAuthorization(String uri, String secret) {
		secrets.put(uri, secret);
	}

	public String getAuthorization(String uri) {
		String prefix = null;
		for (final String registered : secrets.keySet()) {
			if (uri.startsWith(registered) && (prefix == null || registered.length() > prefix.length())) {
				prefix = registered;
			}
		}
		return prefix == null ? null : secrets.get(prefix);
	}
}
