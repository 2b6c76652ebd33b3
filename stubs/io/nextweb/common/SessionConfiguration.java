// Stand-in for the maker's engine session settings: its persisted session network and cache, either may be missing.
package io.nextweb.common;

import io.nextweb.engine.persistence.PersistenceConnection;

public class SessionConfiguration {

	private final PersistenceConnection sessionNetwork;
	private final PersistenceConnection cache;

	public SessionConfiguration(PersistenceConnection sessionNetwork, PersistenceConnection cache) {
		this.sessionNetwork = sessionNetwork;
		this.cache = cache;
	}

	public PersistenceConnection connectionToPersistedSessionNetwork() {
		return sessionNetwork;
	}

	public PersistenceConnection connectionToPersistedCache() {
		return cache;
	}
}
