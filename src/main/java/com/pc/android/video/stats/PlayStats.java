/*
 * Process-wide holder for one set of play statistics, kept as strings in a lazily created map
 * keyed by small integers. record overwrites keys 1 to 8. isEnabledFor uses the current network
 * type as a key, and getPlayerType parses key 6. clear drops the map, so later reads see no
 * records.
 */
package com.pc.android.video.stats;

import android.content.Context;

import com.pc.android.core.util.NetworkUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 缓存一次播放相关的统计取值
 */
public class PlayStats {
	private static Map<Integer,String> values = null;
    public static boolean enabled = true;
	public static boolean debugMode = false;
	public static boolean paused = false;  
	/**
	 * key 1~5 依次保存 startPos、dr、uid、userType、wait，
	 * key 6 保存 type，key 7 保存 ts，key 8 保存当前时间戳(ms)
	 */
	public static void record(int type, int startPos, int dr, int uid, int userType, int wait, long ts) {
		if(values == null){ values = new HashMap<>();}
		values.put(1, startPos+"");
		values.put(2, dr+"");
		values.put(3, uid+"");
		values.put(4, userType+"");
		values.put(5, wait+"");
		values.put(6, type+"");
		values.put(7, ts+"");
		values.put(8, System.currentTimeMillis()+"");
	}

	public static boolean hasRecords() {
		return values != null && values.size() > 0;
	}
	
	// 查询当前网络类型对应的取值是否为 "1"
	public static boolean isEnabledFor(Context context) {
		if(values == null || values.size() == 0){ return false;}
		int type = NetworkUtils.getInstance(context).getNetworkType();
		// A network type with no entry counts as disabled.
		if(values.containsKey(type)){
			return values.get(type).equals("1");
		}else{
			return false;
		}
	}
	
	// 取出 key 6 保存的类型，没有则返回 -1
	public static int getPlayerType() {
		if(values != null){
			if(values.containsKey(6)){
				// record always writes an int here, so parsing succeeds for values it stored.
				return Integer.parseInt(values.get(6));
			}else{
				return -1;
			}
		}else{
			return -1;
		}
	}
		
	// 清除缓存的统计数据
	public static void clear() {
		if (values != null) {
			values.clear();
			values = null;
		}
	}
	
}
