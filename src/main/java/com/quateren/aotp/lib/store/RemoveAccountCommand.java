/*
 * Deletes the rows whose id matches and returns their count as a boxed Integer, which
 * DbStore.remove checks for zero.
 */
package com.quateren.aotp.lib.store;

final class RemoveAccountCommand implements DbCommand {

	private DbStore store;
	private String accountId;
	
	RemoveAccountCommand(DbStore store, String accountId) {
		this.store = store;
		this.accountId = accountId;
	}
	
	public final Object execute() {
		int rowsAffected = store.db.delete("accounts", "id=?", new String[] { accountId });
		return rowsAffected;
	}

	
}
