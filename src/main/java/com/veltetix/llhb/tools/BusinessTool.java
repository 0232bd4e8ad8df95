/*
 * Keeps the current user and named key-value sets in SharedPreferences and sends the wifi account,
 * login and heartbeat requests. init must be called with a context before any static method,
 * because they all read the stored context. Each request method builds a list of form fields and
 * hands it to request. request runs HttpTool.sendRequest on a new thread and posts the outcome to
 * the main looper as fail, error or complete. putUser and deleteUser also update the
 * MarketConstants uid and phone fields, keeping them in step with the stored user.
 */
package com.veltetix.llhb.tools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.game.jinjuzigame.util.ErrorInfo;
import com.veltetix.llhb.bean.WifiInfo;
import com.veltetix.llhb.game.util.MarketConstants;
import com.veltetix.llhb.market.activity.me.KeyValueCollection;
import com.veltetix.llhb.model.UserInfo;

/**
 * 本地：当前用户与键值偏好；网络：wifi 账号、AC 登录与心跳（后台线程请求，主线程回调）。
 */
public class BusinessTool {
	private static final String USER_PREF = "com.veltetix.llhb.user";
	/**
	 * Application context set by init; static methods that read preferences or resources throw
	 * NullPointerException if init has not run.
	 */
	private static Context context;
	private static BusinessTool instance;
	/**
	 * Bound to the main looper, so every BusinessCallback method runs on the main thread whatever
	 * thread started the request.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public static void init(Context appContext) {
		context = appContext.getApplicationContext();
		// Dropping the instance makes the next getInstance build a new one after
		// re-initialisation.
		instance = null;
	}

	public static synchronized BusinessTool getInstance() {
		if (instance == null) {
			instance = new BusinessTool();
		}
		return instance;
	}

	/** 当前用户，从不为 null；未登录时 uid 为 null */
	public static UserInfo getUser() {
		// A new object is built from preferences on every call, so changes to it are not stored
		// until putUser is called.
		UserInfo user = new UserInfo();
		SharedPreferences sp = context.getSharedPreferences(USER_PREF, Context.MODE_PRIVATE);
		user.setUid(sp.getString("uid", null));
		user.setPhoneNumber(sp.getString("phone", null));
		user.setUsername(sp.getString("username", null));
		user.setExperience(sp.getString("experience", null));
		user.setSex(sp.getString("sex", null));
		user.setSchool(sp.getString("school", null));
		user.setGold(sp.getString("gold", null));
		user.setAge(sp.getInt("age", 0));
		return user;
	}

	public static void putUser(UserInfo user) {
		// Passing null logs the user out the same way deleteUser does.
		if (user == null) {
			deleteUser();
			return;
		}
		// commit writes synchronously, so a getUser right after sees the new values; a null field
		// is written as a null string.
		context.getSharedPreferences(USER_PREF, Context.MODE_PRIVATE).edit()
				.putString("uid", user.getUid())
				.putString("phone", user.getPhoneNumber())
				.putString("username", user.getUsername())
				.putString("experience", user.getExperience())
				.putString("sex", user.getSex())
				.putString("school", user.getSchool())
				.putString("gold", user.getGold())
				.putInt("age", user.getAge()).commit();
		MarketConstants.Uid = user.getUid();
		MarketConstants.mobileNo = user.getPhoneNumber();
	}

	public static void deleteUser() {
		// Clears the whole user preferences file, not only uid.
		context.getSharedPreferences(USER_PREF, Context.MODE_PRIVATE).edit().clear().commit();
		MarketConstants.Uid = null;
		MarketConstants.mobileNo = null;
	}

	public static String getDeviceID(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/** 按键读取偏好 pref，每个键一条，没有保存过的值为 null */
	public static List<KeyValueCollection> getKV(String pref, List<KeyValueCollection> keys) {
		// Returns one entry per requested key, in the same order; the caller's entries are not
		// changed, and absent keys give a null value.
		SharedPreferences sp = context.getSharedPreferences(pref, Context.MODE_PRIVATE);
		List<KeyValueCollection> result = new ArrayList<KeyValueCollection>();
		for (KeyValueCollection kv : keys) {
			result.add(new KeyValueCollection(kv.getKey(), sp.getString(kv.getKey(), null)));
		}
		return result;
	}

	public static void putKV(String pref, List<KeyValueCollection> values) {
		SharedPreferences.Editor editor = context.getSharedPreferences(pref, Context.MODE_PRIVATE).edit();
		for (KeyValueCollection kv : values) {
			editor.putString(kv.getKey(), kv.getValue());
		}
		// All keys are written in one commit, so a reader sees either none or all of this batch.
		editor.commit();
	}

	public static int dipTopx(Context context, int dip) {
		// Adds 0.5 before truncating to round to the nearest pixel: 3 dip at density 1.5 gives
		// 4.5, plus 0.5 is 5.0, so 5.
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** 屏幕高度，像素 */
	public static int getHeight() {
		// Reads the application context's display metrics.
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/** 向服务器领取 wifi 账号 */
	public void getWifiAccount(BusinessCallback callback, String mobile, long stime, WifiInfo wifiInfo) {
		List<KeyValueCollection> list = new ArrayList<KeyValueCollection>();
		list.add(new KeyValueCollection("mobile", mobile));
		// The uid comes from preferences and may be null; request turns null values into empty
		// strings before sending.
		list.add(new KeyValueCollection("uid", getUser().getUid()));
		list.add(new KeyValueCollection("type", "get_wifiaccount"));
		if (wifiInfo != null) {
			list.add(new KeyValueCollection("wifiid", wifiInfo.getWifi_id()));
		}
		// mobile and the op label "wifi" go to HttpTool.sendRequest next to the field list.
		request(callback, Contants.URL_WIFI_ACCOUNT, list, mobile, "wifi");
	}

	/** 向 AC 发送登录 */
	public void getLogin(BusinessCallback callback, Context context) {
		UserInfo user = getUser();
		List<KeyValueCollection> list = new ArrayList<KeyValueCollection>();
		list.add(new KeyValueCollection("mobile", user.getPhoneNumber()));
		list.add(new KeyValueCollection("uid", user.getUid()));
		// The device id under cid is Settings.Secure.ANDROID_ID.
		list.add(new KeyValueCollection("cid", getDeviceID(context)));
		request(callback, Contants.URL_WIFI_LOGIN, list, user.getPhoneNumber(), "login");
	}

	/** 心跳，type 为 heartbeat 或 stop；longtime 为距上次心跳的秒数 */
	public void sendHeartBeatSync(BusinessCallback callback, String type, String wifi_id, String uid,
			String mobile, long stime, long longtime, WifiInfo wifiInfo) {
		List<KeyValueCollection> list = new ArrayList<KeyValueCollection>();
		list.add(new KeyValueCollection("type", type));
		list.add(new KeyValueCollection("wifiid", wifi_id));
		list.add(new KeyValueCollection("uid", uid));
		list.add(new KeyValueCollection("mobile", mobile));
		list.add(new KeyValueCollection("longtime", String.valueOf(longtime)));
		if (wifiInfo != null) {
			// logonsessid is added only when wifiInfo is present.
			list.add(new KeyValueCollection("logonsessid", wifiInfo.getLogonsessid()));
		}
		request(callback, Contants.URL_WIFI_HEARTBEAT, list, mobile, "heartbeat");
	}

	/**
	 * Starts a new thread for every call, with no queue or limit. A null response goes to fail. A
	 * response that is not a JSON object goes to error. Anything else goes to complete, with the
	 * raw text under "data".
	 */
	private void request(final BusinessCallback callback, final String url,
			final List<KeyValueCollection> list, final String mobile, final String op) {
		new Thread() {
			public void run() {
				for (KeyValueCollection kv : list) {
					// Fills nulls with "" in place on the caller's entries, so sendRequest never
					// sees a null value.
					if (kv.getValue() == null) {
						kv.setValue("");
					}
				}
				final String response = HttpTool.sendRequest(url, list, mobile, op);
				mainHandler.post(new Runnable() {
					public void run() {
						if (response == null) {
							callback.fail(new ErrorInfo("请求失败"));
							return;
						}
						try {
							// Parsed only to validate and then discarded: "[1]" or "ok" fail here
							// and go to error, while "{}" passes.
							new JSONObject(response);
						} catch (Exception e) {
							callback.error(new ErrorInfo(e));
							return;
						}
						Bundle values = new Bundle();
						values.putString("data", response);
						callback.complete(values);
					}
				});
			}
		}.start();
	}
}
