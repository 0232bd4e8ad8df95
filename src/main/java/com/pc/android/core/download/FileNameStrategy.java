/*
 * Maps a download url to the local file name used for it.
 */
package com.pc.android.core.download;

/**
 * 由下载地址得出本地文件名
 */
public interface FileNameStrategy {

	String resolveName(String url);
}
