// Stand-in for the maker's concurrency library: told when a scheduled task has stopped.
package de.mxro.concurrency.schedule;

public interface ShutdownCallback {
	public void onShutdownComplete();
}
