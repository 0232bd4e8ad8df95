/*
 * Handles the result of the play check that PlayCheckTask starts. Both outcomes act only while the
 * task's progress dialog is still showing, and they dismiss it first. An error shows the task's
 * error dialog. Success either opens VideoPlayActivity with the returned list or reports 20302002
 * to the app's listener.
 */
package com.pc.android.video.download;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import com.pc.android.core.callback.RequestCallback;
import com.pc.android.video.activity.VideoPlayActivity;
import com.pc.android.video.api.PingcooVideo;
import com.pc.android.video.stats.PlayStats;

import java.util.ArrayList;

class PlayCheckCallback implements RequestCallback {
	
	final PlayCheckTask task;
	
	PlayCheckCallback(PlayCheckTask task){
		this.task = task;
	}

	@Override
	public void onError(int errorCode, Exception e) {
		if(task.dialog.isShowing()){
			task.dialog.dismiss();
			task.showError(errorCode);
		}
	}

	@Override
	public void onSuccess(Object result) {
		if(task.dialog.isShowing()){
			task.dialog.dismiss();
			// TV devices always pass; others need PlayStats to hold "1" under the current network
			// type.
			boolean canPlay = task.isTv || PlayStats.isEnabledFor(task.context);
			if (canPlay) {
				Bundle bundle = new Bundle();
				bundle.putBoolean("isTV", task.isTv);
				bundle.putInt("log_type", 2);
				// result must be an ArrayList of Parcelable items, or the cast throws.
				bundle.putParcelableArrayList("videoInfos",(ArrayList<? extends Parcelable>) result);

				Intent intent = new Intent(task.context,VideoPlayActivity.class);
				intent.putExtras(bundle);
				task.context.startActivity(intent);

			} else {
				if (PingcooVideo.getInstance().getVideoPlayListener() != null) {
					PingcooVideo.getInstance().getVideoPlayListener().onFailed(20302002);
				}
			}
		}
	}

}
