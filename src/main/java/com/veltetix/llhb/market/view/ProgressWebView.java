/*
 * A WebView subclass that owns a thin horizontal ProgressBar child and sends page events to
 * whichever of the two listener sets has been supplied. setDefaultSetting must run before any
 * load, because it installs the inner WebViewClient and WebChromeClient and exposes JsBridge;
 * without it there is no progress, timeout, history or callback handling. Each page start arms a
 * one-shot timeout and clears loadFailed. An error sets loadFailed and may trigger one reload.
 * Each finish cancels the timeout and, only while loadFailed is still false, records history and
 * resets the retry flag. Calls from page scripts are posted back to the view's thread.
 */
package com.veltetix.llhb.market.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

import com.veltetix.llhb.db.DBHelper;
import com.veltetix.llhb.interfaces.LoadURLInterface;
import com.veltetix.llhb.market.interfaces.WebViewScrollListener;
import com.veltetix.llhb.tools.JBLTools;

/**
 * 顶端带进度条的 WebView。
 * 首页（setHomePageFragment）：页内链接交给 NewActivity.setNewActivity(url) 在新页面打开；
 * 网页里的 llhb.setNewActivity(1~11) 打开对应的原生页面；加载失败先重试一次，再失败报 setIsReload(true)；
 * 20 秒没加载完报 loadUrlTimeout；滚动报给 WebViewScrollListener。
 * 加载完的网页（标题和地址）记入浏览记录 tb_history，同一地址只留最新一条。
 * 其他页面（setInterface）：页面开始/结束报 startPage/stopPage，llhb://share 报 setShare，
 * 网页里的 llhb.authSuccess(手机号) 报 authSuccess。
 */
@SuppressWarnings("deprecation")
public class ProgressWebView extends WebView {

	/** 首页实现的回调 */
	public interface NewActivity {
		void setNewActivity(String url);

		/** 网页按编号 1~11 打开原生页面 */
		void setNewActivity(int content);

		void setIsReload(boolean isReload);

		boolean getIsWifiReload();

		void loadUrlTimeout();

		void setIsWifiReload(boolean isWifiReload);
	}

	/**
	 * Name under which JsBridge is exposed to page scripts, so pages call llhb.setNewActivity(n)
	 * or llhb.authSuccess(phone); renaming it breaks every page that uses the bridge.
	 */
	public static final String JS_NAME = "llhb";
	/**
	 * Delay in milliseconds before the timeout check runs: 20000 ms is 20 seconds after
	 * onPageStarted.
	 */
	private static final long LOAD_TIMEOUT = 20000;
	private ProgressBar progressBar;
	private NewActivity newActivity;
	private WebViewScrollListener scrollListener;
	private LoadURLInterface loadInterface;
	/**
	 * Shared between onReceivedError, which sets it, and onPageStarted, which clears it;
	 * onPageFinished reads it to skip the history write and to leave the retry flag alone after a
	 * failed load.
	 */
	private boolean loadFailed;

	/**
	 * Checks progress only at the moment it fires, so a page that reached 100 just before gets no
	 * report; without a home page listener it does nothing.
	 */
	private Runnable timeout = new Runnable() {
		@Override
		public void run() {
			if (getProgress() < 100 && newActivity != null) {
				newActivity.loadUrlTimeout();
			}
		}
	};

	public ProgressWebView(Context context) {
		this(context, null);
	}

	public ProgressWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Progress bar created in code with the platform horizontal style, so its value follows
		// setProgress from 0 to 100.
		progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		// WebView is an AbsoluteLayout, so these params place the bar at x=0, y=0, full width and
		// 6 pixels high; onScrollChanged later moves the same params object.
		progressBar.setLayoutParams(new AbsoluteLayout.LayoutParams(
				AbsoluteLayout.LayoutParams.MATCH_PARENT, 6, 0, 0));
		addView(progressBar);
	}

	/** 首页：fragment 实现 NewActivity，若也实现 WebViewScrollListener 则收到滚动 */
	public void setHomePageFragment(NewActivity fragment) {
		this.newActivity = fragment;
		// A listener that does not also implement WebViewScrollListener gets no scroll reports,
		// and scrollListener keeps any earlier value.
		if (fragment instanceof WebViewScrollListener) {
			this.scrollListener = (WebViewScrollListener) fragment;
		}
	}

	public void setInterface(LoadURLInterface loadInterface) {
		this.loadInterface = loadInterface;
	}

	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface", "AddJavascriptInterface" })
	public void setDefaultSetting() {
		// Settings and clients applied here affect only later loads, so call this before the first
		// loadUrl.
		WebSettings settings = getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setCacheMode(WebSettings.LOAD_DEFAULT);
		setWebViewClient(new ProgressWebViewClient());
		setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				progressBar.setProgress(newProgress);
				// Hides the bar exactly at 100, for example 99 keeps it visible; onPageStarted
				// shows it again for the next load.
				progressBar.setVisibility(newProgress == 100 ? View.GONE : View.VISIBLE);
				super.onProgressChanged(view, newProgress);
			}
		});
		// Registers one JsBridge instance for the life of this view; its methods read the listener
		// fields when they run, not when registered.
		addJavascriptInterface(new JsBridge(), JS_NAME);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// 进度条随页面滚动留在可见区顶端
		AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) progressBar.getLayoutParams();
		// l and t are the current scroll offsets in pixels; copying them into the bar position
		// keeps it pinned to the visible top, for example t=500 puts the bar at y=500 inside the
		// content.
		lp.x = l;
		lp.y = t;
		progressBar.setLayoutParams(lp);
		super.onScrollChanged(l, t, oldl, oldt);
		if (scrollListener != null) {
			// onTop is called on every scroll change with the new offsets, not only when the page
			// reaches the top.
			scrollListener.onTop(l, t);
			// Content height times scale gives the content's pixel height. With content 2000 at
			// scale 1.5, which is 3000 pixels, a view 800 high scrolled to t=2200 gives 3000 -
			// 3000 = 0, which is below 1, so onBottom fires.
			if (getContentHeight() * getScale() - (getHeight() + t) < 1) {
				scrollListener.onBottom(l, t);
			}
		}
	}

	private class ProgressWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Checked before the home page branch, so a share link is never handed to
			// setNewActivity(String) and is never loaded, even when no loadInterface is set.
			if (url.startsWith("llhb://share")) {
				if (loadInterface != null) {
					loadInterface.setShare();
				}
				return true;
			}
			// With a home page listener every other link is handed out and true stops this view
			// from loading it; otherwise false lets the link load here.
			if (newActivity != null) {
				newActivity.setNewActivity(url);
				return true;
			}
			return false;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Reset on each start, including the reload issued from onReceivedError, so only an
			// error during the current load counts.
			loadFailed = false;
			progressBar.setVisibility(View.VISIBLE);
			// Removing before posting leaves at most one pending timeout and restarts the 20
			// second window on every page start, redirects included.
			removeCallbacks(timeout);
			postDelayed(timeout, LOAD_TIMEOUT);
			if (loadInterface != null) {
				loadInterface.startPage(url);
			}
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			progressBar.setVisibility(View.GONE);
			removeCallbacks(timeout);
			// The retry flag is cleared only after a load without error, so the next failure again
			// gets one automatic reload.
			if (newActivity != null && !loadFailed) {
				newActivity.setIsWifiReload(false);
			}
			if (loadInterface != null) {
				loadInterface.stopPage(view, url);
			}
			if (!loadFailed) {
				// An empty or null title is replaced by the URL inside saveHistory.
				saveHistory(view.getTitle(), url);
			}
			super.onPageFinished(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// WebView still calls onPageFinished after an error, and this flag is what keeps that
			// call from treating the page as loaded.
			loadFailed = true;
			if (newActivity != null) {
				// The first failure sets the flag and reloads. If that reload fails too, the flag
				// is still true, so setIsReload(true) is reported. Without a home page listener
				// nothing but loadFailed changes.
				if (!newActivity.getIsWifiReload()) {
					// 第一次失败（多半是网络刚连上）重试一次
					newActivity.setIsWifiReload(true);
					view.reload();
				} else {
					newActivity.setIsReload(true);
				}
			}
		}
	}

	/**
	 * Deletes every existing row for the URL before inserting, so tb_history holds one row per URL
	 * with the latest title and the date as yyyy-MM-dd; a new DBHelper is opened and closed on
	 * each call.
	 */
	private void saveHistory(String title, String url) {
		DBHelper dbHelper = new DBHelper(getContext());
		dbHelper.getWritableDatabase().delete("tb_history", "url = ?", new String[] { url });
		dbHelper.insertData("INSERT INTO tb_history(title, url, date) VALUES (?,?,?)",
				new String[] { title == null || "".equals(title) ? url : title, url, JBLTools.getDate() });
		dbHelper.close();
	}

	/** 网页里以 llhb.xxx() 调用，在网页线程上，转到主线程 */
	private class JsBridge {
		@JavascriptInterface
		public void setNewActivity(final int content) {
			post(new Runnable() {
				@Override
				public void run() {
					// The listener is read when the posted runnable runs. The number is passed on
					// as the page sent it, with no range check here.
					if (newActivity != null) {
						newActivity.setNewActivity(content);
					}
				}
			});
		}

		@JavascriptInterface
		public void authSuccess(final String phoneNum) {
			post(new Runnable() {
				@Override
				public void run() {
					// Without a loadInterface the phone number from the page is dropped.
					if (loadInterface != null) {
						loadInterface.authSuccess(phoneNum);
					}
				}
			});
		}
	}
}
