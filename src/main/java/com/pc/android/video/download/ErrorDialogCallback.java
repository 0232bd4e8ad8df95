/*
 * Confirm action on the playback error dialog. It dismisses the dialog, reports the code to the
 * listener last passed to PingcooVideo.play, and finishes the task's context when that context is
 * an Activity.
 */
package com.pc.android.video.download;

import android.app.Activity;
import android.content.DialogInterface;

import com.pc.android.video.api.PingcooVideo;

/**
 * 播放页出错提示的“确定”：把错误码交给应用，关闭播放页。
 */
class ErrorDialogCallback implements DialogInterface.OnClickListener {

	final DownloadTask task;
	final int errorCode;

	ErrorDialogCallback(DownloadTask task, int errorCode) {
		this.task = task;
		this.errorCode = errorCode;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		// Nothing is reported when no listener has been stored.
		if (PingcooVideo.getInstance().getVideoPlayListener() != null) {
			PingcooVideo.getInstance().getVideoPlayListener().onFailed(errorCode);
		}
		// A context that is not an Activity is left alone.
		if (task.context instanceof Activity) {
			((Activity) task.context).finish();
		}
	}
}
