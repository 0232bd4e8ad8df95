/*
 * Checks that external storage is mounted and derives file names from urls through FileNameUtils.
 */
package com.pc.android.core.util;

import android.os.Environment;

/**
 * 存储卡
 */
public class StorageUtils {

	public static boolean isExternalStorageAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static String getFileName(String url) {
		return FileNameUtils.fromUrl(url);
	}
}
