package localserver;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * The game centre's side of the backend: the task list (op get_activity), a game's details
 * (get_activity_desc, one record serving both the game centre and the Message tab), the
 * reward for a finished task (donelog_notify: recorded, and the game's money credited to the
 * user's gold in fen once per user and task), and the market's form endpoint (paged list, SDK
 * events recorded per app and device).
 */
public class GameOps {
	private final LocalServer server;
	private JSONArray games = new JSONArray();
	/** Each donelog_notify received: mobile, activity_id, sort_id. */
	public final List<JSONObject> donelogs = new ArrayList<JSONObject>();
	/** The tasks paid for, as mobile/activity_id. */
	private final Set<String> paid = new HashSet<String>();
	/** The SDK events accepted, by appId/deviceId: the type, and for 103 the user name. */
	private final Map<String, List<String>> sdkEvents = new HashMap<String, List<String>>();

	GameOps(LocalServer server) {
		this.server = server;
	}

	void reset(JSONObject seed) {
		games = seed.getJSONArray("games");
		donelogs.clear();
		paid.clear();
		sdkEvents.clear();
	}

	private JSONObject game(String id) {
		for (Object o : games) {
			JSONObject g = (JSONObject) o;
			if (g.getString("id").equals(id)) {
				return g;
			}
		}
		return null;
	}

	Object op(String op, JSONObject data) {
		if ("get_activity".equals(op)) {
			JSONArray list = new JSONArray();
			for (Object o : games) {
				JSONObject g = (JSONObject) o;
				JSONObject item = pick(g, "id", "totalmoney", "icon", "avg", "size", "package", "download", "code", "version");
				item.put("name", encode(g.getString("name")));
				item.put("progress", encode(g.getString("progress")));
				item.put("describes", encode(g.getString("describes")));
				list.add(item);
			}
			return LocalServer.wrap(list);
		}
		JSONObject g = game(data.getString("activity_id"));
		if (g == null) {
			return LocalServer.wrap(new JSONArray());
		}
		if ("get_activity_desc".equals(op)) {
			JSONArray desc = new JSONArray();
			JSONObject detail = new JSONObject();
			detail.put("detail", pick(g, "icon", "download", "name", "size", "version", "count", "package", "describes",
					"relevantsummary", "totalmoney", "relevantinstructions", "remark", "name_type"));
			desc.add(detail);
			desc.add(pick(g, "rule", "photo"));
			JSONObject action = pick(g, "action");
			if (paid.contains(data.getString("mobile") + "/" + g.getString("id"))) {
				action = JSONObject.parseObject(action.toJSONString());
				action.getJSONArray("action").getJSONObject(0).put("action", "步骤全部完成");
			}
			desc.add(action);
			return LocalServer.wrap(desc);
		}
		donelogs.add(pick(data, "mobile", "activity_id", "sort_id"));
		JSONObject user = server.user(data.getString("mobile"));
		// A task already paid to this user is not paid again.
		boolean pay = user != null && paid.add(data.getString("mobile") + "/" + g.getString("id"));
		if (pay) {
			long fen = Math.round(g.getDoubleValue("totalmoney") * 100);
			user.put("gold", String.valueOf(user.getLongValue("gold") + fen));
		}
		JSONObject result = new JSONObject();
		result.put("result", pay ? "1" : "0");
		return LocalServer.wrap(result);
	}

	/** type 3: a page of the list; 101-103: the SDK's device, login and register calls. */
	Object market(Map<String, String> fields) {
		String type = fields.get("type");
		if ("3".equals(type)) {
			int size = Integer.parseInt(fields.get("pageSize"));
			int from = (Integer.parseInt(fields.get("pageNo")) - 1) * size;
			JSONArray page = new JSONArray();
			for (int i = from; i < games.size() && i < from + size; i++) {
				JSONObject g = games.getJSONObject(i);
				JSONObject item = pick(g, "id", "name", "icon", "avg", "size", "package", "download", "code", "version");
				item.put("develope", g.getString("describes"));
				page.add(item);
			}
			return LocalServer.wrap(page);
		}
		String event = "103".equals(type) && fields.get("userName") != null ? type + ":" + fields.get("userName") : type;
		if (fields.get("appId") != null && fields.get("deviceId") != null
				&& ("101".equals(type) || "102".equals(type) || event.startsWith("103:"))) {
			String device = fields.get("appId") + "/" + fields.get("deviceId");
			if (!sdkEvents.containsKey(device)) {
				sdkEvents.put(device, new ArrayList<String>());
			}
			sdkEvents.get(device).add(event);
		}
		List<String> events = sdkEvents.get(fields.get("appId") + "/" + fields.get("deviceId"));
		JSONObject result = new JSONObject();
		result.put("result", events != null && events.contains(event) ? 1 : 0);
		return result;
	}

	private static JSONObject pick(JSONObject from, String... keys) {
		JSONObject o = new JSONObject(true);
		for (String k : keys) {
			if (from.containsKey(k)) {
				o.put(k, from.get(k));
			}
		}
		return o;
	}

	private static String encode(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
