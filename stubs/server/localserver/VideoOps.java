package localserver;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

/**
 * The video-reward SDK's server (host video.example, paths /video/...): the video list of
 * stubs/data.json "videos", the play check, the upload of play logs, and the files of
 * stubs/media, with Range (206).
 */
public class VideoOps {
	private static final File MEDIA = new File(System.getProperty("user.dir"), "stubs/media");

	/** The play logs uploaded so far, oldest first. */
	public static final List<JSONObject> logs = new ArrayList<JSONObject>();

	static void handle(HttpExchange ex, String path) throws IOException {
		if (path.startsWith("/video/media/")) {
			media(ex, new File(MEDIA, path.substring("/video/media/".length())));
		} else if (path.equals("/video/list")) {
			JSONObject out = new JSONObject();
			out.put("videos", videos());
			LocalServer.send(ex, 200, "application/json", out.toJSONString());
		} else if (path.equals("/video/check")) {
			LocalServer.send(ex, 200, "application/json", check(query(ex, "uid")).toJSONString());
		} else if (path.equals("/video/logs") && "POST".equals(ex.getRequestMethod())) {
			JSONArray in = JSON.parseArray(new String(LocalServer.readAll(ex.getRequestBody()), StandardCharsets.UTF_8));
			synchronized (logs) {
				for (Object o : in) {
					logs.add((JSONObject) o);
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
		return LocalServer.readJson("data.json").getJSONArray("videos");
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
				if (uid.equals(log.getString("userId")) && log.getIntValue("videoId") == videoId && log.getIntValue("status") == 1) {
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

	/** The whole file, or with "Range: bytes=a-b" (also "a-" and "-n") the part asked for. */
	private static void media(HttpExchange ex, File file) throws IOException {
		if (!file.isFile()) {
			LocalServer.send(ex, 404, "text/plain", "not found");
			return;
		}
		byte[] data = Files.readAllBytes(file.toPath());
		int start = 0;
		int end = data.length - 1;
		int status = 200;
		String range = ex.getRequestHeaders().getFirst("Range");
		if (range != null && range.startsWith("bytes=")) {
			String[] r = range.substring("bytes=".length()).split("-", 2);
			if (r[0].isEmpty()) {
				start = Math.max(0, data.length - Integer.parseInt(r[1]));
			} else {
				start = Integer.parseInt(r[0]);
				if (!r[1].isEmpty()) {
					end = Math.min(end, Integer.parseInt(r[1]));
				}
			}
			if (start > end) {
				ex.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
				ex.sendResponseHeaders(416, -1);
				ex.close();
				return;
			}
			status = 206;
			ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + data.length);
		}
		String name = file.getName();
		ex.getResponseHeaders().set("Content-Type", name.endsWith(".png") ? "image/png" : "video/mp4");
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		ex.sendResponseHeaders(status, end - start + 1);
		OutputStream out = ex.getResponseBody();
		out.write(data, start, end - start + 1);
		out.close();
	}
}
