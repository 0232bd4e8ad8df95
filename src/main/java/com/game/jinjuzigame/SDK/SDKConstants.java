/*
 * Holds the server address, the signing key, the external storage folder, and the event type codes
 * that SDKCommunication sends as the "type" parameter.
 */
package com.game.jinjuzigame.SDK;

import android.os.Environment;

public class SDKConstants {

	public static final String SDK_SERVER_URL = "http://apps.market.example:8090/server/market";
	
	public static final String SDK_MD5_KEY = "YOUR_MD5_KEY";
	
	/**
	 * Resolved once, when the class loads, from the external storage directory.
	 */
	public static final String SDCARD = Environment.getExternalStorageDirectory() + "/.592ppc/";
	
	public static final String TYPE_APP_SETUP_REG = "101";
	public static final String TYPE_APP_START_REG = "102";
	public static final String TYPE_APP_USER_REG = "103";
	
	public static final String TYPE_PTH_APPID = "1";
}
