package com.veltetix.llhb.market.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.veltetix.llhb.R;
import com.veltetix.llhb.tools.BusinessTool;

/**
 * 
 *@描述：网页
 */
public class HtmlActivity extends BaseFragActivity implements
		View.OnClickListener {
	private TextView titleBar;
	private ImageView back;
	private String title;
	private WebView webView;
	private String webUrl;
	private ProgressBar progressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_details_html);
		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundle = getIntent().getExtras();
			if (bundle != null) {
				if (bundle.containsKey("title")) {
					title = bundle.getString("title");
					bundle.remove("title");
				}
				if (bundle.containsKey("webUrl")) {
					webUrl = bundle.getString("webUrl") + "?uid="+BusinessTool.getUser().getUid();
					bundle.remove("webUrl");
				}
			}
		}
		// initView must run before initWebview, because initWebview configures the webView field
		// that initView looks up.
		initView();
		initWebview();
		// When no webUrl extra was passed, the field stays null and only a toast is shown.
		if (!(webUrl == null || "".equals(webUrl))) {
			webView.loadUrl(webUrl);
		} else {
			Toast.makeText(this, "页面读取错误！", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 界面初始化
	 */
	private void initView() {
		back = (ImageView) findViewById(R.id.back_image);
		titleBar = (TextView) findViewById(R.id.titleBar);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		webView = (WebView) findViewById(R.id.webView);
		back.setOnClickListener(this);

	}

	/**
	 * 初始化webview
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void initWebview() {
		webView.getSettings().setDefaultTextEncodingName("utf-8");// 设置编码
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setBackgroundColor(Color.argb(0, 0, 0, 0));// 背景透明
		// Returning true for every URL tells the WebView the app has handled it; non-share URLs
		// are reloaded into the same view so browsing never leaves the app.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if(url.contains("llhb://share")){
					showShare();
				}else{
					view.loadUrl(url);
				}
				
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}
		});

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// WebChromeClient reports progress from 0 to 100, so the bar is shown while
				// loading and hidden once it reaches 100.
				progressBar.setMax(100);
				progressBar.setProgress(newProgress);
				if (newProgress == 100) {
					progressBar.setVisibility(View.GONE);
				} else {
					progressBar.setVisibility(View.VISIBLE);
				}
			}
		});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean returnvalue;
		// Back goes back one page while the WebView has history; only after that does the key fall
		// through to the default handling that closes the activity.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			returnvalue = true;
		} else {
			returnvalue = super.onKeyDown(keyCode, event);
		}
		return returnvalue;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_image:
			// Loading is stopped before finishing so the page does not keep loading after the
			// screen closes.
			webView.stopLoading();
			finish();
			break;
		default:
			break;
		}

	}
	
	/**
	 * 分享
	 */
	public void shareBonus() {
		// Uses a plain-text ACTION_SEND intent wrapped in the system chooser rather than ShareSDK.
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, "流量红包");
		intent.putExtra(Intent.EXTRA_TEXT,getResources().getString(R.string.share_info));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(Intent.createChooser(intent, "请选择分享类型"));
	}
	
	/**
	 * 分享
	 */
	private void showShare() {
		// ShareSDK is initialised before the OnekeyShare panel is built; the title, share link and
		// site link all use the download address string.
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		oks.disableSSOWhenAuthorize();
		oks.setTitle(getString(R.string.share));
		oks.setTitleUrl(getString(R.string.download_address));
		oks.setText(getString(R.string.share_info));
		oks.setImagePath(getString(R.string.share_image));
		oks.setUrl(getString(R.string.download_address));
		oks.setComment("邀请好友送校园WLAN时长，多邀多送，送不停！");
		oks.setSite(getString(R.string.app_name));
		oks.setSiteUrl(getString(R.string.download_address));
		oks.show(this);
	}

}
