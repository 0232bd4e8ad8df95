/*
 * Asks the user to confirm cancelling a download. Confirming tears the download down: it removes
 * the notification and the database row, tells DownloadService to cancel, and deletes the
 * downloaded APK file. Declining only dismisses, except that when flag is 4 it first tells the
 * introduce fragment to continue. The owner must pass an Activity as context, because onCreate
 * casts it to read the screen width. The owner must also hand the fragment in through
 * setSoftWareIntroduce before any button is clicked.
 */
package com.veltetix.llhb.game;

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
import android.widget.Button;

import com.veltetix.llhb.R;
import com.veltetix.llhb.game.db.DBAdapter;
import com.veltetix.llhb.game.service.DownloadService;
import com.veltetix.llhb.game.util.MarketConstants;

import java.io.File;

public class SoftWareCancleDialog extends Dialog implements View.OnClickListener,SoftWareIntroduceFragment.ResultValueSoftWare
{
	private Context context;
	private int flag, softId;
	private String dPath;
	private String package_;
	private DBAdapter dbAdapter;
	private Button button;
	private SoftWareIntroduceFragment softWare;

	public SoftWareCancleDialog(Context context, int flag, int softId, String dPath, String package_, DBAdapter dbAdapter)
	{
		super(context, R.style.Theme_Dialog);
		this.context = context;
		this.flag = flag;
		this.softId = softId;
		this.dPath = dPath;
		this.package_ = package_;
		this.dbAdapter = dbAdapter;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog);
		
		button =(Button) findViewById(R.id.OKBT);
		button.setOnClickListener(this);
		findViewById(R.id.CancelBT).setOnClickListener(this);

		DisplayMetrics metrics = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
		android.view.WindowManager.LayoutParams params = getWindow().getAttributes();
		// The dialog is sized to 90% of the screen width, so 1080 pixels gives (int) 972.0 = 972.
		params.width = (int) (metrics.widthPixels * 0.9);
		getWindow().setAttributes(params);
		getWindow().setGravity(Gravity.CENTER);
	}

	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
		case R.id.CancelBT:
			// Only flag 4 triggers a callback, and any other flag just dismisses.
			switch (flag)
			{
			case 4:
				// softWare is set only through setSoftWareIntroduce, which must run before any
				// click.
				softWare.clickContinu();
				break;
			}
			dismiss();
			break;
		case R.id.OKBT:
			softWare.clickCancle();
			NotificationManager manage = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			manage.cancel(softId);// 取消notification
			// Deletes this download's record, keyed by softId.
			dbAdapter.execSQL("delete from download where softId=" + softId);
			
			// Flag 5 in the service intent means cancel, and path, softId and package_ identify
			// the download to the service.
			Intent intent = new Intent(context, DownloadService.class);
			intent.putExtra("path", dPath);
			intent.putExtra("softId", softId);
			intent.putExtra("package_", package_);
			intent.putExtra("flag",5);// 5标示取消下载
			context.startService(intent);

			// The APK is expected at the "soft" directory plus the package name plus ".apk", and
			// it is deleted only if it exists.
			File mFile = new File(MarketConstants.MkDir("soft") + package_ + ".apk");
			if (mFile != null && mFile.exists())
				mFile.delete();

			dismiss();
			break;
		}
	}

	@Override
	public void setSoftWareIntroduce(SoftWareIntroduceFragment soft) {
		softWare = soft;
	}

}
