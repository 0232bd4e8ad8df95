/*
 * Holds the program's shared settings: server addresses, request type codes, page size, download
 * status codes and the external-storage root. It also holds mutable static fields that any class
 * can read or set. MkDir builds per-category folders under that root, and the image helpers in
 * MarketUtils call it before they read a file.
 */
package com.game.jinjuzigame.util;

import android.os.Environment;

import java.io.File;

public class MarketConstants {
	public static final String MD5_KEY = "YOUR_MD5_KEY";
	
	
	public static final String SERVER_URL = "http://apps.market.example:8090/server/";
	
	public static final String DOWN_SERVER_URL = "http://apps.market.example:8090/client/";//下载地址
	
	public static final String DOWN_URL = "http://apps.market.example:8090/";

	public static final int MAX_SIZE_PER_PAGE = 10;
	
	/** 调用上传设备信息接口 */
	public static final String TYPE_DEVICE_PTH_APPID = "1";
	
	/** 调用设备保存命令 */
	public static final String TYPE_DEVICE_SETUP_REG = "100";
	
	/**
	 * TYPE_DEVICE_PTH_APPID and TYPE_LOGIN both hold "1", so the value alone cannot tell them
	 * apart.
	 */
	public static final String TYPE_LOGIN = "1";
	
	public static final String TYPE_REGISTER = "2";
	
	public static final String TYPE_NEWS_LIST = "3";
	
	public static final String TYPE_RESOURCES_LIST = "4";
	
	public static final String TYPE_RATING_LIST = "5";

	public static final String TYPE_TYPE_LIST = "6";

	public static final String TYPE_TYPE_INFO_LIST = "7";

	public static final String TYPE_SOFTWARE_INFO = "8";

	public static final String TYPE_SEARCH = "9";

	public static final String TYPE_SOFTWARE_PHOTOS = "10";
	
	public static final String TYPE_ERROR_ADD = "11";
	/** 评论 */
	public static final String TYPE_COMMENT_ADD = "12";

	public static final String TYPE_RESOURCES_INFO_LIST = "13";

	public static final String TYPE_DOWNLOAD = "14";

	public static final String TYPE_COMMENT_LIST = "15";
	
	/**
	 * Evaluated once when the class loads, and ends with a slash so MkDir can append names
	 * directly.
	 */
	public final static String SDCARD = Environment.getExternalStorageDirectory()
	+ "/";

	/**
	 * These unsynchronized statics act as process-wide state and stay null until some caller
	 * assigns them.
	 */
	public static String Uid = null;

	public static String mobileNo = null;

	public static String sortId = null;

	public static String activityId = null;

	public static String action = null;
	
	/**
	 * Creates SDCARD/aqp first and then SDCARD/aqp/dirName, because mkdir does not create missing
	 * parents; the result of each mkdir is ignored. For example, MkDir("icon") returns SDCARD +
	 * "aqp/icon/".
	 */
	public static final String MkDir(String dirName) {
		File file = new File(MarketConstants.SDCARD + "aqp");
		if (!file.exists()) {
			file.mkdir();
		}
		file = new File(MarketConstants.SDCARD + "aqp" + "/" + dirName);
		if (!file.exists()) {
			file.mkdir();
		}
		return MarketConstants.SDCARD + "aqp" + "/" + dirName + "/";
	}
	
	//下载状态
	public final static int DOWNLOAD_START = 1;
	/**
	 * The download status codes run from 1 to 8 with no gaps.
	 */
	public final static int DOWNLOAD_DOWNLOAD = 2;
	public final static int DOWNLOAD_SPACE = 3;
	public final static int DOWNLOAD_GO = 4;
	public final static int DOWNLOAD_CANCEL = 5;
	public final static int DOWNLOAD_ERROR = 6;
	public final static int DOWNLOAD_SUCCESS = 7;
	public final static int DOWNLOAD_ERROR_SERVER = 8;
}
