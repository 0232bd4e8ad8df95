package com.game.jinjuzigame.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBAdapter {
	private final Context _context;
	private DBHelper dbHelper;
	private SQLiteDatabase _db;

	/**
	 * Raising this version runs onUpgrade, which drops the download table and discards its rows.
	 */
	private static final String DATABASE_NAME = "hotmarket.db";
	private static final int DBVERSION = 2;

	// 下载数据表
	private static final String DOWNLOAD_SQL = "CREATE TABLE download (_id integer primary key autoincrement, softId integer, name text, _package text, version text, spath text, durl text, iurl text, status integer, pauseflag integer, dsize integer, ssize text, size text);";
	private static final String CHANNEL_SQL = " CREATE TABLE IF NOT EXISTS channel ( _id text primary key, channelName text ) ";

	private class DBHelper extends SQLiteOpenHelper {

		public DBHelper(Context context) {
			super(context, DATABASE_NAME, null, DBVERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {

			db.execSQL(DOWNLOAD_SQL);
			db.execSQL(CHANNEL_SQL);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Only download is dropped; channel is created with IF NOT EXISTS, so calling onCreate
			// again does not fail on it.
			db.execSQL("DROP TABLE IF EXISTS download");
			onCreate(db);
		}

	}

	/**
	 * Returns true only when no download row has this softId; an exception leaves count at -1, so
	 * the result is false. It reads through a connection of its own, closed afterwards; the
	 * adapter's shared database stays open.
	 */
	public synchronized boolean hasNoDownloadRecord(String softId) {
		SQLiteDatabase db = new DBHelper(_context).getReadableDatabase();

		Cursor cursor = null;
		int count = -1;
		try {
			String sql = "SELECT COUNT(*)  FROM download" + " WHERE softId=?";
			cursor = db.rawQuery(sql, new String[] { softId });
			if (cursor.moveToFirst()) {
				count = cursor.getInt(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
			if (cursor != null) {
				cursor.close();
			}
		}
		return count != 0 ? false : true;
	}

	public DBAdapter(Context c) {
		this._context = c;
		this.dbHelper = new DBHelper(_context);
		// One writable database is opened here and shared by every other method of this adapter.
		this._db = dbHelper.getWritableDatabase();
	}

	public void execSQL(String sql) {
		_db.execSQL(sql);
	}

	public void execSQL(String sql, Object[] bindArgs) {
		_db.execSQL(sql, bindArgs);
	}

	public long insert(String table, String nullColumnHack, ContentValues values) {
		return _db.insert(table, nullColumnHack, values);
	}

	public Cursor rawQuery(String sql, String[] selectionArgs) {
		return _db.rawQuery(sql, selectionArgs);
	}

	public void close() {
		_db.close();
	}

	public SQLiteDatabase getDatabase() {
		return _db;
	}
}
