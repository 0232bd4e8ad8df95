/*
 * Holds the market client's fixed server addresses, request type codes and download state codes,
 * along with mutable static fields for the current user and for sort, activity and action ids. The
 * one method, MkDir, makes a folder under an aqp directory on external storage and returns its
 * path with a trailing slash. MarketUtils uses that path to find cached header images, and MD5_KEY
 * is the salt in its MD5 string.
 */
package com.veltetix.llhb.game.util;

import android.os.Environment;

import com.veltetix.llhb.tools.BusinessTool;

import java.io.File;

public class MarketConstants {
	/**
	 * Android系统的sdcard存储路径
	 */
	public static final String SDCARD = Environment.getExternalStorageDirectory()+ "/";

	/**
	 * 下载服务器地址
	 */
	public static final String DOWN_SERVER_URL = "http://apps.market-server.example:8090/client/";
	public static final String DOWN_URL = "http://apps.market-server.example:8090/";
	/**
	 * 业务服务器
	 */
	 public static final String SERVER_URL = "http://apps.market-server.example:8090/server/";
	/**
	 * Appended between the two hashing rounds in MarketUtils.getMD5String, so changing it changes
	 * every signature produced there.
	 */
	public static final String MD5_KEY = "apktv";
	/**
	 * Read when the class is first loaded; BusinessTool.putUser and deleteUser set them again
	 * when the user changes.
	 */
	public static  String Uid=BusinessTool.getUser().getUid();
	public static  String mobileNo=BusinessTool.getUser().getPhoneNumber();
	public static  String sortId=null;
	public static  String activityId=null;
	public static  String action=null;
	/**
	 * 在SD卡的aqp目录下创建子目录并返回其路径
	 */
	public static final String MkDir(String dir)
	{
		// The aqp parent is created first because File.mkdir makes only one level, so the child
		// mkdir below cannot succeed while aqp is missing.
		File dirFile=new File(SDCARD+"aqp");
		if(!dirFile.exists())
		{
			dirFile.mkdir();
		}
		
		File childFile=new File(SDCARD+"aqp"+"/"+dir);
		if(!childFile.exists())
		{
			childFile.mkdir();
		}
		// The returned path is built from the same pieces and ends in a slash so callers can
		// append a file name; for example, MkDir("icon") gives SDCARD + "aqp/icon/".
		return SDCARD+"aqp"+"/"+dir+"/";
	}
	
	public static final String TYPE_DEVICE_PTH_APPID = "1";
	
	public static final String TYPE_DEVICE_SETUP_REG = "100";// 上报系统灌包用户数据
	/**
	 * Request type codes are strings, and several share values with codes declared above, such as
	 * "1".
	 */
	public static final String TYPE_LOGIN = "1";
	public static final String TYPE_REGISTER = "2";
	public static final String TYPE_NEWS_LIST = "3";
	public static final String TYPE_RESOURCES_LIST = "4";
	public static final String TYPE_RATING_LIST = "5";
	public static final String TYPE_TYPE_LIST = "6";
	public static final String TYPE_TYPE_INFO_LIST = "7";
	public static final String TYPE_SOFTWARE_INFO = "8";// 根据id查单个应用
	public static final String TYPE_SEARCH = "9";// 搜索页
	public static final String TYPE_SOFTWARE_PHOTOS = "10";// 所有应用展示图片地址
	public static final String TYPE_ERROR_ADD = "11";// 错误报告接口
	public static final String TYPE_COMMENT_ADD = "12";// 评论提交接口
	public static final String TYPE_RESOURCES_INFO_LIST = "13";// 根据资源标识获取
	public static final String TYPE_DOWNLOAD = "14";// 下载
	public static final String TYPE_COMMENT_LIST = "15";// 评论列表
	
	
	/**
	 * Download states are numbered 1 to 8 in the order declared, with the server error state last.
	 */
	public static final int DOWNLOAD_START = 1;
	public static final int DOWNLOAD_DOWNLOAD = 2;
	public static final int DOWNLOAD_SPACE = 3;
	public static final int DOWNLOAD_GO = 4;
	public static final int DOWNLOAD_CANCEL = 5;
	public static final int DOWNLOAD_ERROR = 6;
	public static final int DOWNLOAD_SUCCESS = 7;
	public static final int DOWNLOAD_ERROR_SERVER = 8;
	public static final int MAX_SIZE_PER_PAGE = 10;
	
}
