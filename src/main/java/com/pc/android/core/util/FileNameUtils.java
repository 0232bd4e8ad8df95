/*
 * Takes the file name from a url.
 */
package com.pc.android.core.util;

/**
 * 文件名
 */
public class FileNameUtils {

	/**
	 * 地址路径的最后一段，不带查询串
	 */
	public static String fromUrl(String url) {
		int end = url.indexOf('?');
		if (end < 0) {
			end = url.length();
		}
		// For a/b.mp4?x=1, end is 7 and the slash before it is at 1, which gives b.mp4. With no
		// slash, the result is everything before the query.
		return url.substring(url.lastIndexOf('/', end - 1) + 1, end);
	}
}
