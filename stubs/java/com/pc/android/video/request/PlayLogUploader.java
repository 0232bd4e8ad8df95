package com.pc.android.video.request;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.pc.android.core.api.Pingcoo;
import com.pc.android.core.callback.RequestCallback;
import com.pc.android.video.bean.PlayLog;
import com.pc.android.video.bean.VideoData;
import com.pc.android.video.db.PlayLogStore;
import com.pc.android.video.stats.PlayStats;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Pingcoo SDK's requests to its server (which cannot be had; the local server
 * answers for it at video.example, stubs/server VideoOps): the video list, the play check (whose
 * answer is recorded in PlayStats before the caller hears of it) and the upload of play logs
 * (removed from PlayLogStore once the server has them). Each returns an AsyncTask to execute();
 * a failed request reaches the callback as onError(20001002, e).
 */
public class PlayLogUploader {
	private static final String SERVER = "http://video.example/video/";
	private static final int SERVER_ERROR = 20001002;

	public static AsyncTask<Void, Void, Object> requestVideoInfo(Context context, int contentId, RequestCallback callback) {
		return new Request(SERVER + "list?cid=" + contentId, null, callback) {
			@Override
			Object parse(JSONObject reply) throws Exception {
				return toVideoDatas(reply.getJSONArray("videos"));
			}
		};
	}

	public static AsyncTask<Void, Void, Object> checkPlay(Context context, RequestCallback callback) {
		return new Request(SERVER + "check?uid=" + userId(), null, callback) {
			@Override
			Object parse(JSONObject reply) throws Exception {
				PlayStats.record(reply.getInt("type"), reply.getInt("startPos"), reply.getInt("dr"), reply.getInt("uid"),
						reply.getInt("userType"), reply.getInt("wait"), reply.getLong("ts"));
				return toVideoDatas(reply.getJSONArray("videos"));
			}
		};
	}

	public static AsyncTask<Void, Void, Object> uploadLogs(Context context, final List<PlayLog> logs) {
		final PlayLogStore store = PlayLogStore.getInstance(context);
		JSONArray body = new JSONArray();
		try {
			for (PlayLog log : logs) {
				JSONObject o = new JSONObject();
				o.put("videoId", log.getVideoId());
				o.put("userId", log.getUserId());
				o.put("networkType", log.getNetworkType());
				o.put("startTime", log.getStartTime());
				o.put("playType", log.getPlayType());
				o.put("progress", log.getProgress());
				o.put("finishTime", log.getFinishTime());
				o.put("playTime", log.getPlayTime());
				o.put("status", log.getStatus());
				body.put(o);
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		return new Request(SERVER + "logs", body.toString(), null) {
			@Override
			Object parse(JSONObject reply) {
				store.remove(logs);
				return null;
			}
		};
	}

	private static String userId() {
		String userId = Pingcoo.getInstance().getUserId();
		return TextUtils.isEmpty(userId) ? "0" : userId;
	}

	private static ArrayList<VideoData> toVideoDatas(JSONArray videos) throws Exception {
		ArrayList<VideoData> list = new ArrayList<VideoData>();
		for (int i = 0; i < videos.length(); i++) {
			JSONObject v = videos.getJSONObject(i);
			VideoData data = new VideoData(v.getInt("id"), v.getString("title"), v.getString("description"), v.getString("cover"),
					v.getString("url"), v.getInt("duration"), v.getInt("max_play_count"));
			data.setPlayCount(v.getInt("play_count"));
			list.add(data);
		}
		return list;
	}

	private static abstract class Request extends AsyncTask<Void, Void, Object> {
		final String url;
		final String body;
		final RequestCallback callback;
		Exception error;

		Request(String url, String body, RequestCallback callback) {
			this.url = url;
			this.body = body;
			this.callback = callback;
		}

		abstract Object parse(JSONObject reply) throws Exception;

		@Override
		protected Object doInBackground(Void... params) {
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(15000);
				conn.setReadTimeout(15000);
				if (body != null) {
					conn.setDoOutput(true);
					conn.setRequestMethod("POST");
					conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
					OutputStream out = conn.getOutputStream();
					out.write(body.getBytes("UTF-8"));
					out.close();
				}
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					throw new IOException("HTTP " + conn.getResponseCode() + " " + url);
				}
				InputStream in = conn.getInputStream();
				ByteArrayOutputStream reply = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				int n;
				while ((n = in.read(buf)) > 0) {
					reply.write(buf, 0, n);
				}
				in.close();
				return parse(new JSONObject(reply.toString("UTF-8")));
			} catch (Exception e) {
				error = e;
				return null;
			}
		}

		@Override
		protected void onPostExecute(Object result) {
			if (callback == null) {
				return;
			}
			if (error != null) {
				callback.onError(SERVER_ERROR, error);
			} else {
				callback.onSuccess(result);
			}
		}
	}
}
