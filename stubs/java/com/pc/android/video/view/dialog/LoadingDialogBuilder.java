package com.pc.android.video.view.dialog;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Stand-in for the Pingcoo SDK's dialog builder (the SDK cannot be had): Android's AlertDialog
 * builder.
 */
public class LoadingDialogBuilder extends AlertDialog.Builder {

	public LoadingDialogBuilder(Context context) {
		super(context);
	}

	@Override
	public LoadingDialogBuilder setCancelable(boolean cancelable) {
		super.setCancelable(cancelable);
		return this;
	}
}
