/*
 * Returns the given dialog unchanged, or else a new progress dialog with a waiting message, so the
 * caller always gets a dialog back.
 */
package com.pc.android.core.util;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * 等待框
 */
public class ProgressDialogUtils {

	/**
	 * 给出 dialog 时用它，否则新建一个等待框
	 */
	public static Dialog create(Context context, Dialog dialog) {
		if (dialog != null) {
			return dialog;
		}
		ProgressDialog progress = new ProgressDialog(context);
		progress.setMessage("请稍候...");
		// Back presses cannot close this dialog, so the caller must dismiss it.
		progress.setCancelable(false);
		return progress;
	}
}
