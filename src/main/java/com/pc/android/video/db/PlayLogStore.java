/*
 * SQLite store for PlayLog rows in a single play_log table. save inserts a row and stamps its id
 * on the log, getLogs reads rows back in insertion order, and remove deletes rows by those ids.
 * One instance per application context is shared, and its methods synchronize on it so reads and
 * writes do not interleave.
 */
package com.pc.android.video.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pc.android.video.bean.PlayLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 播放记录库：保存每次播放，上传成功后删除
 */
public class PlayLogStore extends SQLiteOpenHelper {
	private static final String TABLE = "play_log";
	private static PlayLogStore instance;

	private final Context context;

	private PlayLogStore(Context context) {
		super(context, "pingcoo_video.db", null, 1);
		this.context = context;
	}

	public static synchronized PlayLogStore getInstance(Context context) {
		Context app = context.getApplicationContext();
		// A new instance is built only when none exists or the application context differs, so
		// callers in one process share the same helper.
		if (instance == null || instance.context != app) {
			instance = new PlayLogStore(app);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The columns match PlayLog's fields. _id uses AUTOINCREMENT, so ids are not reused after
		// rows are deleted.
		db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, video_id INTEGER, user_id TEXT, network_type INTEGER,"
				+ " start_time INTEGER, play_type INTEGER, progress INTEGER, finish_time INTEGER, play_time INTEGER, status INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}

	public synchronized void save(PlayLog log) {
		ContentValues values = new ContentValues();
		values.put("video_id", log.getVideoId());
		values.put("user_id", log.getUserId());
		values.put("network_type", log.getNetworkType());
		values.put("start_time", log.getStartTime());
		values.put("play_type", log.getPlayType());
		values.put("progress", log.getProgress());
		values.put("finish_time", log.getFinishTime());
		values.put("play_time", log.getPlayTime());
		values.put("status", log.getStatus());
		// insert returns the new row id, or -1 on failure, and that value becomes the log's id.
		log.setId(getWritableDatabase().insert(TABLE, null, values));
	}

	/**
	 * 取出某种播放类型的记录；type 为负(未记录过类型)时取出全部
	 */
	public synchronized List<PlayLog> getLogs(int type) {
		// Example: type 2 selects rows with play_type = '2', while type -1 passes no selection and
		// returns every row.
		String selection = type < 0 ? null : "play_type = ?";
		String[] args = type < 0 ? null : new String[] { String.valueOf(type) };
		// Ordering by _id returns the logs oldest first.
		Cursor c = getReadableDatabase().query(TABLE, null, selection, args, null, null, "_id");
		List<PlayLog> logs = new ArrayList<PlayLog>();
		while (c.moveToNext()) {
			PlayLog log = new PlayLog();
			log.setId(c.getLong(c.getColumnIndex("_id")));
			log.setVideoId(c.getInt(c.getColumnIndex("video_id")));
			log.setUserId(c.getString(c.getColumnIndex("user_id")));
			log.setNetworkType(c.getInt(c.getColumnIndex("network_type")));
			log.setStartTime(c.getLong(c.getColumnIndex("start_time")));
			log.setPlayType(c.getInt(c.getColumnIndex("play_type")));
			log.setProgress(c.getInt(c.getColumnIndex("progress")));
			log.setFinishTime(c.getLong(c.getColumnIndex("finish_time")));
			log.setPlayTime(c.getInt(c.getColumnIndex("play_time")));
			log.setStatus(c.getInt(c.getColumnIndex("status")));
			logs.add(log);
		}
		// The cursor is closed only after every row has been copied into a PlayLog.
		c.close();
		return logs;
	}

	/**
	 * 删除已上传的记录
	 */
	public synchronized void remove(List<PlayLog> logs) {
		SQLiteDatabase db = getWritableDatabase();
		for (PlayLog log : logs) {
			// Deletes one row per log by its id. An id with no matching row deletes nothing.
			db.delete(TABLE, "_id = ?", new String[] { String.valueOf(log.getId()) });
		}
	}
}
