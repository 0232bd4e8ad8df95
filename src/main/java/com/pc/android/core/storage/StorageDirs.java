/*
 * Hands out named SDK directories, creating them when needed.
 */
package com.pc.android.core.storage;

import android.content.Context;

import com.pc.android.core.util.StorageUtils;

import java.io.File;

/**
 * SDK 的文件目录：存储卡可用时在应用的外部目录下，否则在应用的内部目录下
 */
public class StorageDirs {

	public static File getVideoDir(Context context) {
		return getDir(context, "video");
	}

	public static File getDownloadDir(Context context) {
		return getDir(context, "download");
	}

	private static File getDir(Context context, String name) {
		// Falls back to the internal files directory when storage is not mounted or
		// getExternalFilesDir returns null.
		File dir = StorageUtils.isExternalStorageAvailable() ? context.getExternalFilesDir(name) : null;
		if (dir == null) {
			dir = new File(context.getFilesDir(), name);
		}
		// mkdirs runs on every lookup, and an existing directory is left as it is.
		dir.mkdirs();
		return dir;
	}
}
