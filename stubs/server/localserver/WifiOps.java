package localserver;

import com.alibaba.fastjson.JSONObject;

/**
 * The campus (CMCC-EDU) Wi-Fi part of the backend. The portal (AC) login admits a known user;
 * the account op (op "wifi") grants a known user his Wi-Fi time and opens a session; the
 * heartbeat op counts that time down by the seconds the app reports since its last beat, and
 * "stop", or the time running out, ends the session. Everything lives in the user's record:
 * "times" (seconds left) and "logonsessid" (the open session, absent when there is none).
 */
class WifiOps {
	private static int nextSession = 1;

	/** One op of Contants.URL_WIFI_ACCOUNT / URL_WIFI_HEARTBEAT / URL_WIFI_LOGIN; null refuses it. */
	static Object op(LocalServer server, String op, JSONObject data) {
		JSONObject u = server.users.get(data.getString("mobile"));
		JSONObject out = new JSONObject();
		if (u == null) {
			// Only the account op answers an unknown user (autologin 0); the rest refuse him.
			return "wifi".equals(op) ? LocalServer.wrap(out.fluentPut("autologin", 0)) : null;
		}
		long times = u.getLongValue("times");
		String session = u.getString("logonsessid");
		if ("login".equals(op)) {
			out.put("result", "1");
		} else if ("wifi".equals(op)) {
			session = "S" + nextSession++;
			if (times > 0) {
				u.put("logonsessid", session);
			} else {
				u.remove("logonsessid");
			}
			out.put("autologin", 1);
			out.put("wifiid", "wifi" + u.getString("uid"));
			out.put("uid", u.getString("uid"));
			out.put("logonsessid", session);
			out.put("stime", System.currentTimeMillis() / 1000);
			out.put("times", times);
			out.put("wifichid", "1");
			out.put("mobile", u.getString("mobile"));
		} else if ("heartbeat".equals(op)) {
			boolean open = session != null && session.equals(data.getString("logonsessid"));
			if (open) {
				times = Math.max(0, times - Math.max(0, data.getLongValue("longtime")));
				u.put("times", String.valueOf(times));
				open = times > 0 && !"stop".equals(data.getString("type"));
				if (!open) {
					u.remove("logonsessid");
				}
			}
			out.put("type", data.getString("type"));
			out.put("autologout", open ? 0 : 1);
			out.put("times", times);
		} else {
			return null;
		}
		return LocalServer.wrap(out);
	}
}
