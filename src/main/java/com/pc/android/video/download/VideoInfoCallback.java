/*
 * Turns the raw result of a video list request into VideoInfo objects for the app's listener. On
 * error, only the code is passed on and the exception is dropped.
 */
package com.pc.android.video.download;

import com.pc.android.core.callback.RequestCallback;
import com.pc.android.video.api.RequestVideoInfoListener;
import com.pc.android.video.api.VideoInfo;
import com.pc.android.video.bean.VideoData;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频列表请求的回调：缓存服务器给的 VideoData，把 VideoInfo 交给应用。
 */
class VideoInfoCallback implements RequestCallback {

	final RequestVideoInfoListener listener;

	VideoInfoCallback(RequestVideoInfoListener listener) {
		this.listener = listener;
	}

	@Override
	public void onError(int errorCode, Exception e) {
		listener.onFailed(errorCode);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onSuccess(Object result) {
		List<VideoInfo> infos = new ArrayList<VideoInfo>();
		// The result is cast to a VideoData list without a type check, and toVideoInfos fills the
		// empty list passed in.
		VideoDataCache.toVideoInfos((List<VideoData>) result, infos);
		listener.onRequestSucceed(infos);
	}
}
