/*
 * Keeps accounts in a Hashtable keyed by account id. Saving an id that is already present replaces
 * the earlier account, and nothing outlives this object.
 */
package com.quateren.aotp.lib.store;

import com.quateren.aotp.lib.Account;
import com.quateren.aotp.lib.OTPException;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Very simple in-memory implementation of the Account Store interface.  This Store does not
 * implement any device locking.
 */
public class MemoryStore implements Store {

	private Hashtable accounts = new Hashtable();
	
	@Override
	public Account[] loadAll() {
		Account[] accountList = new Account[accounts.size()];
		
		int i = 0;
		// The order follows the Hashtable's enumeration, not the order of saving.
		for (Enumeration e = accounts.elements(); e.hasMoreElements(); ) {
			accountList[i++] = (Account)e.nextElement();
		}
		
		return accountList;
	}

	@Override
	public Account load(String accountId) {
		return (Account)accounts.get(accountId);
	}

	@Override
	public void save(Account account) throws OTPException {
		String id = account.getId();
		
		accounts.put(id, account);
	}

	@Override
	public void remove(String accountId) throws OTPException {
		// Removing an unknown id does nothing, whereas DbStore throws.
		accounts.remove(accountId);
	}

}
