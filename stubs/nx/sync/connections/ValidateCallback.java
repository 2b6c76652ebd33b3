// Stand-in for the maker's sync engine: told when a connection call succeeded.
package nx.sync.connections;

import de.mxro.async.callbacks.SimpleCallback;

public interface ValidateCallback extends SimpleCallback {
}
