/*
 * Fills a LoadingDialogBuilder supplied by the caller with a message and one confirm button wired
 * to the listener, then shows the dialog.
 */
package com.pc.android.core.util;

import android.content.Context;
import android.content.DialogInterface;

import com.pc.android.video.view.dialog.LoadingDialogBuilder;

/**
 * 提示框：一段提示和一个“确定”按钮
 */
public class AlertDialogUtils {

	public static void show(Context context, String message, LoadingDialogBuilder builder, DialogInterface.OnClickListener listener) {
		builder.setMessage(message);
		builder.setPositiveButton("确定", listener);
		builder.show();
	}
}
