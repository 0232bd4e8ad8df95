/*
 * Stateless static helpers for dates, carrier lookup by number prefix, query-string splitting, the
 * package version, the wifi IP address and the manifest channel value.
 */
package com.veltetix.llhb.tools;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;

public class JBLTools {

	/**
	 * Three-digit prefixes compared by exact string match; only a phone number's first three
	 * characters are looked up.
	 */
	private static final String[] MOBILE = { "134", "135", "136", "137", "138", "139", "147", "150",
			"151", "152", "157", "158", "159", "178", "182", "183", "184", "187", "188" };
	private static final String[] UNICOM = { "130", "131", "132", "145", "155", "156", "176", "185", "186" };
	private static final String[] TELECOM = { "133", "153", "177", "180", "181", "189" };

	/** 今天的日期，yyyy-MM-dd */
	public static String getDate() {
		// A new formatter on each call, so concurrent callers share no formatter state.
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
	}

	/** 按号段判断运营商，返回 Contants.ChinaMobile/ChinaUnicom/ChinaTelecom，不认识时返回 null */
	public static String validatePhoneNo(String phoneNo) {
		// Only the first three characters are checked: "13812345678" gives "138", found in MOBILE,
		// so ChinaMobile; "199" is in no list, so null; length or digits after the third are not
		// checked.
		if (phoneNo == null || phoneNo.length() < 3) {
			return null;
		}
		String head = phoneNo.substring(0, 3);
		if (contains(MOBILE, head)) {
			return Contants.ChinaMobile;
		} else if (contains(UNICOM, head)) {
			return Contants.ChinaUnicom;
		} else if (contains(TELECOM, head)) {
			return Contants.ChinaTelecom;
		}
		return null;
	}

	private static boolean contains(String[] heads, String head) {
		for (String h : heads) {
			if (h.equals(head)) {
				return true;
			}
		}
		return false;
	}

	public static boolean checkMobile(String mobile) {
		// Delegates entirely to HttpTool.checkMobile.
		return HttpTool.checkMobile(mobile);
	}

	/** 把 k1=v1&k2=v2 形式的字符串拆成 Map */
	public static Map<String, String> convertString2Map(String str) {
		// Splits on & and then on the first =: "a=1&b=&=x&c&a=2" gives a=2 and b="", because "=x"
		// has its = at index 0, "c" has none, and a later duplicate key wins. Values are not
		// URL-decoded.
		Map<String, String> map = new HashMap<String, String>();
		if (str == null) {
			return map;
		}
		for (String pair : str.split("&")) {
			int i = pair.indexOf('=');
			if (i > 0) {
				map.put(pair.substring(0, i), pair.substring(i + 1));
			}
		}
		return map;
	}

	public static String getVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// Returns "" when the package lookup fails.
			return "";
		}
	}

	/** wifi 下的本机 IP */
	public static String getIpAddress(Context context) {
		WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		int ip = wifiManager.getConnectionInfo().getIpAddress();
		return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 24) & 0xFF);
	}

	/** 渠道号，取 manifest 的 meta-data CHANNEL，没有时为 "1" */
	public static String getChannel(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			// The meta-data value may be stored as a number, so String.valueOf turns it into text.
			if (info.metaData != null && info.metaData.get("CHANNEL") != null) {
				return String.valueOf(info.metaData.get("CHANNEL"));
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "1";
	}
}
