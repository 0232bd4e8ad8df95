/*
 * Gathers static helpers for screen size, cached header bitmaps, external storage state, device
 * identifiers, this app's manifest info and a salted MD5 string. The two bitmap loaders get their
 * folders from MarketConstants.MkDir, which creates the folders as a side effect, and return null
 * whenever the image can't be read. getDeviceId combines the telephony device id with the Wi-Fi
 * MAC address. getMD5String hashes twice with MarketConstants.MD5_KEY in between.
 */
package com.veltetix.llhb.game.util;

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

import com.game.jinjuzigame.util.Base64;
import com.game.jinjuzigame.util.Md5Token;

public class MarketUtils {
	/**
	 * Shared by getScreenWidth and getScreenHeight; each refills it with getMetrics just before
	 * reading, so the value returned comes from that same call.
	 */
	private static DisplayMetrics dm = new DisplayMetrics();
	
	/**
	 * Get screen width
	 * @param activity activity
	 * @return  width
	 */
	public static int getScreenWidth(Activity activity) {
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}
	
	//主页图片
	public static Bitmap getPicBitmapHome () {
		Bitmap bitmap=null;
		try {

			// Resolves to SDCARD + "aqp/icon/header_home.png".
			String picPath =MarketConstants.MkDir("icon") +"header_home"+ ".png";
			BitmapDrawable bitPic = (BitmapDrawable) BitmapDrawable.createFromPath(picPath);
			// createFromPath returns null when the file is missing or can't be decoded, so
			// getBitmap then throws and the catch returns null.
			bitmap = bitPic.getBitmap();
		} catch (Exception e) {
			e.printStackTrace();
			bitmap =null;
		}
		return bitmap;
	}
	
	//软件详细界面
	public static Bitmap getPicBitmap () {
		Bitmap bitmap=null;
		try {

			// MkDir("soft") already ends in "aqp/soft/", so this path is SDCARD +
			// "aqp/soft/soft/header.png", and MkDir creates only the outer soft folder.
			String picPath =MarketConstants.MkDir("soft") +"soft/"+"header"+ ".png";
			BitmapDrawable bitPic = (BitmapDrawable) BitmapDrawable.createFromPath(picPath);
			bitmap = bitPic.getBitmap();
		} catch (Exception e) {
			e.printStackTrace();
			bitmap =null;
		}
		return bitmap;
	}
	
	
	/**
	 * Get screen height
	 * @param activity activity
	 * @return  height
	 */
	public static int getScreenHeight(Activity activity) {
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.heightPixels;
	}

	/**
	 * 检查SD卡是否可用
	 */
	public static boolean checkSDCard() {
		// MEDIA_MOUNTED means mounted with read and write access, so a read-only or removed card
		// gives false.
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}
	public static String getPhoneNumber(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getLine1Number();
    }
	public static String getDeviceId(Context context) {
        String pid = getPhoneDeviceId(context);
        String mid = getMacAddress(context);
        // Prefers the telephony device id and falls back to the Wi-Fi MAC address; if both are
        // null the result is null.
        return (pid == null)?mid:pid;
    }
	public static String getPhoneDeviceId(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getDeviceId();
    }
	public static String getMacAddress(Context context){
		WifiManager wm=(WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		// Each step checks for null, so a missing Wi-Fi service or connection info gives null
		// instead of an exception.
		WifiInfo info=null==wm?null:wm.getConnectionInfo();
		return null==info?null:info.getMacAddress();
	}
	/**
	 * GET_META_DATA fills the metaData bundle of the result; the exception propagates to the
	 * caller if the package isn't found.
	 */
	public static ApplicationInfo getPthAppInfo(Context context) throws PackageManager.NameNotFoundException {
        return context.getPackageManager()
                .getApplicationInfo(
                        context.getPackageName(), 
                        PackageManager.GET_META_DATA);
    }
	/**
	 * 获取MD5
	 */
	public static String getMD5String(String str)
	{
		// First round: hash the input and append the key; the second round hashes that string and
		// Base64-encodes the result as UTF-8.
		String md5original=Md5Token.getInstance().getLongToken(str)+MarketConstants.MD5_KEY;
		return Base64.encode(Md5Token.getInstance().getLongToken(md5original),"UTF-8");
	}
}
