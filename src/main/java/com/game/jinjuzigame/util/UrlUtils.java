/*
 * Holds fixed endpoint addresses for the done-log notification, activity list and activity
 * description requests.
 */
package com.game.jinjuzigame.util;

/**
 * URL工具类
 * 
 */
public class UrlUtils {
	
	public static final String GET_DONELOG_NOTIFY_URL = "http://api.app.example/api/APP/donelog_notify.php";
	public static final String GET_ACTIVITY_LIST_URL = "http://api.app.example/api/APP/get_activity.php";
	public static final String GET_ACTIVITY_DESC_URL = "http://api.app.example/api/APP/get_activity_desc.php";
	
}
