package com.quateren.aotp.lib.store;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * SQLiteOpenHelper used to manage the creation of the underlying accounts table
 * used by DbStore.
 */
final class DbHelper extends SQLiteOpenHelper {

	public DbHelper(DbStore store, Context context) {
		super(context, "QuaterenOTP", null, 5);
	}
	
	/* (non-Javadoc)
	 * @see android.database.sqlite.SQLiteOpenHelper#onCreate(android.database.sqlite.SQLiteDatabase)
	 */
	public final void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE accounts (id TEXT UNIQUE, data TEXT)");
	}

	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("CREATE TABLE IF NOT EXISTS accounts (id TEXT UNIQUE, data TEXT)");	// Keep the stored accounts.
	}
}
