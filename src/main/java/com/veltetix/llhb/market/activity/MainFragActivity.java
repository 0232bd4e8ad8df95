/*
 * Hosts the tabbed main screen. onCreate loads the four province lists from string-array resources
 * and starts province detection on a background thread. It then hands itself to the me and
 * discovery fragments and to the bottom menu as its tab callback. Each go* tab method calls show,
 * which hides the current fragment and shows or adds the target in one transaction. A fragment is
 * added to main_content only the first time it is shown; after that it is just hidden and shown. A
 * receiver registered for the activity's lifetime toasts custom push messages.
 */
package com.veltetix.llhb.market.activity;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.webkit.WebView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.veltetix.llhb.R;
import com.veltetix.llhb.market.fragment.ActivityPageFragment;
import com.veltetix.llhb.market.fragment.BottomMenuFragment;
import com.veltetix.llhb.market.fragment.DiscoveryPageFragment;
import com.veltetix.llhb.market.fragment.HomePageFragment;
import com.veltetix.llhb.market.fragment.MePageFragment;
import com.veltetix.llhb.market.fragment.MessagePageFragment;
import com.veltetix.llhb.market.interfaces.ToolbarItemInterface;
import com.veltetix.llhb.tools.Contants;

/**
 * 主界面：顶部搜索栏、五个标签页（首页、消息、活动、发现、我）和底部导航。
 */
public class MainFragActivity extends SherlockFragmentActivity implements ToolbarItemInterface,
		DiscoveryPageFragment.ReloadHomeURL {

	/** 推送的自定义消息，JPushReceiver 在本界面在前台时发出 */
	public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";
	/**
	 * Set true in onResume and false in onPause; being static, it is shared across every instance
	 * of this activity.
	 */
	public static boolean isForeground = false;
	/** 保存用户确认的省份（键 storyprovince） */
	public static final String PROVINCE_PREFS = "province";

	/** 有 CMCC-EDU 的省份，以及各自的连接方式：M1 湖南方式，M2 安徽方式，web 网页认证 */
	public JSONArray cmcc_eduArray;
	public JSONArray cmcc_edu_M1_Array;
	public JSONArray cmcc_edu_M2_Array;
	public JSONArray cmcc_webArray;

	/**
	 * The five tab fragments are created with the activity and reused, so their state survives
	 * switching tabs.
	 */
	private HomePageFragment homePageFragment = new HomePageFragment();
	private MessagePageFragment messagePageFragment = new MessagePageFragment();
	private ActivityPageFragment activityPageFragment = new ActivityPageFragment();
	private DiscoveryPageFragment discoveryPageFragment = new DiscoveryPageFragment();
	private MePageFragment mePageFragment = new MePageFragment();
	/**
	 * The fragment now visible in main_content, or null before the first show call.
	 */
	private Fragment current;
	/**
	 * Set through setReloadHomeUrl and consumed by openHomeUrl, which reloads the home WebView
	 * once and clears it.
	 */
	private boolean reloadHomeUrl;

	public interface HomeNav {
		void setHomeNav();
	}

	/**
	 * Toasts the message extra of each MESSAGE_RECEIVED_ACTION broadcast; it is registered in
	 * onCreate and unregistered in onDestroy.
	 */
	private final BroadcastReceiver messageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Toast.makeText(MainFragActivity.this, intent.getStringExtra("message"), Toast.LENGTH_LONG).show();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().hide();
		setContentView(R.layout.market_activity_main);
		// Each string-array resource becomes a JSONArray of its strings, in resource order.
		cmcc_eduArray = new JSONArray(Arrays.asList(getResources().getStringArray(R.array.cmcc_edu)));
		cmcc_edu_M1_Array = new JSONArray(Arrays.asList(getResources().getStringArray(R.array.cmcc_edu_m1)));
		cmcc_edu_M2_Array = new JSONArray(Arrays.asList(getResources().getStringArray(R.array.cmcc_edu_m2)));
		cmcc_webArray = new JSONArray(Arrays.asList(getResources().getStringArray(R.array.cmcc_web)));
		locateProvince();
		mePageFragment.setMainActivity(this);
		discoveryPageFragment.setMainActivity(this);
		BottomMenuFragment bottom = (BottomMenuFragment) getSupportFragmentManager().findFragmentById(
				R.id.bottom_menu_fragment);
		// The menu is given this activity as its ToolbarItemInterface before setHomeNav runs.
		bottom.setInterface(this);
		bottom.setHomeNav();
		registerReceiver(messageReceiver, new IntentFilter(MESSAGE_RECEIVED_ACTION));
	}

	/**
	 * 用户确认过的省份从本机读出；设备所在的省份由最近一次定位经 Geocoder 取得。
	 * 还没有确认过省份时，定位到的省份即作为确认的省份保存下来。
	 */
	private void locateProvince() {
		// The saved province is read on the calling thread, so Contants.storyprovince is available
		// when onCreate returns. Only the lookup runs on a thread, because
		// Geocoder.getFromLocation blocks.
		final SharedPreferences prefs = getSharedPreferences(PROVINCE_PREFS, MODE_PRIVATE);
		Contants.storyprovince = prefs.getString("storyprovince", null);
		final LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		new Thread() {
			public void run() {
				// Only cached fixes are used, network first and then GPS. No new fix is requested,
				// so with neither cached the thread ends and onlineprovince is left untouched.
				Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				if (location == null) {
					location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				}
				if (location == null) {
					return;
				}
				try {
					// Asks for at most one address; getAdminArea is its top-level administrative
					// area, which for a Chinese address is the province.
					List<Address> addresses = new Geocoder(MainFragActivity.this, Locale.CHINA).getFromLocation(
							location.getLatitude(), location.getLongitude(), 1);
					if (addresses != null && !addresses.isEmpty()) {
						Contants.onlineprovince = addresses.get(0).getAdminArea();
					}
				} catch (IOException e) {
					// A geocoder failure only skips the update; the save step below still runs
					// with whatever onlineprovince already holds.
					e.printStackTrace();
				}
				// Only a first detection is saved: once a province is in the preferences it is
				// read back above and never overwritten here.
				if (Contants.storyprovince == null && Contants.onlineprovince != null) {
					Contants.storyprovince = Contants.onlineprovince;
					prefs.edit().putString("storyprovince", Contants.storyprovince).commit();
				}
			}
		}.start();
	}

	@Override
	protected void onResume() {
		isForeground = true;
		super.onResume();
		// The pending url or reload is applied only while home is the visible tab; otherwise it
		// waits for goHome or a later resume.
		if (current == homePageFragment) {
			openHomeUrl();
		}
	}

	@Override
	protected void onPause() {
		isForeground = false;
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(messageReceiver);
		super.onDestroy();
	}

	private void show(Fragment fragment) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (current != null) {
			// If fragment is already current it is hidden and shown in the same transaction, so it
			// stays visible.
			ft.hide(current);
		}
		if (fragment.isAdded()) {
			ft.show(fragment);
		} else {
			ft.add(R.id.main_content, fragment);
		}
		ft.commit();
		// Runs the commit now instead of on a later main-loop pass, so callers such as goHome see
		// the new fragment state at once.
		getSupportFragmentManager().executePendingTransactions();
		current = fragment;
	}

	/** 首页；带 "url" 启动时在首页打开该页面 */
	@Override
	public void goHome() {
		show(homePageFragment);
		openHomeUrl();
	}

	private void openHomeUrl() {
		if (homePageFragment.getView() == null) {
			// 首页的视图在 onStart 之后才建好，由 onResume 再打开
			return;
		}
		// The url extra is removed after loading, so a later resume or goHome does not load it
		// again. A url takes precedence over a pending reload, which then stays set for the next
		// call.
		String url = getIntent().getStringExtra("url");
		WebView webView = (WebView) homePageFragment.getView().findViewById(R.id.home_webView);
		if (url != null) {
			getIntent().removeExtra("url");
			webView.loadUrl(url);
		} else if (reloadHomeUrl) {
			reloadHomeUrl = false;
			webView.reload();
		}
	}

	@Override
	public void goMessage() {
		show(messagePageFragment);
	}

	@Override
	public void goActivity() {
		show(activityPageFragment);
	}

	@Override
	public void goDiscovery() {
		show(discoveryPageFragment);
		// Called after show, so the discovery fragment is already added when it updates.
		discoveryPageFragment.updateWifiClickDiscover();
	}

	@Override
	public void goMe() {
		show(mePageFragment);
	}

	/** wifi 连上后首页需要重新加载 */
	@Override
	public void setReloadHomeUrl(boolean reload) {
		reloadHomeUrl = reload;
	}
}
