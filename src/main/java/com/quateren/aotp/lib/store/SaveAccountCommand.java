package com.quateren.aotp.lib.store;

import android.content.ContentValues;

import com.quateren.aotp.lib.Account;
import com.quateren.aotp.lib.OtpUri;

final class SaveAccountCommand implements DbCommand {

	private DbStore store;
	private Account account;
	
	SaveAccountCommand(DbStore store, Account account) {
		this.store = store;
		this.account = account;
	}
	
	public final Object execute() {

		String accountId = account.getId();
		String accountBlob = OtpUri.format(account);
		
		ContentValues values = new ContentValues(DbStore.columns.length);
		values.put(DbStore.columns[0], accountId);
		values.put(DbStore.columns[1], accountBlob);
		
		Account existingAccount = store.load(accountId);
		if (existingAccount == null) {
			// This account was not found, insert into the database.
			store.db.insert("accounts", null, values);
			
		} else {
			// Already exists, so update.
			store.db.update("accounts", values, "id=?", new String[] { accountId });
		}
		
		return null;	// Command does not return any data.
	}

}
