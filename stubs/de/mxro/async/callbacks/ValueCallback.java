// Stand-in for the maker's callback library: a callback with a value.
package de.mxro.async.callbacks;

public interface ValueCallback<V> {
	public void onSuccess(V value);

	public void onFailure(Throwable t);
}
