// Stand-in for the maker's remote protocol: one request to the server.
package nx.remote;

public class Request {

	public enum Operation {
		RESOLVE, COMMIT, PULL, CLEAR
	}

	public final Operation operation;
	public final String uri;
	public final Object argument;
	public String secret;

	public Request(Operation operation, String uri, Object argument) {
		this.operation = operation;
		this.uri = uri;
		this.argument = argument;
	}
}
