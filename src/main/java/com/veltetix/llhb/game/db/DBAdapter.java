/*
 * Opens the SQLite file game.db at schema version 2, creating or upgrading the download and
 * channel tables when the first connection is opened. execSQL, insert and rawQuery pass straight
 * through to the one handle, so after close() those calls fail.
 */
package com.veltetix.llhb.game.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Wraps one writable database opened in the constructor; every method below but
 * hasNoDownloadRecord, which reads through a connection of its own, goes through that same handle.
 */
public class DBAdapter {

	private static final String DATABASE_NAME = "game.db";
	/**
	 * Raising this number makes onUpgrade run on existing installs, which erases every stored
	 * download row.
	 */
	private static final int DBVERSION = 2;
	private static final String DOWNLOAD_SQL = "CREATE TABLE download (_id integer primary key autoincrement, softId integer, name text, _package text, version text, spath text, durl text, iurl text, status integer, pauseflag integer, dsize integer, ssize text, size text);";
	/**
	 * IF NOT EXISTS is needed because onUpgrade calls onCreate while channel still exists; without
	 * it the upgrade would throw.
	 */
	private static final String CHANNEL_SQL = " CREATE TABLE IF NOT EXISTS channel ( _id text primary key, channelName text ) ";

	private SQLiteDatabase _db;
	private final Context _context;
	private DBHelper dbHelper;
	
	// Returns true when no download row exists for the given softId; the shared database stays open.
	public synchronized boolean hasNoDownloadRecord(String softId) {
		// A separate helper is opened and closed here, so the shared handle stays usable after
		// this method returns.
		SQLiteDatabase dbs = new DBHelper(_context).getReadableDatabase();
		boolean has = true;
		// -1 marks "not counted": if the query throws or returns no row, count stays -1.
		int count = -1;
		Cursor cursor = null;
		try {
			String sql = "SELECT COUNT(*)  FROM download WHERE softId=?";
			cursor = dbs.rawQuery(sql, new String[] { softId });
			if (cursor.moveToFirst()) {
				count = cursor.getInt(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(dbs!=null){dbs.close();}
			if(cursor != null){cursor.close();}
		}
		// Only a count of exactly 0 yields true; for example a count of 3 or the leftover -1 both
		// return false.
		if (count != 0) {
			return false;
		}
		return has;
	}
	
	public DBAdapter(Context context) {
		_context = context;
		dbHelper = new DBHelper(_context);
		// Opening the writable database here is what runs onCreate or onUpgrade, so the tables
		// exist before any method is called.
		_db = dbHelper.getWritableDatabase();
	}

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
			// Only download is dropped; channel rows survive an upgrade.
			db.execSQL("DROP TABLE IF EXISTS download");
			onCreate(db);
		}

	}

	public void execSQL(String sql) {
		_db.execSQL(sql);
	}

	public void execSQL(String sql, Object[] objs) {
		_db.execSQL(sql, objs);
	}

	public long insert(String table, String nullColumnHack,
			ContentValues values) {
		return _db.insert(table, nullColumnHack, values);
	}

	/**
	 * The returned cursor belongs to the caller, who must close it.
	 */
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
