package com.pc.android.core.download;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Pingcoo SDK's download manager (the SDK cannot be had): it keeps the folder
 * that PingCooService's downloader writes to, and the state listener set for each url.
 */
public class DownloadManager {
	private static final DownloadManager instance = new DownloadManager();

	private String downloadDir;
	private final Map<String, DownloadStateListener> listeners = new HashMap<String, DownloadStateListener>();

	public static DownloadManager getInstance() {
		return instance;
	}

	public synchronized String getDownloadDir() {
		return downloadDir;
	}

	public synchronized void setDownloadDir(String downloadDir) {
		this.downloadDir = downloadDir;
	}

	public synchronized void setListener(String url, DownloadStateListener listener) {
		if (listener == null) {
			listeners.remove(url);
		} else {
			listeners.put(url, listener);
		}
	}
}
