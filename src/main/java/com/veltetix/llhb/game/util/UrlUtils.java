package com.veltetix.llhb.game.util;

/**
 * url关联工具类
 */
public class UrlUtils {
	// 保存游戏活动日志URL
	public static final String  GET_DONELOG_NOTIFY_URL = "http://api.game-server.example/api/game/donelog_notify.php";
	// 获取活动列表URL
	public static final String  GET_ACTIVITY_LIST_URL = "http://api.game-server.example/api/game/get_activity.php";
	// 获取活动详情URL
	public static final String  GET_ACTIVITY_DESC_URL = "http://api.game-server.example/api/game/get_activity_desc.php";
	
}
