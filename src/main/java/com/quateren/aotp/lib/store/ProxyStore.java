/*
 * Store whose four methods all throw a new RuntimeException with the same message. Any use
 * therefore fails at the call instead of returning empty data.
 */
package com.quateren.aotp.lib.store;

import com.quateren.aotp.lib.Account;

public final class ProxyStore implements Store {

	private static String message = "ProxyStore: Unsupported method";
	
	public final void remove(String accountId) {
		throw unsupported();
	}

	public final Account load(String accountId) {
		throw unsupported();
	}

	public final Account[] loadAll() {
		throw unsupported();
	}

	public final void save(Account account) {
		throw unsupported();
	}

	private static RuntimeException unsupported() {
		return new RuntimeException(message);
	}
}
