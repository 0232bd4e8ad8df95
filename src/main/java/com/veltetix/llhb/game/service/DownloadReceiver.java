/*
 * Turns broadcast intents that describe a download's state into status-bar notifications.
 * onReceive reads the extras once, then branches on the "progress" integer: -1 for start, 101 for
 * finished, 1000 for paused, 9999 for removal and -2 for failure. Any other value is drawn as a
 * percentage. Every branch posts or cancels under the same "id" value, so each broadcast for a
 * download replaces that download's previous notification instead of adding another. Exceptions
 * are caught and printed, so a bad broadcast drops only that one update.
 */
package com.veltetix.llhb.game.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.RemoteViews;

import com.veltetix.llhb.R;
import com.veltetix.llhb.game.main.SoftWareInfo;

import java.io.File;

public class DownloadReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		try{
			// Missing int extras default to 0, so a broadcast without "progress" falls through to
			// the final branch and shows a 0% bar.
			int progress=intent.getIntExtra("progress", 0);
			int mPosition=intent.getIntExtra("flagPosition", 0);//标记位置
	        // sId is both the notification id and the PendingIntent request code. Distinct request
	        // codes keep each download's PendingIntent separate; otherwise FLAG_UPDATE_CURRENT
	        // would overwrite one download's extras with another's.
	        int sId=intent.getIntExtra("id", 0);
	        String name=intent.getStringExtra("appName");
	        String pathName=intent.getStringExtra("fileName");
	        NotificationManager mNotificationManager = (NotificationManager) context.
	        		getSystemService(Context.NOTIFICATION_SERVICE);
	        if(progress==-1){//开始下载
	         	Notification notification = new Notification();
	   		     notification.flags = Notification.FLAG_AUTO_CANCEL;
	   			 notification.when = sId;
	   			/** -----直接点击通知，执行Intent跳转------- **/
	   			Intent notificationIntent = new Intent();
	   			notificationIntent.setClass(context.getApplicationContext(),
	   							SoftWareInfo.class);
	 			Bundle bd = new Bundle();
				bd.putInt("softId", sId);
				// The tap intent carries the download's id and list position to SoftWareInfo
				// through its extras.
				notificationIntent.putExtra("flagPosition", mPosition);
				notificationIntent.putExtras(bd);
	   			// 给PendingIntent指定了一个Activity，当此notification被触发后，此Activity将被启动起来
	   			PendingIntent pendingIntent = PendingIntent.getActivity(context, sId,
	   							notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

	   			// give the view's image
	   			notification.icon = R.drawable.notification_dlretry;
	   			// give the view's layout
	   			notification.contentView = new RemoteViews(context.getPackageName(),
	   						R.layout.download);
	   			// give ticker text
	   			notification.tickerText = name+"开始下载了";
	   			// click action
	   			notification.contentIntent = pendingIntent;
	   			// The bar is indeterminate because a starting download has no percentage yet, and
	   			// the -1 passed as progress is not shown.
	   			notification.contentView.setProgressBar(R.id.progressBar, 100,
	   							progress, true);
	   			notification.contentView.setTextViewText(R.id.tv_name, name);
	   			// 正式通告出去
	   			mNotificationManager.notify(sId, notification);
	        }
	        
	        else if(progress==101){//下载完成状态
	        	// If the "fileName" extra is absent, new File(null) throws a NullPointerException,
	        	// which the catch below swallows, so no completion notification appears.
	        	Uri uri=Uri.fromFile(new File(pathName));
	    		Notification noti = new Notification();
	    		noti.when = sId;
	    		noti.icon = R.drawable.notification_download_type_icon;
	    		noti.flags = Notification.FLAG_AUTO_CANCEL;
	    		Intent intent2 = new Intent(Intent.ACTION_VIEW, uri);
	    		// This replaces the data set by the constructor with the same uri plus the APK
	    		// MIME type, so tapping the notification hands the file to the package installer.
	    		intent2.setDataAndType(uri, "application/vnd.android.package-archive");
	    		intent2.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
	    		PendingIntent pendingIntent = PendingIntent.getActivity(context, sId,
	    				intent2, PendingIntent.FLAG_UPDATE_CURRENT);
	    		noti.setLatestEventInfo(context, "点击安装", name, pendingIntent);
	    		mNotificationManager.notify(sId, noti);
	        }
	        
	        else if(progress==1000){//下载暂停
	        	Notification noti = new Notification();
	        	noti.when = sId;
	        	noti.icon = R.drawable.notification_dlpause;
	        	// FLAG_NO_CLEAR keeps the paused notification from being cleared with the rest.
	        	// The other states use FLAG_AUTO_CANCEL, which dismisses them when tapped.
	        	noti.flags = Notification.FLAG_NO_CLEAR;
	    		/** -----直接点击通知，执行Intent跳转------- **/
				Intent notifyIntent = new Intent();
				notifyIntent.setClass(context.getApplicationContext(),
							SoftWareInfo.class);
				 Bundle bundle = new Bundle();
			 	  bundle.putInt("softId", sId);
			 	 notifyIntent.putExtra("flagPosition", mPosition);
				 notifyIntent.putExtras(bundle);
				PendingIntent pending = PendingIntent.getActivity(context,
	   						sId, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	    		noti.contentIntent=pending;
	    		// The "msg" extra is appended in parentheses. If it is absent, the text reads like
	    		// "Game(null)".
	    		noti.setLatestEventInfo(context, "暂停中,点击查看",name+"("+intent.getStringExtra("msg")+")", pending);
	    		mNotificationManager.notify(sId, noti);
	        }
	        
	        else if(progress==9999){//删除通知
	        	// This removes whatever notification this id currently shows, whichever state
	        	// posted it.
	        	mNotificationManager.cancel(sId);
	        }
	        else if(progress==-2){//下载失败
	        	Notification noti = new Notification();
	        	noti.when = sId;
	        	noti.icon = R.drawable.notification_dlerror;
	        	noti.flags = Notification.FLAG_AUTO_CANCEL;
	        	Intent notifyIntent = new Intent();
				notifyIntent.setClass(context.getApplicationContext(),
							SoftWareInfo.class);
				// softId is put directly on the intent here rather than through a Bundle; both
				// routes land in the same extras under the same key.
				notifyIntent.putExtra("softId", sId);
				notifyIntent.putExtra("flagPosition", mPosition);
				PendingIntent pending = PendingIntent.getActivity(context,
	   						sId, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	    		noti.setLatestEventInfo(context, name, "下载失败,点击重试", pending);
	    		mNotificationManager.notify(sId, noti);
	        }
	        else{//更新进度
	        	  	Notification notification = new Notification();
		   		     notification.flags = Notification.FLAG_AUTO_CANCEL;
		   			 notification.when = sId;
		   			/** -----直接点击通知，执行Intent跳转------- **/
		   			Intent notificationIntent = new Intent();
		   			notificationIntent.setClass(context.getApplicationContext(),
		   							SoftWareInfo.class);
		 			Bundle bd = new Bundle();
					bd.putInt("softId", sId);
					notificationIntent.putExtra("flagPosition", mPosition);
					notificationIntent.putExtras(bd);
		   			// 给PendingIntent指定了一个Activity，当此notification被触发后，此Activity将被启动起来
		   			PendingIntent pendingIntent = PendingIntent.getActivity(context, sId,
		   							notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		   			// give the view's image
		   			notification.icon = R.drawable.stat_download;
		   			// give the view's layout
		   			notification.contentView = new RemoteViews(context.getPackageName(),
		   						R.layout.download);
		   			// give ticker text
		   			notification.tickerText = "文件下载";
		   			// click action
		   			notification.contentIntent = pendingIntent;
		   			// The bar is determinate with a maximum of 100. For example, progress 45 fills
		   			// 45% of the bar and tv_progress reads "45%". Unrecognised values above 100
		   			// are passed through unchanged.
		   			notification.contentView.setProgressBar(R.id.progressBar, 100,
		   							progress, false);
		   			notification.contentView.setTextViewText(R.id.tv_name, name);
		   		    notification.contentView.setTextViewText(R.id.tv_progress, progress+"%");
		   			// 正式通告出去
		   			mNotificationManager.notify(sId, notification);
	        }
		}catch(Exception e){
			// Failures are only logged, and the receiver returns normally.
			e.printStackTrace();
		}
	}
}
