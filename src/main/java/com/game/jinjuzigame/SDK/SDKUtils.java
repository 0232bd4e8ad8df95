/*
 * Static helpers that read screen size, storage state, and telephony and Wi-Fi identifiers, and
 * that build a signed token from a timestamp. SDKCommunication uses the device id, the operator
 * label and the app info from here.
 */
package com.game.jinjuzigame.SDK;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.game.jinjuzigame.util.Base64;
import com.game.jinjuzigame.util.Md5Token;

public class SDKUtils {
	/**
	 * One shared instance. Each screen-size call overwrites it before reading its field.
	 */
	private static DisplayMetrics displayMetrics = new DisplayMetrics();
	
	public static int getScreenWidth(Activity activity){
		activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		return displayMetrics.widthPixels;
	}

	public static int getScreenHeight(Activity activity){
		activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		return displayMetrics.heightPixels;
	}
	
	public static boolean checkSDCard() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
	
	public static String getPhoneNumber(Context context){
		TelephonyManager telManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		return telManager.getLine1Number();
	}

	public static String getOperatorName(Context context){
		String operator;
		TelephonyManager telManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		String imsi = telManager.getSubscriberId();
		// The label is chosen from the leading digits of the subscriber id. Any unlisted prefix
		// gives OP_OT, and a null subscriber id gives NO_OP.
		if(null != imsi){
			if(imsi.startsWith("46000") || imsi.startsWith("46002"))
				 operator = "OP_YD";
	        else if(imsi.startsWith("46001"))
	        	 operator = "OP_LT";
	        else if(imsi.startsWith("46003")){
	        	 operator = "OP_DX";
	        }
			else{
				operator = "OP_OT";
			}
		}
		else{
			operator = "NO_OP";
		}
		return operator;
	}

	public static String getDeviceId(Context context){
		String device = getPhoneDeviceId(context);
		String mac = getMacAddress(context);
		// The telephony device id wins. The Wi-Fi MAC is looked up anyway but used only when that
		// id is null, so if both are null the result is null.
		return device != null ? device : mac;
	}
	
	public static String getPhoneDeviceId(Context context){
		TelephonyManager telManager =(TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return telManager.getDeviceId();
	}
	
	public static String getMacAddress(Context context){
		String addr = null;
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		// A null manager or null connection info yields null instead of throwing.
		WifiInfo wifiInfo = wifiManager == null ? null : wifiManager.getConnectionInfo();
		addr = wifiInfo == null ? null : wifiInfo.getMacAddress();
		return addr;
	}

	public static ApplicationInfo getPthAppInfo(Context context) throws PackageManager.NameNotFoundException {
		// GET_META_DATA is needed so that metaData is filled in for callers that read PTH_APP_ID.
		return context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
	}
	
	public static String getMD5String(String timestamp){
		// The timestamp goes through getLongToken and SDK_MD5_KEY is appended. That string goes
		// through getLongToken again, and the result is Base64-encoded as UTF-8.
		return Base64.encode(Md5Token.getInstance().getLongToken(Md5Token.getInstance().getLongToken(timestamp)+ SDKConstants.SDK_MD5_KEY),"UTF-8");
	}
}
