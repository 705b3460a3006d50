package com.quateren.aotp.lib.store;

import com.quateren.aotp.lib.Account;

/**
 * Storage interface for OTP Accounts.
 */
public interface Store {

	/**
	 * Loads the specified account from the Store.
	 */
	Account load(String accountId) throws Exception;

	/**
	 * Loads all accounts from the store.
	 */
	Account[] loadAll() throws Exception;
	
	/**
	 * Saves the specified account to the Store.
	 */
	void save(Account account) throws Exception;
	
	/**
	 * Removes the specified account from the Store.
	 * 
	 * @param accountId The unique ID of the account to remove from the Store.
	 */
	void remove(String accountId) throws Exception;
}
