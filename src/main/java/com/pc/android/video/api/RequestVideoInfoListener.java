/*
 * Receives the video list on success or an error code on failure.
 */
package com.pc.android.video.api;

import java.util.List;

/**
 * 视频列表请求的结果
 */
public interface RequestVideoInfoListener {

	void onRequestSucceed(List<VideoInfo> infos);

	void onFailed(int errorCode);
}
