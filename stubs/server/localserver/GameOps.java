package localserver;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * The game centre's side of the backend: the task list (op get_activity), a game's details
 * (get_activity_desc, one record serving both the game centre and the Message tab), the
 * reward for a finished task (donelog_notify: recorded, and the game's money credited to the
 * user's gold in fen), and the market's form endpoint (paged list, SDK calls).
 */
public class GameOps {
	private final LocalServer server;
	private JSONArray games = new JSONArray();
	/** Each donelog_notify received: mobile, activity_id, sort_id. */
	public final List<JSONObject> donelogs = new ArrayList<JSONObject>();

	GameOps(LocalServer server) {
		this.server = server;
	}

	void reset(JSONObject seed) {
		games = seed.getJSONArray("games");
		donelogs.clear();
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
			desc.add(pick(g, "action"));
			return LocalServer.wrap(desc);
		}
		donelogs.add(pick(data, "mobile", "activity_id", "sort_id"));
		JSONObject user = server.user(data.getString("mobile"));
		if (user != null) {
			long fen = Math.round(g.getDoubleValue("totalmoney") * 100);
			user.put("gold", String.valueOf(user.getLongValue("gold") + fen));
		}
		JSONObject result = new JSONObject();
		result.put("result", user != null ? "1" : "0");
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
		JSONObject result = new JSONObject();
		result.put("result", fields.get("appId") != null && fields.get("deviceId") != null ? 1 : 0);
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
