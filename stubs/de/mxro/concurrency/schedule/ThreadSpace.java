// Stand-in for the maker's concurrency library: somewhere to run operations.
package de.mxro.concurrency.schedule;

public interface ThreadSpace {
	public void run(Runnable operation);
}
