package com.pc.android.core.download;

/**
 * DownloadManager 按 url 挂接的下载状态监听
 */
public interface DownloadStateListener {
}
