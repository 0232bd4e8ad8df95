/*
 * Confirm action on the play-check error dialog. It dismisses the dialog and reports the error
 * code to the stored play listener, without closing any screen.
 */
package com.pc.android.video.download;

import android.content.DialogInterface;

import com.pc.android.video.api.PingcooVideo;

/**
 * 播放校验出错提示的“确定”：把错误码交给应用。
 */
class PlayCheckErrorCallback implements DialogInterface.OnClickListener {

	final PlayCheckTask task;
	final int errorCode;

	PlayCheckErrorCallback(PlayCheckTask task, int errorCode) {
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
	}
}
