package localserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

/**
 * The video-reward SDK's server (host video.example, paths /video/...): the video list of
 * stubs/data.json "videos", each with its counted plays ("play_count"), the play check, and the
 * upload of play logs. A log counts ("counted") when its status is 1 and its video has fewer
 * counted plays than its max play count (0: no limit). Its video and cover files are in
 * stubs/files.
 */
public class VideoOps {
	/** The play logs uploaded so far, oldest first; cleared when the server is reset. */
	public static final List<JSONObject> logs = new ArrayList<JSONObject>();

	static void handle(HttpExchange ex, String path) throws IOException {
		if (path.equals("/video/list")) {
			JSONObject out = new JSONObject();
			out.put("videos", videos());
			LocalServer.send(ex, 200, "application/json", out.toJSONString());
		} else if (path.equals("/video/check")) {
			LocalServer.send(ex, 200, "application/json", check(query(ex, "uid")).toJSONString());
		} else if (path.equals("/video/logs") && "POST".equals(ex.getRequestMethod())) {
			JSONArray in = JSON.parseArray(new String(LocalServer.readAll(ex.getRequestBody()), StandardCharsets.UTF_8));
			synchronized (logs) {
				for (Object o : in) {
					JSONObject log = (JSONObject) o;
					int max = video(log.getIntValue("videoId")).getIntValue("max_play_count");
					log.put("counted", log.getIntValue("status") == 1 && (max == 0 || plays(log.getIntValue("videoId")) < max));
					logs.add(log);
				}
			}
			JSONObject out = new JSONObject();
			out.put("count", in.size());
			LocalServer.send(ex, 200, "application/json", out.toJSONString());
		} else {
			LocalServer.send(ex, 404, "text/plain", "not found");
		}
	}

	private static JSONArray videos() {
		JSONArray videos = LocalServer.readJson("data.json").getJSONArray("videos");
		for (Object o : videos) {
			((JSONObject) o).put("play_count", plays(((JSONObject) o).getIntValue("id")));
		}
		return videos;
	}

	private static JSONObject video(int id) {
		for (Object o : LocalServer.readJson("data.json").getJSONArray("videos")) {
			if (((JSONObject) o).getIntValue("id") == id) {
				return (JSONObject) o;
			}
		}
		return new JSONObject();
	}

	/** The counted plays of a video, whoever played it: the SDK logs its plays under no user. */
	static int plays(int videoId) {
		int n = 0;
		synchronized (logs) {
			for (JSONObject log : logs) {
				if (log.getIntValue("videoId") == videoId && log.getBooleanValue("counted")) {
					n++;
				}
			}
		}
		return n;
	}

	/**
	 * The videos the user may still play: those with no limit, or fewer counted plays in the
	 * uploaded logs than their max play count. The play settings come with them.
	 */
	private static JSONObject check(String uid) {
		JSONArray allowed = new JSONArray();
		int dr = 0;
		for (Object o : videos()) {
			JSONObject v = (JSONObject) o;
			int max = v.getIntValue("max_play_count");
			if (max == 0 || countedPlays(uid, v.getIntValue("id")) < max) {
				allowed.add(v);
				dr += v.getIntValue("duration");
			}
		}
		JSONObject out = new JSONObject();
		out.put("type", 2);
		out.put("startPos", 0);
		out.put("dr", dr);
		out.put("uid", Integer.parseInt(uid));
		out.put("userType", 0);
		out.put("wait", 0);
		out.put("ts", System.currentTimeMillis() / 1000);
		out.put("videos", allowed);
		return out;
	}

	private static int countedPlays(String uid, int videoId) {
		int n = 0;
		synchronized (logs) {
			for (JSONObject log : logs) {
				if (uid.equals(log.getString("userId")) && log.getIntValue("videoId") == videoId && log.getBooleanValue("counted")) {
					n++;
				}
			}
		}
		return n;
	}

	private static String query(HttpExchange ex, String name) {
		String q = ex.getRequestURI().getQuery();
		if (q != null) {
			for (String kv : q.split("&")) {
				if (kv.startsWith(name + "=")) {
					return kv.substring(name.length() + 1);
				}
			}
		}
		return "0";
	}
}
