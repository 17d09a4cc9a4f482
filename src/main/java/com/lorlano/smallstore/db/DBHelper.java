/*
 * Opens the SQLite file store.db at schema version 6. SQLiteOpenHelper calls onCreate for a new
 * file and onUpgrade when the file's stored version is lower.
 */
package com.lorlano.smallstore.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {
	private static final String TAG = "DBHelper";

	public DBHelper(Context context) {
		super(context, "store.db", null, 6);
	}

	private static final String CREATE_TABLE_CONFIG = "create table if not exists config (id integer primary key,value text)";
	private static final String CREATE_TABLE_USERS = "create table if not exists users (id integer primary key,uid int, avatar text, nickname text, level int, friendship int)";
	private static final String CREATE_TABLE_ACCOUNT_LIST = "create table if not exists accoutnlist (_id integer primary key AUTOINCREMENT,uid int,account text,token text,profile text)";

	@Override
	public void onCreate(SQLiteDatabase db) {
		// All three creates share one transaction. An exception returns early, and finally then
		// ends the transaction unmarked, which rolls every create back.
		db.beginTransaction();
		try {
			db.execSQL(CREATE_TABLE_CONFIG);
			db.execSQL(CREATE_TABLE_USERS);
			db.execSQL(CREATE_TABLE_ACCOUNT_LIST);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			return;
		} finally {
			db.endTransaction();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Visits each version from old to new inclusive, but only step 3 acts. Upgrading from 2 to
		// 6 creates the account-list table, while upgrading from 4 to 6 does nothing.
		for (int j = oldVersion; j <= newVersion; j++)
			switch (j) {
			case 3:
				db.execSQL(CREATE_TABLE_ACCOUNT_LIST);
				break;
			}
	}

}
