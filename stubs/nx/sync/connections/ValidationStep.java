// Stand-in for the maker's sync engine: one check; null passes.
package nx.sync.connections;

import nx.persistence.validationmessages.ValidationMessage;

public interface ValidationStep {
	public ValidationMessage validate();
}
