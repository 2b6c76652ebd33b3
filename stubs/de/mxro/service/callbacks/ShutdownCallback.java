// Stand-in for the maker's service library: told when a service has stopped.
package de.mxro.service.callbacks;

import de.mxro.async.callbacks.SimpleCallback;

public interface ShutdownCallback extends SimpleCallback {
}
