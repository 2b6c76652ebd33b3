// Stand-in for the maker's callback library: a callback without a value.
package de.mxro.async.callbacks;

public interface SimpleCallback {
	public void onSuccess();

	public void onFailure(Throwable t);
}
