package com.pc.android.video.download;

import com.pc.android.core.download.DownloadListener;
import com.pc.android.core.report.ErrorReporter;
import com.pc.android.core.util.TimeUtils;

import java.io.File;

/**
 * Passes downloader events on to the DownloadTask held by the holder.
 */
class DownloadCallback implements DownloadListener {
	
	final DownloadHolder task;
	
	DownloadCallback(DownloadHolder task){
		this.task = task;
	}

	@Override
	public void onSuccess(String url, File file, boolean isLocalFile) {
		task.downloadTask.playerView.onDownloadFinish();
		// A local file gets progress 100 and keeps finishTime at 0. A network download records its
		// finish time instead.
		if (isLocalFile) {
			task.downloadTask.progress = 100;
		}else{
			task.downloadTask.finishTime = TimeUtils.now();
		}
		
		// The player path is set only if the file exists, but prepare() runs either way.
		if (file != null && file.exists()) {
			task.downloadTask.playerView.setVideoPath(file.getAbsolutePath());
		}
		 task.downloadTask.prepare();
	}

	@Override
	public void onStart() {
		task.downloadTask.playerView.onDownloadStart();	
	}

	@Override
	public void onProgress(int progress) {
		task.downloadTask.progress = progress;
		task.downloadTask.playerView.setDownloadProgress(task.downloadTask.progress);
		
	}

	@Override
	public void onFailed(Exception e) {
		task.downloadTask.showError(20302003);
		// Reports the exception message, or the code as text when there is no exception.
		ErrorReporter.report(task.downloadTask.context, "down_video", "",e != null ? e.getMessage() : "20302003",task.downloadTask.downloadUrl);
	}

	@Override
	public void onStop() {}

}
