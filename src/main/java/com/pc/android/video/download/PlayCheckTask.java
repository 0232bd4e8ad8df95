/*
 * Runs the play check request behind a progress dialog. start shows the dialog and fires the
 * request; PlayCheckCallback then dismisses it and either launches playback or calls showError.
 * The fields are package-visible so the callback can read them.
 */
package com.pc.android.video.download;

import android.app.Dialog;
import android.content.Context;

import com.pc.android.core.device.DeviceInfo;
import com.pc.android.core.util.AlertDialogUtils;
import com.pc.android.core.util.Messages;
import com.pc.android.core.util.NetworkUtils;
import com.pc.android.core.util.ProgressDialogUtils;
import com.pc.android.video.request.PlayLogUploader;
import com.pc.android.video.view.dialog.LoadingDialogBuilder;

/**
 * 播放校验
 * 
 */
public class PlayCheckTask {
	
	boolean isTv = false;
	Context context;
	Dialog dialog;
	
	public PlayCheckTask(Context context, boolean isTv,Dialog dialog) {
		this.context = context;
		// 设备类型为 3 时按 TV 处理
		this.isTv = DeviceInfo.getInstance(context).getDeviceType() == 3;
		// The callbacks test isShowing on this created dialog, so start must show it before the
		// request returns, or the result is ignored.
		this.dialog = ProgressDialogUtils.create(context,dialog);
	}

	final void showError(int errorCode) {
		String message = null;
		if (!NetworkUtils.isNetworkConnected(context)) {
			message = Messages.getNoNetworkMessage(context);
		} else {
			if (errorCode == 20001002) {
				message = Messages.getServerErrorMessage(context);
			} else {
				message = Messages.getDefaultErrorMessage(context);
			}
		}
		LoadingDialogBuilder builder = new LoadingDialogBuilder(context).setCancelable(true);
		AlertDialogUtils.show(context, message,builder,new PlayCheckErrorCallback(this,errorCode));
	}
	
	public void start() {
		dialog.show();
		PlayLogUploader.checkPlay(context,new PlayCheckCallback(this)).execute();
	}
	

}
