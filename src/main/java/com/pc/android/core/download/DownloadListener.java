/*
 * Callbacks for the lifecycle of one download: start, progress, success with the file, failure and
 * stop.
 */
package com.pc.android.core.download;

import java.io.File;

/**
 * 下载器的事件
 */
public interface DownloadListener {

	/**
	 * isLocalFile 为 true 时文件已在本地，没有下载
	 */
	void onSuccess(String url, File file, boolean isLocalFile);

	void onStart();

	void onProgress(int progress);

	void onFailed(Exception e);

	void onStop();
}
