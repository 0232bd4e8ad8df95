/*
 * Lazily created process-wide entry point. Info requests and playback both go to VideoDataCache.
 * The last listener passed to play stays stored so the error dialog callbacks can read it.
 */
package com.pc.android.video.api;

import android.content.Context;

import com.pc.android.video.download.VideoDataCache;

/**
 * 应用调用视频 SDK 的入口。播放时记下应用的 VideoPlayListener，播放结束后由 DownloadTask 取出回调。
 */
public class PingcooVideo {
	private static PingcooVideo instance;

	private VideoPlayListener videoPlayListener;

	public static synchronized PingcooVideo getInstance() {
		if (instance == null) {
			instance = new PingcooVideo();
		}
		return instance;
	}

	public void requestVideoInfo(Context context, int contentId, RequestVideoInfoListener listener) {
		VideoDataCache.loadVideoInfo(context, contentId, listener);
	}

	public void play(Context context, int vid, VideoPlayListener listener) {
		// The listener is stored before playback starts so callbacks can find it. Each call to
		// play replaces the previous listener.
		this.videoPlayListener = listener;
		VideoDataCache.play(context, vid, listener);
	}

	public VideoPlayListener getVideoPlayListener() {
		return videoPlayListener;
	}
}
