/*
 * Global constants and mutable counters read and written as public statics by the wifi connection
 * flow and the discovery page; nothing here synchronises access, so writers and readers on
 * different threads share plain fields.
 */
package com.veltetix.llhb.tools;

/**
 * 全局常量与 wifi 连接流程共享的计数器。
 */
public class Contants {

	/** 联网探测地址：能取到它就说明已经联网 */
	public static String validurl = "http://probe.example/validurl.html";
	/** wifi 账号、AC 登录与心跳接口 */
	public static final String URL_WIFI_ACCOUNT = "http://wifi.example/api/wifi/?v=1.2";
	/**
	 * The account and heartbeat URLs are the same string; the requests are told apart by their
	 * type field and op label.
	 */
	public static final String URL_WIFI_LOGIN = "http://portal.example/login.php";
	public static final String URL_WIFI_HEARTBEAT = "http://wifi.example/api/wifi/?v=1.2";

	/** 探测次数，由 WIFITool.isHadNet 每试一次加一 */
	public static int timeoutcount = 0;
	/**
	 * Plain ints with no use shown in this file.
	 */
	public static int timeoutcountcount = 3;
	public static int timeoutcountcount2 = 5;

	/** 各步骤的重试上限 */
	public static int Wifiservicetimeout = 5;
	/**
	 * Three separately named limits that start with the same value.
	 */
	public static int Wifiservicetimeout1 = 5;
	public static int Wifiservicetimeout5 = 5;
	/** 心跳间隔与失败后的重试间隔，毫秒 */
	public static int Wifiservicehearttime = 60000;
	/**
	 * 5000 ms is 5 seconds, against 60 seconds for a normal heartbeat.
	 */
	public static int Wifiservicehearttimeerror = 5000;

	/** 获取 wifi 账号的次数与上限 */
	public static int timegetlogin = 0;
	/**
	 * Starts at 5 as a mutable int, so any code can raise or lower it.
	 */
	public static int timegetlogincount = 5;

	/** 心跳返回的剩余时长，秒；-400 表示尚未取得 */
	public static long heartbacklongtime = -400;

	/** 用户确认的省份与设备所在的省份 */
	public static String storyprovince;
	/**
	 * Both start as null until some code assigns them.
	 */
	public static String onlineprovince;

	/** 由发现页发起连接时为 true，页面据此轮询连接状态 */
	public static boolean eduOnlineCheckRunning = false;

	/** 发现页：多少秒后显示取消，多少秒后下线超时 */
	public static int discoveryPageFragmentStatusTime = 30;
	/**
	 * Values are seconds, while the polling interval below is in milliseconds.
	 */
	public static int discoveryPageFragmentLogOutTime = 10;
	/** 发现页轮询间隔，毫秒 */
	public static int handlertimePublicHandler = 1000;

	/** JBLTools.validatePhoneNo 的返回值 */
	public static final String ChinaMobile = "中国移动";
	public static final String ChinaUnicom = "中国联通";
	public static final String ChinaTelecom = "中国电信";

	/** 签到与抽奖页面，HtmlActivity 会追加 ?uid= */
	public static final String ACTIVITY_SIGN = "http://m.api-host.example/huodong/sign.php";
	/**
	 * Both are complete page URLs with no query string.
	 */
	public static final String ACTIVITY_LUCK = "http://m.api-host.example/huodong/luck.php";
}
