/*
 * Static Android helpers that read the screen size, storage state, phone number and device
 * identifiers. Others load cached header images from folders built by MarketConstants.MkDir, read
 * this app's metadata or build a keyed hash string. Both screen-size methods share one
 * DisplayMetrics buffer, and getDeviceId combines the IMEI and MAC lookups.
 */
package com.game.jinjuzigame.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

public class MarketUtils {

	/**
	 * Both screen-size methods reuse this buffer and refill it on each call instead of allocating
	 * a new one.
	 */
	private static DisplayMetrics displayMetrics = new DisplayMetrics();

	/**
	 * gets the width of screen in pixels
	 * 
	 * @param activity
	 * @return
	 */
	public static int getScreenWidth(Activity activity) {
		activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		return displayMetrics.widthPixels;
	}

	/**
	 * 获得SD卡图片
	 * 
	 * @return
	 */
	public static Bitmap getPicBitmapHome() {
		Bitmap bt = null;
		try {
			// Resolves to SDCARD + "aqp/icon/header_home.png" and creates the folders if they are
			// absent. If the file is missing or cannot be decoded, createFromPath returns null,
			// the next call throws NullPointerException, and the catch block makes the method
			// return null.
			String imagePath = MarketConstants.MkDir("icon")
					+ "header_home" + ".png";
			BitmapDrawable bit = (BitmapDrawable) BitmapDrawable
					.createFromPath(imagePath);
			bt = bit.getBitmap();
			if (null == bt) {
				bt = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			bt = null;
		}
		return bt;
	}
	
	/**
	 * 获得SD卡图片
	 * 
	 * @return
	 */
	public static Bitmap getPicBitmap() {
		Bitmap bt = null;
		try {
			// MkDir already ends in "soft/" and another "soft/" is appended, giving SDCARD +
			// "aqp/soft/soft/header.png".
			String imagePath = MarketConstants.MkDir("soft") + "soft/" + "header" + ".png";
			BitmapDrawable bit = (BitmapDrawable) BitmapDrawable
					.createFromPath(imagePath);
			bt = bit.getBitmap();
			if (null == bt) {
				bt = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			bt = null;
		}
		return bt;
	}

	/**
	 * gets the height of screen in pixels
	 * 
	 * @param activity
	 * @return
	 */
	public static int getScreenHeight(Activity activity) {
		activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		return displayMetrics.heightPixels;
	}

	/**
	 * 检查是否存在SDCard
	 * 
	 * @return
	 */
	public static boolean checkSDCard() {
		String state = android.os.Environment.getExternalStorageState();
		// Only MEDIA_MOUNTED counts, so storage mounted read-only returns false.
		return (state.equals(android.os.Environment.MEDIA_MOUNTED));
	}

	/** 获取手机号码 */
	public static String getPhoneNumber(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getLine1Number();
	}

	/**
	 * Prefers the IMEI and falls back to the Wi-Fi MAC address only when the IMEI is null; the
	 * result is null when both are null.
	 */
	public static String getDeviceId(Context context) {
		String pid = getPhoneDeviceId(context);
		String mid = getMacAddress(context);
		if (pid == null)
			pid = mid;
		return pid;
	}

	/**
	 * 获得手机标识码（ IMEI）
	 * 
	 * @param context
	 * @return
	 */
	public static String getPhoneDeviceId(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getDeviceId();
	}

	/**获得网卡的标识码（ MAC 地址）*/
	public static String getMacAddress(Context context) {
		String macAddress = null;
		WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		// If the Wi-Fi service is missing, info is null and the method returns null instead of
		// throwing.
		WifiInfo info = null == wm ? null : wm.getConnectionInfo();
		if (null != info) {
			macAddress = info.getMacAddress();
		}
		return macAddress;
	}

	/**
	 * 获得应用信息
	 * 
	 * @param context
	 * @return
	 */
	public static ApplicationInfo getPthAppInfo(Context context) throws PackageManager.NameNotFoundException {
		return context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
	}

	/**
	 * MD5加密
	 * 
	 * @param args
	 *            参数
	 * @return
	 */
	public static String getMD5String(String args) {
		// Runs getLongToken on args, appends MD5_KEY to that token, runs getLongToken again on the
		// joined string, and Base64-encodes the final token with UTF-8.
		return Base64.encode(Md5Token.getInstance().getLongToken(Md5Token.getInstance().getLongToken(args) + MarketConstants.MD5_KEY),
				"UTF-8");
	}

}
