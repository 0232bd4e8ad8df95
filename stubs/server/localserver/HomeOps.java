package localserver;

import java.util.HashMap;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

/**
 * The Home and Activity tabs' part of the backend: the activity list (op activity_list) of
 * stubs/data.json "activities" (num, title{i}, pic{i}, hdurl{i}), and the video wall's reward
 * (op "Video"): REWARD fen to the user's gold for each play of the video that the SDK's server
 * counted within the video's max play count (VideoOps.plays) and that was not yet rewarded. The
 * SDK logs its plays under no user, so plays are counted per video. The home, search and
 * activity pages are files of stubs/files.
 */
class HomeOps {
	static final int REWARD = 50;
	/** Rewards given so far by video id; cleared with VideoOps.logs when the server is reset. */
	static final Map<Integer, Integer> rewarded = new HashMap<Integer, Integer>();

	static Object op(LocalServer server, String op, JSONObject data) {
		if ("activity_list".equals(op)) {
			return LocalServer.wrap(LocalServer.readJson("data.json").getJSONObject("activities"));
		}
		JSONObject u = server.users.get(data.getString("mobile"));
		int id = data.getIntValue("VideoID");
		JSONObject out = new JSONObject();
		out.put("result", "0");
		if (u != null && awaitPlay(server, id)) {
			rewarded.put(id, rewarded(id) + 1);
			u.put("gold", String.valueOf(u.getLongValue("gold") + REWARD));
			out.put("result", "1");
		}
		out.put("gold", u == null ? "0" : u.getString("gold"));
		return LocalServer.wrap(out);
	}

	/**
	 * The SDK uploads a play's log as it tells the app of the play, so the log may come just after
	 * the app's claim: it is waited for a few seconds, the server's lock let go meanwhile.
	 */
	private static boolean awaitPlay(LocalServer server, int id) {
		long end = System.currentTimeMillis() + 5000;
		while (VideoOps.plays(id) <= rewarded(id)) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			try {
				server.wait(50);
			} catch (InterruptedException e) {
				return false;
			}
		}
		return true;
	}

	private static int rewarded(int id) {
		Integer n = rewarded.get(id);
		return n == null ? 0 : n;
	}
}
