/*
 * Hosts the market home page in a ProgressWebView inside a pull-to-refresh layout, and turns
 * callbacks from that web view into screen changes. On creation it loads URL_GET_HOST, ties the
 * refresh spinner to load progress, and hides the top menu fragment that the hosting activity
 * supplies. The web view calls back for new pages by URL or by numeric code, for a failed load,
 * and for scroll position; onTop shows the top menu once the scroll passes a sixth of the screen
 * height. A failed load swaps the web view for a tap-to-retry message through a handler.
 */
package com.veltetix.llhb.market.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.game.jinjuzigame.main.type.ActivityTypeInfoList;
import com.veltetix.llhb.R;
import com.veltetix.llhb.activity.ScannerManageActivity;
import com.veltetix.llhb.market.activity.HtmlActivity;
import com.veltetix.llhb.market.activity.login.UserLogin;
import com.veltetix.llhb.market.activity.me.FlowBuy;
import com.veltetix.llhb.market.activity.me.FlowExchange;
import com.veltetix.llhb.market.activity.me.PersonalGold;
import com.veltetix.llhb.market.activity.me.RedEnvelope;
import com.veltetix.llhb.market.activity.me.VideoWall;
import com.veltetix.llhb.market.activity.me.WifiBuy;
import com.veltetix.llhb.market.activity.me.WifiExchange;
import com.veltetix.llhb.market.interfaces.TopActionbarInterface;
import com.veltetix.llhb.market.interfaces.WebViewScrollListener;
import com.veltetix.llhb.market.view.ProgressWebView;
import com.veltetix.llhb.tools.BusinessTool;
import com.veltetix.llhb.utils.JBLPreference;
import com.veltetix.llhb.utils.UrlUtils;

public class HomePageFragment extends SherlockFragment implements ProgressWebView.NewActivity,View.OnClickListener,WebViewScrollListener{
	public static final String TAG="HomePageFragment_Market";
	private static final int HIDE_WEBVIEW=1;
	private ProgressWebView mWebView;
	private View view;
	/**
	 * Built when the fragment is constructed, so it is bound to that thread's looper, and
	 * HIDE_WEBVIEW messages change views on that thread.
	 */
	private Handler handler=new HomePageHandler();
	private TextView fail;
	/**
	 * Only stored and returned here, for ProgressWebView to read back through getIsWifiReload;
	 * nothing in this fragment branches on it.
	 */
	private boolean isWifiReload;
	private SwipeRefreshLayout swipeLayout;
	private TopMenuFragment topActionbarFragment;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view=inflater.inflate(R.layout.market_fragment_main_home, container, false);
		initView();
		initWebView();
		return view;
	}
	
	private void initView(){
	    mWebView=(ProgressWebView)view.findViewById(R.id.home_webView);
	    fail=(TextView)view.findViewById(R.id.home_fail);
	    swipeLayout=(SwipeRefreshLayout)view.findViewById(R.id.swipe_container);
	    swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				// Pull-to-refresh reloads whatever page the web view currently shows, not the
				// start address.
				mWebView.loadUrl(mWebView.getUrl());
			}
		});
	    swipeLayout.setColorScheme(R.color.blue, R.color.green, R.color.orange, R.color.red);
	    // The top menu is a fragment of the hosting activity, not of this fragment, so that
	    // activity's layout must already hold R.id.top_menu_fragment1 when this view is created.
	    topActionbarFragment=(TopMenuFragment)getActivity().getSupportFragmentManager().findFragmentById(R.id.top_menu_fragment1);
	    topActionbarFragment.setTopActionbar(new TopActionbarInterface() {
			
			@Override
			public void goUserCenter() {
				
			}
			
			@Override
			public void goSearch() {
				
			}
			
			@Override
			public void goHot() {
				
			}
			
			@Override
			public void goEditInput() {
				// Opens the search page in a new MainFragActivity, built the same way as
				// setNewActivity(String) builds its intent.
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				Bundle bundle = new Bundle();
				bundle.putString("url",UrlUtils.URL_GET_HOST_SEARCH);
				intent.putExtras(bundle);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setClassName("com.veltetix.llhb",
						"com.veltetix.llhb.market.activity.MainFragActivity");
				startActivity(intent);
			}

			@Override
			public void goCode() {
				try {
					Intent intent=new Intent();
					intent.setClass(getActivity(), ScannerManageActivity.class);
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	    // Starts hidden; onTop is the only code here that shows it again.
	    topActionbarFragment.getView().setVisibility(View.GONE);
	    fail.setOnClickListener(this);
	}
	
	
	
	public void initWebView(){
		// Registered before any load so the web view can call back into this fragment from its
		// first page on.
		mWebView.setHomePageFragment(HomePageFragment.this);
		mWebView.setDefaultSetting();
		//load url
		String website = JBLPreference.getInstance(getActivity()).readString("webAddress");
		// Any stored address other than URL_GET_HOST is overwritten in preferences, so the load
		// below uses URL_GET_HOST.
		if(!website.equals(UrlUtils.URL_GET_HOST)){
			JBLPreference.getInstance(HomePageFragment.this.getActivity()).writeString("webAddress", UrlUtils.URL_GET_HOST);
			website = UrlUtils.URL_GET_HOST;
		}
		if (website != null && website.length() != 0) {
			mWebView.loadUrl(website);
		}else{
			mWebView.loadUrl(UrlUtils.URL_GET_HOST);
		}
		mWebView.setWebChromeClient(new WebChromeClient(){
			
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Progress 40 turns the spinner on, and later steps leave it on because of the
				// isRefreshing check; progress 100 turns it off.
				if (newProgress == 100) {
	                // Stop progress indicator here
	                swipeLayout.setRefreshing(false);
	            } else {
	                // Load progress image here
	                if (!swipeLayout.isRefreshing()) {
	                    swipeLayout.setRefreshing(true);
	                }
	            }
				super.onProgressChanged(view, newProgress);
			}
		});
		mWebView.setDownloadListener(new DownloadListener() {
			
			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
			}
		});
	}

	@Override
	public void setNewActivity(String url) {
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		Bundle bundle = new Bundle();
		bundle.putString("url", url);
		intent.putExtras(bundle);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setClassName("com.veltetix.llhb",
				"com.veltetix.llhb.market.activity.MainFragActivity");
		startActivity(intent);
	}

	@Override
	public void setIsReload(boolean isReload) {
		// The argument is ignored; every call hides the web view and shows the retry message.
		handler.sendEmptyMessage(HIDE_WEBVIEW);
	}

	@Override
	public boolean getIsWifiReload() {
		return isWifiReload;
	}
	
	

	@Override
	public void loadUrlTimeout() {
		
	}

	@Override
	public void setIsWifiReload(boolean isWifiReload) {
		this.isWifiReload=isWifiReload;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.home_fail:
			// Reloads the failed page and puts the web view back in place of the failure text,
			// undoing what HIDE_WEBVIEW did.
			mWebView.reload();
			mWebView.setVisibility(View.VISIBLE);
			fail.setVisibility(View.GONE);
			break;

		default:
			break;
		}
	}
	
	@SuppressLint("HandlerLeak")
	class HomePageHandler extends Handler{

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case HIDE_WEBVIEW:
				// 重试后仍加载失败：换成失败提示，点击重新加载
				mWebView.setVisibility(View.GONE);
				fail.setVisibility(View.VISIBLE);
				break;
			}
		}
		
	}

	/**
	 * Maps a numeric code from the page to a screen: 1–6 and 9–11 open app activities, 7 opens the
	 * share chooser, 8 opens login, and any other code does nothing.
	 */
	public void setNewActivity(int content) {
		switch (content) {
		case 1:
			startActivity(new Intent(getActivity(), FlowBuy.class));
			break;
		case 2:
			startActivity(new Intent(getActivity(), FlowExchange.class));
			break;
		case 3:
			startActivity(new Intent(getActivity(), PersonalGold.class));
			break;
		case 4:
			startActivity(new Intent(getActivity(), WifiBuy.class));
			break;
		case 5:
			startActivity(new Intent(getActivity(), WifiExchange.class));
			break;
		case 6:
			startActivity(new Intent(getActivity(), HtmlActivity.class));
			break;
		case 7:
			shareBonus();
			break;
		case 8:
			getActivity().startActivity(new Intent(getActivity(), UserLogin.class));
			break;
		case 9:
			getActivity().startActivity(new Intent(getActivity(), RedEnvelope.class));
			break;
		case 10:
			// 我的试玩
			Bundle bundle = new Bundle();
			// The trial list gets the current user's uid and phone number inside a nested bundle
			// under "info".
			bundle.putString("uid", BusinessTool.getUser().getUid());
			bundle.putString("mobileNo", BusinessTool.getUser().getPhoneNumber());
			Intent intent = new Intent(getActivity(), ActivityTypeInfoList.class);
			intent.putExtra("info", bundle);
			getActivity().startActivity(intent);
			break;
		case 11:
			getActivity().startActivity(new Intent(getActivity(), VideoWall.class));
			break;
		default:
			break;
		}
	}
	
	//分享流量红包
	public void shareBonus(){
		// Sends plain text (subject plus the share_info string) through the system chooser, so the
		// user picks the target app.
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, "流量红包");
		intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_info));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(Intent.createChooser(intent, "请选择分享类型"));
	}

	@Override
	public void onBottom(float x, float y) {
		
	}

	@Override
	public void onTop(float x, float y) {
		// For a screen height of 1200, y of 200 or more shows the top menu and anything below
		// hides it.
		if(y>=BusinessTool.getHeight()/6){
			topActionbarFragment.getView().setVisibility(View.VISIBLE);
		}else{
			topActionbarFragment.getView().setVisibility(View.GONE);
		}
	}

}
