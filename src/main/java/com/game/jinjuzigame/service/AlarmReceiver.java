/*
 * Takes the package name from the broadcast's data string and looks up its softId in the download
 * table. It cancels the notification posted under that id, then deletes the package's download
 * rows. Errors are only printed.
 */
package com.game.jinjuzigame.service;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.game.jinjuzigame.db.DBAdapter;

public class AlarmReceiver extends BroadcastReceiver {
	private DBAdapter dbAdapter;

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			dbAdapter = new DBAdapter(context);
			NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			// 获取包名
			String packageName = intent.getDataString().substring(intent.getDataString().indexOf(':') + 1);
			// 通过PackageName获取SoftID
			String sql = "select softId from download where _package=?";
			Cursor cursor = dbAdapter.rawQuery(sql, new String[] { packageName });
			if (cursor.moveToFirst()) {
				int softId = cursor.getInt(0);
				cursor.close();
				// 取消通知
				manager.cancel(softId);
			}
			// 删除下载
			sql = "delete from download where _package=?";
			// The delete runs whether or not a row was found.
			dbAdapter.execSQL(sql, new Object[] { packageName });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
