/*
 * Receives playback outcomes, each through its own method.
 */
package com.pc.android.video.api;

/**
 * 一次播放的结果：播完(可得奖励)、失败、未播完、超过播放次数(无奖励)
 */
public interface VideoPlayListener {

	void onSuccessed();

	void onFailed(int errorCode);

	void onUncompleted();

	void onInvalid();
}
