/*
 * Tests the Discovery tab of the launcher on a simulated campus. CMCC-EDU is scanned and
 * connected, a LocalServer holds the account, a geocoder shadow names a chosen province, and the
 * province's Wi-Fi service is registered so the page's bind receives it. openDiscovery stores the
 * accepted province in the launcher's preferences, builds the launcher and opens the tab. The
 * tests then click and poll, with the main looper's clock moving, until the page shows the
 * expected layout, text or service state. setUp sets static Contants values to mimic a fresh
 * process and a one-second logout wait; only the logout time is restored afterwards.
 */
package com.veltetix.llhb.market.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.veltetix.llhb.R;
import com.veltetix.llhb.Waits;
import com.veltetix.llhb.market.activity.MainFragActivity;
import com.veltetix.llhb.market.activity.me.WifiBuy;
import com.veltetix.llhb.market.activity.me.WifiExchange;
import com.veltetix.llhb.market.activity.service.WIFIServiceEDUForAnH;
import com.veltetix.llhb.market.activity.service.WIFIServiceEDUForHuN;
import com.veltetix.llhb.market.activity.service.WifiServiceTest;
import com.veltetix.llhb.market.fragment.DiscoveryPage.DiscoveryPageForWEBOfJiangX;
import com.veltetix.llhb.market.fragment.DiscoveryPage.DiscoveryPagePublic;
import com.veltetix.llhb.model.UserInfo;
import com.veltetix.llhb.tools.BusinessTool;
import com.veltetix.llhb.tools.Contants;
import com.veltetix.llhb.wifi.HeartBeatSuccessState;

import localserver.LocalServer;

/** The Discovery tab from the launcher, on a campus with CMCC-EDU in range. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { WifiServiceTest.ShadowCampusWifi.class, DiscoveryPageTest.ShadowProvinceGeocoder.class })
public class DiscoveryPageTest {
	private static final String MOBILE = "13800138000";

	/** The geocoding service: the province it names for the device's location. */
	@Implements(Geocoder.class)
	public static class ShadowProvinceGeocoder {
		/**
		 * Static so a test can set it before the page asks. Every lookup returns one address with
		 * this province as its admin area, whatever the coordinates.
		 */
		static String province;

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			Address address = new Address(Locale.CHINA);
			address.setAdminArea(province);
			return Collections.singletonList(address);
		}
	}

	private LocalServer server;
	private Application app;
	private WifiManager wifiManager;
	private MainFragActivity main;
	// Saved so tearDown can restore the static logout wait.
	private int louOutTime = Contants.discoveryPageFragmentLogOutTime;

	@Before
	public void setUp() {
		server = LocalServer.start();
		app = RuntimeEnvironment.getApplication();
		UserInfo user = new UserInfo();
		user.setUid("10001");
		user.setPhoneNumber(MOBILE);
		BusinessTool.putUser(user);
		wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		ScanResult edu = new ScanResult();
		edu.SSID = "CMCC-EDU";
		shadowOf(wifiManager).setScanResults(Collections.singletonList(edu));
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID("CMCC-EDU");
		shadowOf(wifiManager).setConnectionInfo(info);
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(
				ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
						ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// A new process: no heartbeat yet; going offline gives up waiting for its answer after a second.
		Contants.heartbacklongtime = -400;
		Contants.discoveryPageFragmentLogOutTime = 1;
	}

	@After
	public void tearDown() {
		Contants.discoveryPageFragmentLogOutTime = louOutTime;
	}

	/** The service the page binds, as Android would hand it over. */
	private IBinder serve(Class<? extends Service> type) {
		Intent intent = new Intent(app, type);
		// Creates the service and registers the binder from its onBind, so the page's bind reaches
		// this same instance. A test can keep the binder to read the service's status.
		IBinder binder = Robolectric.buildService(type, intent).create().get().onBind(intent);
		shadowOf(app).setComponentNameAndServiceForBindService(intent.getComponent(), binder);
		return binder;
	}

	/** Starts the launcher with the province the user accepted earlier and shows the Discovery tab. */
	private void openDiscovery(String province) {
		// Written before the launcher is built, so the province is already stored when the
		// launcher starts.
		app.getSharedPreferences(MainFragActivity.PROVINCE_PREFS, Context.MODE_PRIVATE).edit()
				.putString("storyprovince", province).commit();
		main = Robolectric.buildActivity(MainFragActivity.class).setup().get();
		click(R.id.tab_rbo_discover);
		until("the default view", new Callable<Boolean>() {
			public Boolean call() {
				// The default view shows the connect layout and hides the online layout.
				return visible(R.id.cmcc_edu_onlinelayot) && !visible(R.id.wifi_offlinelayout);
			}
		});
	}

	private void click(int id) {
		main.findViewById(id).performClick();
		// Idles without moving the clock, so only what the click posted for now runs.
		ShadowLooper.idleMainLooper();
	}

	private boolean visible(int id) {
		return main.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private String text(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	/** Waits with the clock running: the service and the page move on delays. */
	private static void until(String what, final Callable<Boolean> condition) {
		Waits.until(what, new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// Each poll advances the clock 200 ms before checking.
				ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
				return condition.call();
			}
		});
	}

	/** Taps connect and answers the first-use notice. */
	private TextView connect(boolean dontAskAgain) {
		// The first connect shows a notice, and its checkbox is passed in as the dontAskAgain
		// choice.
		click(R.id.cmcc_edu_onlinebutton);
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		((CheckBox) notice.findViewById(R.id.checkBox)).setChecked(dontAskAgain);
		notice.findViewById(R.id.sure).performClick();
		// After sure, the newest dialog is the progress dialog, whose wifi_info text collects the
		// connection steps.
		return (TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.wifi_info);
	}

	@Test
	public void aHuNUserConnectsSeesTheRemainingTimeAndGoesOffline() {
		serve(WIFIServiceEDUForHuN.class);
		openDiscovery("湖南省");
		until("the remaining time", new Callable<Boolean>() {
			public Boolean call() {
				// The account's time shows in minutes: 60 before connecting.
				return text(R.id.wifi_remainingTime).equals("60");
			}
		});
		// Half of it is used up elsewhere before this connection.
		server.user(MOBILE).put("times", "1830");
		// 1830 s is 30.5 minutes, and the page must show 30.
		final TextView progress = connect(true);
		until("online", new Callable<Boolean>() {
			public Boolean call() {
				return visible(R.id.wifi_offlinelayout) && progress.getText().toString().contains("验证成功")
						&& text(R.id.wifi_remainingTime).equals("30");
			}
		});
		assertTrue(progress.getText().toString().contains("正在连接EDU"));
		assertTrue(text(R.id.log_time).contains("30"));
		// The ticked box is stored as "true" under isclickcheckbox in the fragment's preferences.
		assertEquals("true", app.getSharedPreferences(DiscoveryPageFragment.class.getName(), Context.MODE_PRIVATE)
				.getString("isclickcheckbox", null));

		click(R.id.cmcc_edu_offlinebutton);
		until("offline", new Callable<Boolean>() {
			public Boolean call() {
				// Going offline must clear the server's session and bring back the connect layout.
				return server.user(MOBILE).get("logonsessid") == null && visible(R.id.cmcc_edu_onlinelayot)
						&& !visible(R.id.wifi_offlinelayout);
			}
		});
	}

	@Test
	public void anAnHProvinceConnectsThroughTheAnHService() {
		final WIFIServiceEDUForAnH.IWifiService service = (WIFIServiceEDUForAnH.IWifiService) serve(
				WIFIServiceEDUForAnH.class);
		openDiscovery("安徽省");
		connect(false);
		until("online", new Callable<Boolean>() {
			public Boolean call() {
				// Online is checked through the AnH binder's status, which shows that this
				// province used the AnH service.
				return visible(R.id.wifi_offlinelayout) && service.getWifiStatus() instanceof HeartBeatSuccessState;
			}
		});
	}

	@Test
	public void aJiangXProvinceShowsTheWebPageOnTheHuNService() {
		serve(WIFIServiceEDUForHuN.class);
		openDiscovery("江西省");
		// JiangX shows the web login layout instead of the EDU connect layout.
		assertTrue(visible(R.id.cmcc_web_onlinelayot));
	}

	@Test
	public void buyAndGetTimeOpenTheirScreens() {
		serve(WIFIServiceEDUForHuN.class);
		openDiscovery("湖南省");
		click(R.id.wifi_buyTime);
		assertEquals(WifiBuy.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		click(R.id.wifi_getTime);
		assertEquals(WifiExchange.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void withWifiOffTheConnectButtonStaysOffUntilTheSwitchTurnsWifiOn() {
		serve(WIFIServiceEDUForHuN.class);
		// Wi-Fi is turned off before the page opens, so the connect button starts unclickable and
		// must follow the switch both ways.
		wifiManager.setWifiEnabled(false);
		openDiscovery("湖南省");
		final View connect = main.findViewById(R.id.cmcc_edu_onlinebutton);
		assertFalse(connect.isClickable());
		click(R.id.wifi_button);
		until("connect offered", new Callable<Boolean>() {
			public Boolean call() {
				return connect.isClickable();
			}
		});
		click(R.id.wifi_button);
		until("connect off", new Callable<Boolean>() {
			public Boolean call() {
				return !connect.isClickable();
			}
		});
		// The second switch click turned Wi-Fi off again.
		assertFalse(wifiManager.isWifiEnabled());
	}

	@Test
	public void theLocatedProvinceIsOfferedAndKeptForTheNextStart() {
		// The geocoder shadow ignores the coordinates, so only the province set below matters.
		Location changsha = new Location(LocationManager.NETWORK_PROVIDER);
		changsha.setLatitude(28.2);
		changsha.setLongitude(112.9);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(
				LocationManager.NETWORK_PROVIDER, changsha);
		ShadowProvinceGeocoder.province = "湖南省";
		// Cleared so the wait below sees the value the page locates.
		Contants.onlineprovince = null;
		serve(WIFIServiceEDUForAnH.class);
		openDiscovery("安徽省");
		until("located", new Callable<Boolean>() {
			public Boolean call() {
				return "湖南省".equals(Contants.onlineprovince);
			}
		});
		// The label keeps the accepted province until the user takes the offer.
		assertEquals("安徽省", text(R.id.locationTextView));
		click(R.id.locationTextView);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("当前定位为湖南省", shadowOf(offer).getMessage().toString());
		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("湖南省", text(R.id.locationTextView));

		// Cleared so the next launcher must read the province back from preferences.
		Contants.storyprovince = null;
		Robolectric.buildActivity(MainFragActivity.class).setup();
		assertEquals("湖南省", Contants.storyprovince);
	}

	private DiscoveryPageFragment discovery() {
		// Returns the first attached DiscoveryPageFragment, or null when there is none.
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof DiscoveryPageFragment) {
				return (DiscoveryPageFragment) f;
			}
		}
		return null;
	}

	/** The page's helper for the views and dialogs all provinces share. */
	private static DiscoveryPagePublic helper(DiscoveryPageFragment page) throws Exception {
		// The helper is a private field, so it is read by reflection.
		java.lang.reflect.Field field = DiscoveryPageFragment.class.getDeclaredField("discoveryPagePublic");
		field.setAccessible(true);
		return (DiscoveryPagePublic) field.get(page);
	}

	@Test
	public void aWebProvinceMatchedBeforeTheEndOfTheListKeepsItsWebPage() {
		serve(WIFIServiceEDUForHuN.class);
		app.getSharedPreferences(MainFragActivity.PROVINCE_PREFS, Context.MODE_PRIVATE).edit()
				.putString("storyprovince", "江西省").commit();
		main = Robolectric.buildActivity(MainFragActivity.class).setup().get();
		// An extra entry is appended to the launcher's web province list. JiangX comes before it
		// and must still get the web page.
		main.cmcc_webArray.put("广东");
		click(R.id.tab_rbo_discover);
		assertTrue(visible(R.id.cmcc_web_onlinelayot));
	}

	@Test
	public void aPageAskedToCheckTheWifiBeforeItHasAViewBuildsItsHelper() throws Exception {
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID("CMCC-EDU");
		shadowOf(info).setBSSID("00:11:22:33:44:55");
		shadowOf(wifiManager).setConnectionInfo(info);
		// The launcher is only created, and the fragment is added without a container, so the page
		// has no view.
		main = Robolectric.buildActivity(MainFragActivity.class).create().get();
		final DiscoveryPageFragment page = new DiscoveryPageFragment();
		main.getSupportFragmentManager().beginTransaction().add(page, "discovery").commit();
		main.getSupportFragmentManager().executePendingTransactions();
		assertNull(page.view);
		// Asked to check Wi-Fi while it has no view, the page must still build its helper. The
		// wait allows for the helper to be built by later posted work.
		page.updateWifiClickDiscover();
		until("the page helper", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return helper(page) != null;
			}
		});
	}

	@Test
	public void yesOnTheTimeIsUpNoticeKeepsTheScreenLiveAndClosesTheProgressTwoSecondsOn() throws Exception {
		serve(WIFIServiceEDUForHuN.class);
		openDiscovery("湖南省");
		DiscoveryPagePublic page = helper(discovery());
		// The progress dialog is open when the time-is-up notice arrives with the OfflineState
		// tag.
		page.infoDialog.show();
		page.showDialog("剩余时长", "你的时长已经用完,亲！！！做任务可以获得时长哦", "OfflineState");
		long start = System.currentTimeMillis();
		// The negative button gives the yes answer here. It must return at once, and the progress
		// dialog closes only after two seconds of looper time.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		// Under a second of real time shows that the answer did not block the main thread.
		assertTrue(System.currentTimeMillis() - start < 1000);
		assertTrue(page.infoDialog.isShowing());
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertFalse(page.infoDialog.isShowing());
	}

	@Test
	public void closingTheLauncherStopsTheWebPagesChecks() {
		serve(WIFIServiceEDUForHuN.class);
		app.getSharedPreferences(MainFragActivity.PROVINCE_PREFS, Context.MODE_PRIVATE).edit()
				.putString("storyprovince", "江西省").commit();
		ActivityController<MainFragActivity> launcher = Robolectric.buildActivity(MainFragActivity.class).setup();
		main = launcher.get();
		click(R.id.tab_rbo_discover);
		DiscoveryPageForWEBOfJiangX web = discovery().discoveryPageForWEBOfJiangX;
		// While the launcher lives, the web page keeps a what == 0 message queued on its checker.
		// Destroying the launcher must remove it, and it must not come back in five more seconds.
		assertTrue(web.onLineChecker.hasMessages(0));
		launcher.pause().stop().destroy();
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		assertFalse(web.onLineChecker.hasMessages(0));
	}
}
