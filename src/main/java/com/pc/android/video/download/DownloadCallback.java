/*
 * Forwards download events for one task to that task's player view and state. Start and progress
 * update the view. Success records progress or finish time, hands the file path to the player and
 * calls prepare. Failure shows an error dialog and reports it.
 */
package com.pc.android.video.download;

import com.pc.android.core.download.DownloadListener;
import com.pc.android.core.report.ErrorReporter;
import com.pc.android.core.util.TimeUtils;

import java.io.File;

class DownloadCallback implements DownloadListener {
	
	final DownloadHolder holder;
	
	DownloadCallback(DownloadHolder holder){
		this.holder = holder;
	}

	@Override
	public void onSuccess(String url, File file, boolean isLocalFile) {
		holder.downloadTask.playerView.onDownloadFinish();
		// For a local file progress is set to 100; otherwise the finish time is stamped, and
		// onComplete later copies that time into the play log.
		if (isLocalFile) {
			holder.downloadTask.progress = 100;
		}else{
			holder.downloadTask.finishTime = TimeUtils.now();
		}
		
		if (file != null && file.exists()) {
			holder.downloadTask.playerView.setVideoPath(file.getAbsolutePath());
		}
		holder.downloadTask.prepare();
	}

	@Override
	public void onStart() {
		holder.downloadTask.playerView.onDownloadStart();	
	}

	@Override
	public void onProgress(int progress) {
		holder.downloadTask.progress = progress;
		holder.downloadTask.playerView.setDownloadProgress(holder.downloadTask.progress);
		
	}

	@Override
	public void onFailed(Exception e) {
		holder.downloadTask.showError(20302003);
		ErrorReporter.report(holder.downloadTask.context, "down_video", "",e != null ? e.getMessage() : "20302003",holder.downloadTask.downloadUrl);
	}

	@Override
	public void onStop() {}

}
