/*
 * Opens the local SQLite database and runs raw SQL against it. onCreate builds both tables only
 * when the database is first created. onUpgrade does nothing, so raising VERSION would leave
 * existing tables as they are. existCollectData reports whether a query returns any row.
 * insertData runs a write statement with bound arguments.
 */
package com.veltetix.llhb.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 推送消息库，表 tb_message；浏览记录，表 tb_history。
 */
public class DBHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "llhb.db";
	private static final int VERSION = 1;

	public DBHelper(Context context) {
		super(context, DB_NAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS tb_message (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " title TEXT, content TEXT, date TEXT, webUrl TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS tb_history (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " title TEXT, url TEXT, date TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public boolean existCollectData(String sql, String[] args) {
		Cursor cursor = getReadableDatabase().rawQuery(sql, args);
		try {
			// moveToFirst is true exactly when the result has at least one row; the finally closes
			// the cursor whether that returns or throws.
			return cursor.moveToFirst();
		} finally {
			cursor.close();
		}
	}

	public void insertData(String sql, String[] args) {
		getWritableDatabase().execSQL(sql, args);
	}
}
