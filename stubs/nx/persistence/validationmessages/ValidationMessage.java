// Stand-in for the maker's persistence: says why something can't be done.
package nx.persistence.validationmessages;

public class ValidationMessage {

	private final String message;

	public ValidationMessage(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}
}
