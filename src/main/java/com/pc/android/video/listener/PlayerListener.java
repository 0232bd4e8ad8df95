/*
 * Player callbacks: the file name to play, completion with its PlayLog, and cancellation.
 */
package com.pc.android.video.listener;

import com.pc.android.video.bean.PlayLog;

/**
 * 播放器对下载任务的回调
 */
public interface PlayerListener {

	void onFileName(String fileName);

	void onComplete(boolean hasCompleted, PlayLog playLog);

	boolean onCancel(int reason, int level);
}
