/*
 * Runs the campus Wi-Fi services for two provinces through their binders. It works against a
 * LocalServer and a Wi-Fi shadow that can join only networks listed in the scan results. Each test
 * binds a service as a page would, starts or probes the connection, and then steps the main looper
 * in 100 ms ticks with short real sleeps until the service's WifiMachine reaches the expected
 * state. It then compares the server's account with what the application keeps. The heartbeat
 * intervals in Contants are static, so setUp shortens them and tearDown puts back the values saved
 * when the test object was built.
 */
package com.veltetix.llhb.market.activity.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;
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
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.veltetix.llhb.JBLApplication;
import com.veltetix.llhb.model.UserInfo;
import com.veltetix.llhb.tools.BusinessTool;
import com.veltetix.llhb.tools.Contants;
import com.veltetix.llhb.wifi.HeartBeatSuccessState;
import com.veltetix.llhb.wifi.IState;
import com.veltetix.llhb.wifi.OfflineState;
import com.veltetix.llhb.wifi.StopHeartBeatSyncSuccessState;
import com.veltetix.llhb.wifi.TrafficMannerProblem;
import com.veltetix.llhb.wifi.WifiMachine;
import com.veltetix.llhb.wifi.WifiMannerDefaultShow;

import localserver.LocalServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WifiServiceTest.ShadowCampusWifi.class)
public class WifiServiceTest {
	private static final String MOBILE = "13800138000";

	/** The device's Wi-Fi: a network can be joined only while it is in range (in the scan results). */
	@Implements(WifiManager.class)
	public static class ShadowCampusWifi extends ShadowWifiManager {
		@Implementation
		protected boolean enableNetwork(int netId, boolean attemptConnect) {
			WifiConfiguration config = getWifiConfiguration(netId);
			for (ScanResult r : getScanResults()) {
				if (config != null && config.SSID.equals("\"" + r.SSID + "\"")) {
					return super.enableNetwork(netId, attemptConnect);
				}
			}
			return false;
		}
	}

	private LocalServer server;
	private JBLApplication app;
	private WifiManager wifiManager;
	/**
	 * Saved so tearDown can restore the static intervals this test changes.
	 */
	private int hearttime = Contants.Wifiservicehearttime;
	private int hearttimeerror = Contants.Wifiservicehearttimeerror;

	@Before
	public void setUp() {
		server = LocalServer.start();
		app = (JBLApplication) RuntimeEnvironment.getApplication();
		UserInfo user = new UserInfo();
		user.setUid("10001");
		user.setPhoneNumber(MOBILE);
		BusinessTool.putUser(user);
		// On campus: CMCC-EDU in range, and once joined the device is on it.
		wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		// CMCC-EDU is in range, the device reports it as its SSID, and ConnectivityManager shows
		// Wi-Fi connected, so the services see a working campus network.
		inRange("CMCC-EDU");
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID("CMCC-EDU");
		shadowOf(wifiManager).setConnectionInfo(info);
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(
				ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
						ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// 300 for both heartbeat intervals, so a beat comes due within a few of the 100 ms steps.
		Contants.Wifiservicehearttime = 300;
		Contants.Wifiservicehearttimeerror = 300;
	}

	@After
	public void tearDown() {
		Contants.Wifiservicehearttime = hearttime;
		Contants.Wifiservicehearttimeerror = hearttimeerror;
	}

	private void inRange(String... ssids) {
		// Replaces the whole scan list with one ScanResult per SSID, setting only SSID. No
		// arguments would mean nothing in range.
		List<ScanResult> results = new ArrayList<ScanResult>();
		for (String ssid : ssids) {
			ScanResult r = new ScanResult();
			r.SSID = ssid;
			results.add(r);
		}
		shadowOf(wifiManager).setScanResults(results);
	}

	/** Binds the service as the Discovery pages do and returns the binder their connection gets. */
	private IBinder bind(Class<? extends Service> type) {
		Intent intent = new Intent(app, type);
		// Fails unless the manifest declares the service, because a bind to an undeclared service
		// would not reach it.
		assertNotNull("service not declared", app.getPackageManager().resolveService(intent, 0));
		Service service = Robolectric.buildService(type, intent).create().get();
		// Registering the service's own onBind result makes bindService hand exactly that binder
		// to the connection below.
		shadowOf(app).setComponentNameAndServiceForBindService(intent.getComponent(), service.onBind(intent));
		final IBinder[] bound = new IBinder[1];
		app.bindService(intent, new ServiceConnection() {
			public void onServiceConnected(ComponentName name, IBinder binder) {
				bound[0] = binder;
			}

			public void onServiceDisconnected(ComponentName name) {
			}
		}, Context.BIND_AUTO_CREATE);
		// The connection callback is posted to the main looper, so bound[0] is set only after this
		// idle.
		ShadowLooper.idleMainLooper();
		return bound[0];
	}

	/** 100 ms of the service's ticks, and real time for the requests on worker threads. */
	private static void step() throws InterruptedException {
		// Advances the looper clock 100 ms for the service's ticks, then sleeps 20 ms real time
		// for requests on worker threads.
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		Thread.sleep(20);
	}

	/** Lets replies still under way arrive, without a further tick. */
	private static void settle() throws InterruptedException {
		// Sleeps 300 ms for replies from worker threads, then runs what they posted without moving
		// the clock.
		Thread.sleep(300);
		ShadowLooper.idleMainLooper();
	}

	private static void runUntil(WifiMachine machine, Class<? extends IState> state) throws InterruptedException {
		// Up to 1500 steps, 150 s of looper time, stopping as soon as the state is reached. The
		// assert message names the state the machine ended in.
		for (int i = 0; i < 1500 && !state.isInstance(machine.getState()); i++) {
			step();
		}
		assertTrue("state " + machine.getState(), state.isInstance(machine.getState()));
	}

	@Test
	public void huNConnectsAndKeepsTheTimeTheServerCountsDown() throws Exception {
		WIFIServiceEDUForHuN.IWifiService binder = (WIFIServiceEDUForHuN.IWifiService) bind(WIFIServiceEDUForHuN.class);
		WifiMachine machine = binder.getWIFIService().stateMachine;
		binder.startConnection();
		runUntil(machine, HeartBeatSuccessState.class);
		assertTrue(wifiManager.isWifiEnabled());

		// A second between beats: the next beats report it and the server counts it down.
		Thread.sleep(1100);
		for (int i = 0; i < 300 && server.user(MOBILE).getLongValue("times") == 3600; i++) {
			step();
		}
		settle();
		long left = server.user(MOBILE).getLongValue("times");
		assertTrue("time not counted down: " + left, left < 3600);
		assertTrue(machine.getState() instanceof HeartBeatSuccessState);
		// The application's log time and Contants.heartbacklongtime must both hold the server's
		// remaining time.
		assertEquals(left, app.getWifiInfo().getLog_time());
		assertEquals(left, Contants.heartbacklongtime);
	}

	@Test
	public void anHGetsTheAccountOnTheSecondJoinAndGoingOfflineEndsTheSession() throws Exception {
		WIFIServiceEDUForAnH.IWifiService binder = (WIFIServiceEDUForAnH.IWifiService) bind(WIFIServiceEDUForAnH.class);
		WifiMachine machine = binder.getWIFIService().stateMachine;
		binder.startConnection();
		runUntil(machine, HeartBeatSuccessState.class);
		settle();
		JSONObject user = server.user(MOBILE);
		// The app must keep the session id the server issued. Stopping must clear it on the
		// server.
		assertEquals(user.getString("logonsessid"), app.getWifiInfo().getLogonsessid());

		binder.stopConnection();
		runUntil(machine, StopHeartBeatSyncSuccessState.class);
		assertNull(user.getString("logonsessid"));
	}

	@Test
	public void withoutCmccEduInRangeTheJoinGivesUpAfterItsTries() {
		inRange("ChinaNet");
		WIFIServiceEDUForAnH.IWifiService binder = (WIFIServiceEDUForAnH.IWifiService) bind(WIFIServiceEDUForAnH.class);
		binder.startConnection();
		// Two minutes of looper time at once. With only ChinaNet in range every join fails, and
		// each try leaves one configured network, so their number equals
		// Contants.Wifiservicetimeout.
		ShadowLooper.idleMainLooper(120, TimeUnit.SECONDS);
		assertTrue(binder.getWifiStatus() instanceof WifiMannerDefaultShow);
		assertEquals(Contants.Wifiservicetimeout, wifiManager.getConfiguredNetworks().size());
	}

	@Test
	public void aUserWhoseTimeIsSpentIsTakenOffline() throws Exception {
		// With no time left on the server, the service must end offline with a log time of 0.
		server.user(MOBILE).put("times", "0");
		WIFIServiceEDUForHuN.IWifiService binder = (WIFIServiceEDUForHuN.IWifiService) bind(WIFIServiceEDUForHuN.class);
		WifiMachine machine = binder.getWIFIService().stateMachine;
		binder.startConnection();
		runUntil(machine, OfflineState.class);
		assertEquals(0, app.getWifiInfo().getLog_time());
	}

	@Test
	public void withNoNetworkAtAllTheFirstProbeGivesUpAfterItsTriesAndWifiComesBack() throws Exception {
		// Both the server being offline and mobile data being disconnected leave the probe no
		// route at all.
		server.online = false;
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(
				ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
						ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
		WIFIServiceEDUForHuN huN = ((WIFIServiceEDUForHuN.IWifiService) bind(WIFIServiceEDUForHuN.class)).getWIFIService();
		// getInitState starts the probe without startConnection. Wi-Fi must be on again once the
		// probe gives up.
		huN.getInitState();
		runUntil(huN.stateMachine, TrafficMannerProblem.class);
		assertTrue(wifiManager.isWifiEnabled());
		WIFIServiceEDUForAnH anH = ((WIFIServiceEDUForAnH.IWifiService) bind(WIFIServiceEDUForAnH.class)).getWIFIService();
		anH.getInitState();
		runUntil(anH.stateMachine, TrafficMannerProblem.class);
		assertTrue(wifiManager.isWifiEnabled());
	}
}
