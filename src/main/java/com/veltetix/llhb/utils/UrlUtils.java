/*
 * Fixed web addresses plus two mutable static strings that other code fills in.
 */
package com.veltetix.llhb.utils;

public class UrlUtils {
	/** 同步 cookie 用的地址 */
	public static final String URL_HEAD = "http://m.example/";
	/** 首页与搜索页 */
	public static final String URL_GET_HOST = "http://m.example/index.php";
	public static final String URL_GET_HOST_SEARCH = "http://m.example/search.php";
	/** 当前用户的 uid，登录后写入 */
	public static String UID = "";
	/** 用户所在的位置 */
	public static String WIFI_LOCATION = "";
}
