/*
 * Turns download broadcasts into one notification per download id, chosen by the progress extra.
 * The values are -1 for start, 101 for install, 1000 for pause, 9999 for clear and -2 for failure;
 * any other value is shown as percent progress. The id serves as notification id, PendingIntent
 * request code and "when" value, so each download replaces its own notification. Every branch but
 * install and clear opens SoftWareInfo with softId and flagPosition.
 */
package com.game.jinjuzigame.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.RemoteViews;

import java.io.File;

import com.game.jinjuzigame.R;
import com.game.jinjuzigame.main.SoftWareInfo;

public class DownloadReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			// Missing extras default to 0, which falls into the in-progress branch showing 0%.
			int progress = intent.getIntExtra("progress", 0);
			int position = intent.getIntExtra("flagPosition", 0);
			int id = intent.getIntExtra("id", 0);
			String packageName = intent.getStringExtra("package_");
			String appName = intent.getStringExtra("appName");
			String fileName = intent.getStringExtra("fileName");

			NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

			// 开始下载
			if (progress == -1) {
				Notification notification = new Notification();
				notification.flags = Notification.FLAG_AUTO_CANCEL;
				notification.when = id;

				Intent it = new Intent();
				it.setClass(context.getApplicationContext(), SoftWareInfo.class);
				Bundle bundle = new Bundle();
				bundle.putInt("softId", id);
				it.putExtra("flagPosition", position);
				it.putExtras(bundle);
				// The request code is the id and FLAG_UPDATE_CURRENT is set, so each download
				// keeps one pending intent whose extras are refreshed.
				PendingIntent pendingIntent = PendingIntent.getActivity(context, id, it, PendingIntent.FLAG_UPDATE_CURRENT);
				notification.icon = R.drawable.notification_dlretry;

				notification.contentView = new RemoteViews(context.getPackageName(), R.layout.download);
				notification.tickerText = appName + "开始下载了";
				notification.contentIntent = pendingIntent;
				// At start the bar is indeterminate, since there is no percentage yet.
				notification.contentView.setProgressBar(R.id.progressBar, 100, progress, true);
				notification.contentView.setTextViewText(R.id.tv_name, appName);
				manager.notify(id, notification);
				// 安装
			} else if (progress == 101) {
				Uri uri = Uri.fromFile(new File(fileName));
				Notification notification = new Notification();
				notification.when = id;
				notification.icon = R.drawable.notification_download_type_icon;
				notification.flags = Notification.FLAG_AUTO_CANCEL;
				// A VIEW intent with the APK MIME type hands the downloaded file to the package
				// installer, with read permission on the URI.
				Intent it = new Intent("android.intent.action.VIEW", uri);
				it.setDataAndType(uri, "application/vnd.android.package-archive");
				it.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				PendingIntent contentIntent = PendingIntent.getActivity(context, id, it, PendingIntent.FLAG_UPDATE_CURRENT);
				notification.setLatestEventInfo(context, "点击安装", appName, contentIntent);
				manager.notify(id, notification);
				// 暂停
			} else if (progress == 1000) {
				Notification notification = new Notification();
				notification.when = id;
				notification.icon = R.drawable.notification_dlpause;
				// FLAG_NO_CLEAR keeps the paused notification from being removed by clear-all.
				notification.flags = Notification.FLAG_NO_CLEAR;

				Intent it = new Intent();
				it.setClass(context.getApplicationContext(), SoftWareInfo.class);
				Bundle bundle = new Bundle();
				bundle.putInt("softId", id);
				it.putExtra("flagPosition", position);
				it.putExtras(bundle);
				PendingIntent contentIntent = PendingIntent.getActivity(context, id, it, PendingIntent.FLAG_UPDATE_CURRENT);
				notification.contentIntent = contentIntent;
				// The msg extra is shown in parentheses after the app name.
				notification.setLatestEventInfo(context, ("暂停中,点击查看"), appName + "(" + intent.getStringExtra("msg") + ")", contentIntent);
				manager.notify(id, notification);
				// 清空
			} else if (progress == 9999) {
				manager.cancel(id);
				// 失败
			} else if (progress == -2) {
				Notification notification = new Notification();
				notification.when = id;
				notification.icon = R.drawable.notification_dlerror;
				notification.flags = Notification.FLAG_AUTO_CANCEL;
				Intent it = new Intent();
				it.setClass(context.getApplicationContext(), SoftWareInfo.class);
				// The softId goes straight onto the intent rather than through a Bundle, under the
				// same key.
				it.putExtra("softId", id);
				it.putExtra("flagPosition", position);
				PendingIntent contentIntent = PendingIntent.getActivity(context, id, it, PendingIntent.FLAG_UPDATE_CURRENT);
				notification.setLatestEventInfo(context, appName, ("下载失败,点击重试"), contentIntent);
				manager.notify(id, notification);
				// 下载中
			} else {
				Notification notification = new Notification();
				notification.flags = Notification.FLAG_AUTO_CANCEL;
				notification.when = id;
				Intent it = new Intent();
				it.setClass(context.getApplicationContext(), SoftWareInfo.class);
				Bundle bundle = new Bundle();
				bundle.putInt("softId", id);
				it.putExtra("flagPosition", position);
				it.putExtras(bundle);
				PendingIntent pendingIntent = PendingIntent.getActivity(context, id, it, PendingIntent.FLAG_UPDATE_CURRENT);
				notification.icon = R.drawable.stat_download;

				notification.contentView = new RemoteViews(context.getPackageName(), R.layout.download);
				notification.tickerText = "文件下载";
				notification.contentIntent = pendingIntent;
				// A determinate bar out of 100 with a percent label, e.g. progress 42 shows 42/100
				// and "42%".
				notification.contentView.setProgressBar(R.id.progressBar, 100, progress, false);
				notification.contentView.setTextViewText(R.id.tv_name, appName);
				notification.contentView.setTextViewText(R.id.tv_progress, String.valueOf(progress) + "%");
				manager.notify(id, notification);
			}
		} catch (Exception e) {
			// Any exception is only printed, so a bad broadcast leaves the notification unchanged.
			e.printStackTrace();
		}
	}
}
