package com.quateren.aotp.lib.store;

import android.database.Cursor;

import com.quateren.aotp.lib.Account;
import com.quateren.aotp.lib.OtpUri;

final class LoadAllAccountsCommand implements DbCommand {
	
	private DbStore store;
	
	LoadAllAccountsCommand(DbStore store) {
		this.store = store;
	}

	public final Object execute() {
		Account[] accounts = null;
		
		Cursor cursor = null;
		
		try {
			cursor = store.db.query(
					"accounts", 
					DbStore.columns, 	// The columns to return
					null, 				// The WHERE clause
					null,				// The values for the WHERE clause, in order.
					null, 				// don't group the rows
					null, 				// don't filter by row groups
					null				// The sort order
					);
			
			accounts = new Account[cursor.getCount()];
			
			for (int i = 0; i < cursor.getCount(); i++) {
				cursor.moveToNext();
				
				String data = cursor.getString(cursor.getColumnIndexOrThrow(DbStore.columns[1]));
				
				accounts[i] = OtpUri.parse(data);
			}
			
		} finally {
			if (cursor != null) {
				cursor.close();		
			}
		}
		
		return accounts;
	}
	
	
}
