package localserver;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import com.alibaba.fastjson.JSONObject;

/**
 * The account part of the backend. reggetcode.php issues a six-digit SMS code for a phone (the
 * SMS itself is a device: smsCode shows what it would say); regcheck.php answers "-1" when the
 * phone has no code or it is older than CODE_LIFE, "0" when it is wrong, else "1", and marks the
 * phone verified. Op userinfo: get_userinfo answers a user's stored fields, and for a new phone
 * verified by its code and given a pass registers him first with a new uid; user_login checks the
 * password's md5; update_userinfo sets job, sex, old and company; modify_userpass sets a new
 * password md5 for a verified phone. Both need the uid of the phone's user.
 */
public class AccountOps {
	private static final long CODE_LIFE = 10 * 60 * 1000;
	private static final String[] FIELDS = { "uid", "job", "exp", "sex", "old", "company", "gold", "mobile", "times" };

	private final LocalServer server;
	private final Random random = new Random();
	private final Map<String, String> codes = new HashMap<String, String>();
	private final Map<String, Long> issued = new HashMap<String, Long>();
	private final Set<String> verified = new HashSet<String>();
	private int nextUid = 20001;

	AccountOps(LocalServer server) {
		this.server = server;
	}

	void reset() {
		codes.clear();
		issued.clear();
		verified.clear();
	}

	/** The code last sent to the phone, as its SMS shows it; null when none was sent. */
	public String smsCode(String mobile) {
		synchronized (server) {
			return codes.get(mobile);
		}
	}

	/** reggetcode.php and regcheck.php. */
	Object form(String path, Map<String, String> fields) {
		String mobile = fields.get("mobile");
		if (path.endsWith("/reggetcode.php")) {
			codes.put(mobile, String.format("%06d", random.nextInt(1000000)));
			issued.put(mobile, System.currentTimeMillis());
			verified.remove(mobile);
			return "1";
		}
		String code = codes.get(mobile);
		if (code == null || System.currentTimeMillis() - issued.get(mobile) > CODE_LIFE) {
			return "-1";
		}
		if (!code.equals(fields.get("msgcode"))) {
			return "0";
		}
		codes.remove(mobile);
		verified.add(mobile);
		return "1";
	}

	/** Op userinfo by data.type; null for an unknown type. */
	Object userinfo(JSONObject data) {
		String type = data.getString("type");
		String mobile = data.getString("mobile");
		JSONObject u = server.users.get(mobile);
		JSONObject out = new JSONObject();
		if ("get_userinfo".equals(type)) {
			if (u == null && data.getString("pass") != null && verified.remove(mobile)) {
				u = new JSONObject();
				u.put("uid", String.valueOf(nextUid++));
				u.put("mobile", mobile);
				u.put("password", data.getString("pass"));
				for (String k : new String[] { "job", "sex", "company" }) {
					u.put(k, "");
				}
				for (String k : new String[] { "exp", "old", "gold", "times" }) {
					u.put(k, "0");
				}
				server.users.put(mobile, u);
			}
			if (u == null) {
				out.put("uid", "");
			} else {
				for (String k : FIELDS) {
					out.put(k, u.getString(k));
				}
			}
		} else if ("user_login".equals(type)) {
			out.put("result", u != null && u.getString("password").equals(data.getString("pass")) ? "1" : "0");
		} else if ("update_userinfo".equals(type)) {
			boolean ok = owns(u, data);
			for (String k : new String[] { "job", "sex", "old", "company" }) {
				if (ok && data.containsKey(k)) {
					u.put(k, data.getString(k));
				}
			}
			out.put("result", ok ? "1" : "0");
		} else if ("modify_userpass".equals(type)) {
			boolean ok = owns(u, data) && verified.remove(mobile);
			if (ok) {
				u.put("password", data.getString("pass"));
			}
			out.put("result", ok ? "1" : "0");
		} else {
			return null;
		}
		return LocalServer.wrap(out);
	}

	private static boolean owns(JSONObject u, JSONObject data) {
		return u != null && u.getString("uid").equals(data.getString("uid"));
	}
}
