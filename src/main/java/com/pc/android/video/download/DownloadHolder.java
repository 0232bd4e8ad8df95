/*
 * Adapts the downloader's DownloadListener to DownloadCallback. It keeps the DownloadTask and
 * passes each event straight through.
 */
package com.pc.android.video.download;

import com.pc.android.core.download.DownloadListener;

import java.io.File;

/**
 * 交给下载器的监听：持有 DownloadTask，把下载事件转给 DownloadCallback。
 */
class DownloadHolder implements DownloadListener {

	/**
	 * Package-visible so the callback, which is built with this holder, can reach the task.
	 */
	final DownloadTask downloadTask;
	private final DownloadCallback callback;

	DownloadHolder(DownloadTask downloadTask) {
		this.downloadTask = downloadTask;
		// The callback is built here rather than passed in because it needs this holder.
		this.callback = new DownloadCallback(this);
	}

	@Override
	public void onSuccess(String url, File file, boolean isLocalFile) {
		callback.onSuccess(url, file, isLocalFile);
	}

	@Override
	public void onStart() {
		callback.onStart();
	}

	@Override
	public void onProgress(int progress) {
		callback.onProgress(progress);
	}

	@Override
	public void onFailed(Exception e) {
		callback.onFailed(e);
	}

	@Override
	public void onStop() {
		callback.onStop();
	}
}
