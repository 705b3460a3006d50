/*
 * Keeps accounts in a SQLite table by running one DbCommand per Store call against the database
 * opened in the constructor. The commands read the package-private db and columns fields directly,
 * so close must come after the last call.
 */
package com.quateren.aotp.lib.store;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.quateren.aotp.lib.Account;

public class DbStore implements Store {
	
	/**
	 * Commands rely on this order: index 0 is the id and index 1 is the serialized account.
	 */
	static final String[] columns = { "id", "data" };
	
	SQLiteDatabase db;
	private DbHelper helper;
	
	public DbStore(Context context) {
		helper = new DbHelper(this, context);
		
		db = helper.getWritableDatabase();
	}
	
	@Override
	public void remove(String accountId) throws Exception {
		// A delete that matched no row returns 0, which is reported as an error.
		int rowsAffected = (Integer)doCall(new RemoveAccountCommand(this, accountId));
		
		if (rowsAffected == 0) {
			throw new Exception("Unable to find the specified account");
		}
	}
	
	@Override
	public Account load(String accountId) {
		return (Account)doCall(new LoadAccountCommand(this, accountId));
	}

	@Override
	public Account[] loadAll() {
		return (Account[])doCall(new LoadAllAccountsCommand(this));
	}

	@Override
	public void save(Account account) {
		doCall(new SaveAccountCommand(this, account));
	}

	public void close() {
		db.close();
		helper.close();
	}
	
	private Object doCall(DbCommand command) {
		return command.execute();
	}
	
}
