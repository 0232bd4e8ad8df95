/*
 * Shows a title-less confirmation dialog, centred at 90% of the screen width, and acts on the
 * button the user presses. Cancel only closes the dialog, but first calls clickContinu on the
 * stored fragment when flag is 4. OK calls clickCancle on that fragment. It then removes the
 * notification with id softId, deletes that softId's rows from the download table, and sends
 * DownloadService an intent with flag 5. Last, it deletes the package's APK file before closing.
 */
package com.game.jinjuzigame.main;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.game.jinjuzigame.R;
import com.game.jinjuzigame.db.DBAdapter;
import com.game.jinjuzigame.service.DownloadService;
import com.veltetix.llhb.JBLApplication;
import com.game.jinjuzigame.util.MarketConstants;

import java.io.File;

/**
 * Confirmation dialog for cancelling a download. OK tears the download down and Cancel only
 * closes. The fragment to notify comes in through setSoftWareIntroduce, so it has to be set before
 * either button is pressed.
 */
public class SoftWareCancleDialog extends Dialog implements
		android.view.View.OnClickListener, SoftWareIntroduceFragment.ResultValueSoftWare {

	/**
	 * Must be an Activity, because onCreate casts it to reach the window manager, and it also
	 * starts the service and looks up the notification manager.
	 */
	private Context context;
	private Button button;
	private SoftWareIntroduceFragment softWare;
	private JBLApplication application;

	private String downloadPath;
	private String packageName;
	/**
	 * One value serves three roles: the notification id, the key of the download rows and the
	 * softId extra sent to the service.
	 */
	private int softId;
	/**
	 * Read only by the Cancel button, where the value 4 triggers the fragment's continue callback;
	 * OK ignores it.
	 */
	private int flag;
	private DBAdapter dbAdapter;

	public SoftWareCancleDialog(Context context, int flag, int softId,
			String downloadPath, String packageName, DBAdapter dbAdapter) {
		super(context, R.style.Theme_Dialog);
		this.context = context;
		this.flag = flag;
		this.softId = softId;
		this.downloadPath = downloadPath;
		this.packageName = packageName;
		this.dbAdapter = dbAdapter;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog);
		button = (Button) findViewById(R.id.OKBT);
		button.setOnClickListener(this);
		findViewById(R.id.CancelBT).setOnClickListener(this);

		// Sizes the dialog from the activity's display, so a 1080-pixel-wide screen gives a dialog
		// width of (int) (1080 * 0.9) = 972.
		DisplayMetrics metrics = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(metrics);

		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.width = (int) (metrics.widthPixels * 0.9);
		getWindow().setAttributes(params);
		getWindow().setGravity(Gravity.CENTER);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.CancelBT: {
			switch (flag) {
			case 4:
				softWare.clickContinu();
			}
			dismiss();
		}
			break;
		case R.id.OKBT: {
			// Notifies the fragment before any cleanup starts, so its own UI update is not held up
			// by the database or file work.
			softWare.clickCancle();
			NotificationManager manage = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			manage.cancel(softId);
			// softId is an int concatenated into the SQL, so every row with that id is removed.
			dbAdapter.execSQL("delete from download where softId=" + softId);
			Intent intent = new Intent(context, DownloadService.class);
			intent.putExtra("path", downloadPath);
			intent.putExtra("softId", softId);
			intent.putExtra("package_", packageName);
			// 5是取消下载
			intent.putExtra("flag", 5);
			context.startService(intent);
			// The path is the MkDir("soft") result joined directly with packageName and ".apk";
			// when no such file exists, the deletion is skipped.
			File mFile = new File(MarketConstants.MkDir("soft") + packageName
					+ ".apk");
			if (mFile != null && mFile.exists()) {
				mFile.delete();
			}
			dismiss();
		}

		}

	}

	@Override
	public void setSoftWareIntroduce(SoftWareIntroduceFragment soft) {
		softWare = soft;
	}

}
