/*
 * Shows a themed modal loading dialog with a text title and a frame animation, and runs a
 * registered callback whenever it is dismissed.
 */
package com.veltetix.llhb.market.activity.base;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltetix.llhb.R;

/**
 * 自定义进行条
 *
 */
public class BaseProgressDialog extends Dialog {

	private ImageView im;
	private AnimationDrawable drawable;
	private Context context;
	private String progressText;
	private LoadingCancelCallBack loadingCancel;

	public BaseProgressDialog(Context context) {
		super(context, R.style.loading_dialog_theme);
		this.context = context;
	}
	public BaseProgressDialog(Context context,String title) {
		super(context, R.style.loading_dialog_theme);
		this.context = context;
		this.progressText = title;
	}
	
	
	public void setLoadingCancel(LoadingCancelCallBack loadingCancel){
		this.loadingCancel = loadingCancel;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.progressbar);
		TextView title = (TextView) findViewById(R.id.progress_title);
		// With no title given, falls back to the default progress string resource.
		title.setText((progressText==null?context.getString(R.string.progress_text):progressText));
		im = (ImageView) findViewById(R.id.progress_image);
		drawable = (AnimationDrawable) im.getDrawable();
	}

	@Override
	public void show() {
		super.show();
		// super.show() runs onCreate the first time, so im and drawable are set by now; posting
		// defers starting the animation until the view is attached.
		im.post(new Runnable() {
			@Override
			public void run() {
				drawable.start();
			}
		});
	}
	
	
	@Override
	public void dismiss() {
		// Runs on every dismiss call, before the dialog closes.
		if(loadingCancel != null){
			loadingCancel.loadCancel();
		}
		super.dismiss();
	}
	
	public void setLoadingTitle(String title){
		// The title is only applied in onCreate, which runs once per dialog, so on a dialog
		// already created this call just shows it.
		this.progressText = title;
		show();
	}
	public interface LoadingCancelCallBack{
		void loadCancel();
	}
}
