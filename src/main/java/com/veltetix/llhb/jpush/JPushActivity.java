/*
 * Shows an opened push notification. onCreate inflates the layout and wires the back button to
 * finish. It then fills the title and content from the launch intent's extras. With no extras it
 * stops after wiring back, and the layout's own texts stay. A web page loads only when webUrl is
 * non-empty.
 */
package com.veltetix.llhb.jpush;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.veltetix.llhb.R;
import com.veltetix.llhb.market.activity.BaseFragActivity;

/**
 * 点开的推送通知：显示标题和内容，有 webUrl 时在下方打开网页。
 * JPushReceiver 传来 JPush 的 bundle 加上 webUrl/content/title/push。
 */
public class JPushActivity extends BaseFragActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The feature must be requested before setContentView adds content; calling it afterwards
		// makes Android throw.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.jpush_activity);
		findViewById(R.id.back).setOnClickListener(this);
		Bundle bundle = getIntent().getExtras();
		if (bundle == null) {
			return;
		}
		// The title is set only when present, so a missing title keeps the layout's text; the
		// content is set even when it is null.
		if (bundle.getString("title") != null) {
			((TextView) findViewById(R.id.jpush_title)).setText(bundle.getString("title"));
		}
		((TextView) findViewById(R.id.jpush_content)).setText(bundle.getString("content"));
		String webUrl = bundle.getString("webUrl");
		if (webUrl != null && !"".equals(webUrl)) {
			WebView webView = (WebView) findViewById(R.id.jpush_webview);
			webView.getSettings().setJavaScriptEnabled(true);
			webView.setWebViewClient(new WebViewClient());
			webView.loadUrl(webUrl);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		default:
			break;
		}
	}
}
