/*
 * Static cache of VideoData keyed by video id. toVideoInfos fills it, and play reads it to open
 * VideoPlayActivity for one cached video. The map is shared process-wide and DownloadTask also
 * writes play counts into it after type-3 plays, so entries stay until remove or clear.
 */
package com.pc.android.video.download;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.pc.android.core.util.NetworkUtils;
import com.pc.android.video.activity.VideoPlayActivity;
import com.pc.android.video.api.RequestVideoInfoListener;
import com.pc.android.video.api.VideoInfo;
import com.pc.android.video.api.VideoPlayListener;
import com.pc.android.video.bean.VideoData;
import com.pc.android.video.request.PlayLogUploader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoDataCache {
	/**
	 * 按 vid 缓存请求得到的 VideoData
	 */
	public static Map<Integer, VideoData> videoDataMap = new HashMap<Integer, VideoData>();

	public static void clear() {
		videoDataMap.clear();
	}
	
	public static void remove(int vid) {
		videoDataMap.remove(vid);
	}

	public static void loadVideoInfo(final Context context, int contentId,RequestVideoInfoListener listener) {
		boolean hasNetwork = NetworkUtils.hasNetwork(context);
		if (!hasNetwork) {
			// Network is checked first so no request is built offline; listener must not be null
			// here, unlike in play.
			listener.onFailed(1002001);
			return;
		}
		// Non-positive content ids fall back to 1, so 0 or -5 both request content 1.
		int cid = contentId <= 0 ? 1 : contentId;
		PlayLogUploader.requestVideoInfo(context,cid,new VideoInfoCallback(listener)).execute();
		
	}

	public static void play(final Context context,int vid, final VideoPlayListener listener) {
		VideoData videoData = videoDataMap.get(vid);
		// An id never loaded into the cache fails with 20302005 before the network is checked.
		if (videoData == null) {
			if (listener != null) {
				listener.onFailed(20302005);
			}
			return;
		}
		boolean hasNetwork = NetworkUtils.hasNetwork(context);
		if (!hasNetwork) {
			if (listener != null) {
				listener.onFailed(1002001);
			}
			return;
		}

		ArrayList<VideoData> videoDatas = new ArrayList<VideoData>();
		videoDatas.add(videoData);
		Intent intent = new Intent();
		intent.setClass(context,VideoPlayActivity.class);
		Bundle bundle = new Bundle();
		bundle.putBoolean("isTV", false);
		bundle.putInt("log_type", 3);
		bundle.putParcelableArrayList("videoInfos",videoDatas);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	static void toVideoInfos(List<VideoData> sources, List<VideoInfo> videoInfos) {
		for (VideoData videoData : sources) {
			VideoInfo videoInfo = new VideoInfo(videoData.getId(),videoData.getTitle(),videoData.getDescription(),videoData.getCoverUrl());
			videoInfos.add(videoInfo);
			// A later entry with the same id replaces the earlier one.
			videoDataMap.put(videoData.getId(), videoData);
		}
	}

}
