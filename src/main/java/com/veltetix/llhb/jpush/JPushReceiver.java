/*
 * Handles JPush SDK broadcasts according to their action. Registration broadcasts are ignored.
 * Custom messages are rebroadcast locally, but only while MainFragActivity is in the foreground. A
 * received notification that has extra JSON is saved to tb_message unless a row with the same
 * title exists. An opened notification copies webUrl, content, title and push from that JSON into
 * the extras and starts JPushActivity. printBundle renders any bundle's keys and values as text.
 */
package com.veltetix.llhb.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.veltetix.llhb.db.DBHelper;
import com.veltetix.llhb.market.activity.MainFragActivity;
import com.veltetix.llhb.tools.JBLTools;
import com.veltetix.llhb.tools.JPushUtils;

import java.util.HashMap;
import java.util.Map;

/**
 *  极光推送
 * */
public class JPushReceiver extends BroadcastReceiver {
	public static final String TAG = "JPsuhReceiver";
	private DBHelper dbHelper;
	private Context context;
	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		// Recreated on each broadcast and stored in the field because saveMessageToDB reads it
		// from there, not from a parameter.
		dbHelper = new DBHelper(context);
		this.context = context;
		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			// registration needs no handling
		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			Log.d(TAG, "========["+ TAG + "] 接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));
			processCustomMessage(context, bundle);
		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
			Log.d(TAG, "========["+ TAG + "] 接收到推送下来的通知");
			int notificationId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
			Log.d(TAG, "========["+ TAG + "] 接收到推送下来的通知的ID: " + notificationId);
			// Only notifications that carry extra JSON are saved; others are logged and left
			// alone.
			if(bundle.containsKey(JPushInterface.EXTRA_EXTRA)){
				JSONObject root = JSON.parseObject(bundle.getString(JPushInterface.EXTRA_EXTRA));
				saveMessageToDB(root);
			}
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			Map<String, String> infoMap = new HashMap<String, String>();
			if(bundle.containsKey(JPushInterface.EXTRA_EXTRA)){
				JSONObject root = JSON.parseObject(bundle.getString(JPushInterface.EXTRA_EXTRA));
				if(root.getString("webUrl") != null) {
					infoMap.put("webUrl", root.getString("webUrl"));
					// Copying the JSON fields into the bundle makes them plain top-level extras
					// that JPushActivity can read from its intent; fields absent from the JSON are
					// not added.
					bundle.putString("webUrl", root.getString("webUrl"));
				}
				if(root.getString("content") != null) {
					infoMap.put("content", root.getString("content"));
					bundle.putString("content", root.getString("content"));
				}
				if(root.getString("title") != null) {
					infoMap.put("title", root.getString("title"));
					bundle.putString("title", root.getString("title"));
				}
				// Copied without a null check, so the push extra may be null.
				bundle.putString("push", root.getString("push"));
				infoMap.put("push", "true");
			}
			Intent i = new Intent(context, JPushActivity.class);
			i.putExtras(bundle);
			// NEW_TASK is required when starting an activity from a receiver's non-activity
			// context; CLEAR_TOP removes activities above an existing JPushActivity in that task.
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(i);
		}
	}
	
	/**
	 * 打印相关数据
	 * */
	public static String printBundle(Bundle bundle) {
		// Each key gets a type-matched getter: the notification id as an int, connection change as
		// a boolean, and everything else as a string.
		StringBuilder sb = new StringBuilder();
		for (String key : bundle.keySet()) {
			if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			}else if(key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)){
				sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
			} else {
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
			}
		}
		return sb.toString();
	}

	/**
	 * 发送消息
	 * */
	public void processCustomMessage(Context context, Bundle bundle) {
		// When MainFragActivity is not in the foreground the message is dropped, not queued.
		if (MainFragActivity.isForeground) {
			String message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
			String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
			Intent msgIntent = new Intent("com.example.jpushdemo.MESSAGE_RECEIVED_ACTION");
			msgIntent.putExtra("message", message);
			if (!JPushUtils.isEmpty(extras)) {
				try {
					JSONObject extraJson = JSON.parseObject(extras);
					// Extras are attached only if they parse as a non-empty JSON object; "{}" or
					// text that isn't JSON leaves the broadcast with only the message.
					if (null != extraJson && extraJson.size() > 0) {
						msgIntent.putExtra("extras", extras);
					}
				} catch (Exception e) {
					// extras that are not valid JSON are not forwarded
				}
			}
			context.sendBroadcast(msgIntent);
		}
	}
	
	/** 推送的数据存入数据库 */
	private void saveMessageToDB(JSONObject json){
		// Duplicates are detected by title alone, so a later message with the same title but new
		// content or URL is not stored.
		String sql_check = "SELECT * FROM tb_message WHERE title = ?";
		boolean isCollected = dbHelper.existCollectData(sql_check,new String[]{json.getString("title")});
			if(!isCollected){
				String sqlInsert = "INSERT INTO tb_message(title, content, date, webUrl ) VALUES (?,?,?,?)";
				// The date column records when this device received the notification, taken from
				// JBLTools.getDate.
				String[] bindArgs = {json.getString("title"), json.getString("content"), JBLTools.getDate(),json.getString("webUrl")};
				dbHelper.insertData(sqlInsert, bindArgs);
			}else{
				// Reached only when a row with this title already exists.
				System.err.println("消息入库失败");
		}
	}
}
