package com.quateren.aotp.lib.store;

import android.database.Cursor;

import com.quateren.aotp.lib.Account;
import com.quateren.aotp.lib.OtpUri;

final class LoadAccountCommand implements DbCommand {

	private DbStore store;
	private String accountId;
	
	LoadAccountCommand(DbStore store, String accountId) {
		this.store = store;
		this.accountId = accountId;
	}
	
	public final Object execute() {
		Account account = null;
		
		Cursor cursor = null;
		
		try {
			cursor = store.db.query(
					"accounts", 
					DbStore.columns, 			// The columns to return
					"id=?", 					// The WHERE clause
					new String[] { accountId },	// The values for the WHERE clause, in order.
					null, 						// don't group the rows
					null, 						// don't filter by row groups
					null						// The sort order
					);
			
			if (cursor.moveToFirst()) {
				String data = cursor.getString(cursor.getColumnIndexOrThrow(DbStore.columns[1]));
				account = OtpUri.parse(data);
			}
			
		} finally {
			if (cursor != null) {
				cursor.close();		
			}
		}
		
		return account;
	}
}
