/*
 * Robolectric tests of the game centre against the local server: listing and showing games,
 * downloading through DownloadService into the download table and a file, package broadcasts, paid
 * tasks, network settings and the picture viewer. setUp starts the server, marks storage mounted
 * and fixes the user's uid and mobile number in MarketConstants before any activity is opened.
 * Tests drive activities, services and receivers directly and wait with Waits.until, which idles
 * the main looper until a condition holds. Download state is read back through status(), where -1
 * means no row. DownloadService.listTask is static, so tests that add to it empty it again before
 * they end.
 */
package com.game.jinjuzigame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.game.jinjuzigame.db.DBAdapter;
import com.game.jinjuzigame.main.MainActivityDownloadNotifyList;
import com.game.jinjuzigame.main.NetWorkSeting;
import com.game.jinjuzigame.main.SoftWareInfo;
import com.game.jinjuzigame.main.type.ActivityTypeInfoList;
import com.game.jinjuzigame.pakage.piczoom.TouchImageView;
import com.game.jinjuzigame.pakage.piczoom.ViewFrameLayout;
import com.game.jinjuzigame.service.AlarmReceiver;
import com.game.jinjuzigame.service.DownloadService;
import com.game.jinjuzigame.util.MarketConstants;
import com.veltetix.llhb.Waits;

import localserver.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class GameCentreTest {
	private Application app;
	/**
	 * Kept so tests can set its down flag or read the done logs and user records it has gathered.
	 */
	private LocalServer server;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		server = LocalServer.start();
		// Code that checks the external storage state finds it mounted, so downloads have
		// somewhere to be written.
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		// These match the uid and mobileNo that openList puts in its bundle, and the mobile number
		// is the user whose gold aTaskIsPaidOncePerUser reads from the server.
		MarketConstants.Uid = "10001";
		MarketConstants.mobileNo = "13800138000";
	}

	/**
	 * Opens the game list as the logged-in user, with uid and mobileNo inside a Bundle extra named
	 * info; it returns without waiting for the list to load.
	 */
	private ActivityTypeInfoList openList() {
		Bundle info = new Bundle();
		info.putString("uid", "10001");
		info.putString("mobileNo", "13800138000");
		return Robolectric.buildActivity(ActivityTypeInfoList.class,
				new Intent(app, ActivityTypeInfoList.class).putExtra("info", info)).setup().get();
	}

	/**
	 * Blocks until the name view has text, so callers work with details already loaded for softId.
	 */
	private SoftWareInfo openDetails(int softId) {
		final SoftWareInfo info = Robolectric.buildActivity(SoftWareInfo.class,
				new Intent(app, SoftWareInfo.class).putExtra("softId", softId)).setup().get();
		Waits.until("details loaded", new Callable<Boolean>() {
			public Boolean call() {
				return ((TextView) info.findViewById(R.id.sofeinfor_name)).getText().length() > 0;
			}
		});
		return info;
	}

	/**
	 * Reads the status column of softId's download row, or -1 when there is no row; the download
	 * tests treat 7 as finished.
	 */
	private int status(int softId) {
		Cursor c = new DBAdapter(app).rawQuery("select status from download where softId=" + softId, null);
		return c.moveToFirst() ? c.getInt(0) : -1;
	}

	@Test
	public void listShowsTheServersGames() {
		// The rows come from the server's answer, so the test waits for at least two before
		// reading any.
		final ListView list = (ListView) openList().findViewById(R.id.ac_game_list);
		Waits.until("games listed", new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() >= 2;
			}
		});
		// Row 1's view is built straight from the adapter because the list is never laid out here;
		// its name must be the server's 跑酷.
		TextView name = (TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.sofeinfor_name);
		assertEquals("跑酷", name.getText().toString());
	}

	@Test
	public void detailsShowTheTappedGame() {
		// Game 1 must show its name and its price written with a ¥ prefix.
		SoftWareInfo info = openDetails(1);
		assertEquals("消消乐", ((TextView) info.findViewById(R.id.sofeinfor_name)).getText().toString());
		assertEquals("¥1.5", ((TextView) info.findViewById(R.id.soft_money)).getText().toString());
	}

	@Test
	public void downloadEndsInstalledAndCancelRemovesIt() throws Exception {
		// An installer outside com.android.packageinstaller, as on many devices.
		ComponentName installer = new ComponentName("com.google.android.packageinstaller", "com.android.packageinstaller.InstallStart");
		// Matches VIEW intents for file: URIs typed as APK archives, the intent the app uses for
		// installing.
		IntentFilter archives = new IntentFilter(Intent.ACTION_VIEW);
		archives.addCategory(Intent.CATEGORY_DEFAULT);
		archives.addDataScheme("file");
		archives.addDataType("application/vnd.android.package-archive");
		// Registering both the component and its filter lets resolveActivity find this installer
		// later.
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(installer);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(installer, archives);
		SoftWareInfo info = openDetails(1);
		// Pressing download only records a service start under Robolectric, so the test takes the
		// recorded intent and builds the service itself.
		info.findViewById(R.id.software_info_foot1_button_down).performClick();
		Waits.until("service started", new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(app).peekNextStartedService() != null;
			}
		});
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(DownloadService.class.getName(), start.getComponent().getClassName());
		// startCommand(0, 1) passes flags 0 and start id 1 after create, which runs the download
		// against the local server.
		Robolectric.buildService(DownloadService.class, start).create().startCommand(0, 1);
		Waits.until("download done", new Callable<Boolean>() {
			public Boolean call() {
				return status(1) == 7;
			}
		});
		// The file is named after the game's package, and its length must equal the server's stub
		// APK.
		File apk = new File(MarketConstants.MkDir("soft") + "com.example.xiaoxiaole.apk");
		assertEquals(new File("stubs/files/game1.apk").length(), apk.length());
		// Once the download finishes the app starts the installer by itself with a VIEW intent for
		// the file.
		Waits.until("installer started", new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(app).peekNextStartedActivity() != null;
			}
		});
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(apk), install.getData());
		// The done notification's tap opens the installer.
		shadowOf(Looper.getMainLooper()).idle();
		NotificationManager notes = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification id 1 is the finished download's note; the intent saved in its PendingIntent
		// is resolved rather than compared, so any registered installer handling APK archives
		// qualifies.
		Intent tap = shadowOf(shadowOf(notes).getNotification(1).contentIntent).getSavedIntent();
		assertEquals(installer, app.getPackageManager().resolveActivity(tap, 0).activityInfo.getComponentName());
		// In the finished state the install button starts the same file URI again.
		info.findViewById(R.id.software_info_foot6_button_install).performClick();
		assertEquals(Uri.fromFile(apk), shadowOf(app).getNextStartedActivity().getData());

		// Cancel asks for confirmation; pressing OK in the latest dialog must delete both the
		// download row and the APK file.
		info.findViewById(R.id.software_info_foot_cancle_5).performClick();
		android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.OKBT).performClick();
		assertEquals(-1, status(1));
		assertFalse(apk.exists());
	}

	@Test
	public void myDownloadsShowsTheRunningTask() throws Exception {
		// A first download whose server never answers holds its task while a second game loads and downloads.
		ServerSocket held = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		// The held socket is bound but never accepted from, so the first task's request gets no
		// answer; its path extra is redirected there instead of the local server.
		Intent first = startedDownload(1).putExtra("path", "http://127.0.0.1:" + held.getLocalPort() + "/game1.apk");
		// Each service is built on its own and its onStartCommand called directly with the
		// recorded intent.
		Robolectric.buildService(DownloadService.class, first).create().get().onStartCommand(first, 0, 1);
		// Game 2 is the download whose row the test expects last in the list.
		Intent start = startedDownload(2);
		Robolectric.buildService(DownloadService.class, start).create().get().onStartCommand(start, 0, 1);
		// The main looper is not run, so the finished task stays in the list.
		ListView list = (ListView) Robolectric.buildActivity(MainActivityDownloadNotifyList.class).create().get()
				.findViewById(R.id.ac_notify_list);
		View row = null;
		// Rebuilds the last row from the adapter up to 300 times, 20 ms apart (about 6 s), until
		// its progress reads 100%; if it never does, the assertions below fail.
		for (int i = 0; i < 300; i++) {
			row = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
			if ("100%".equals(((TextView) row.findViewById(R.id.soft_progress)).getText().toString())) {
				break;
			}
			Thread.sleep(20);
		}
		assertEquals("跑酷", ((TextView) row.findViewById(R.id.sofeinfor_name)).getText().toString());
		assertEquals("100%", ((TextView) row.findViewById(R.id.soft_progress)).getText().toString());
		assertEquals("下载中", ((TextView) row.findViewById(R.id.soft_download_stute)).getText().toString());
		// Closing the socket ends the held download, and waiting for listTask to empty leaves the
		// shared static list clean for later tests.
		held.close();
		Waits.until("held download ended", new Callable<Boolean>() {
			public Boolean call() {
				return DownloadService.listTask.isEmpty();
			}
		});
	}

	/**
	 * Opens softId's details, presses download and returns the DownloadService start intent,
	 * taking it off the recorded queue so the next call sees only its own start.
	 */
	private Intent startedDownload(int softId) {
		openDetails(softId).findViewById(R.id.software_info_foot1_button_down).performClick();
		Waits.until("service started", new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(app).peekNextStartedService() != null;
			}
		});
		return shadowOf(app).getNextStartedService();
	}

	@Test
	public void failedLoadWithoutNetworkOpensNetworkSettings() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network and the server down, loading the list fails and the app must open
		// NetWorkSeting instead.
		shadowOf(cm).setActiveNetworkInfo(null);
		server.down = true;
		final ActivityTypeInfoList list = openList();
		Waits.until("network settings opened", new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(list).peekNextStartedActivity() != null;
			}
		});
		assertEquals(NetWorkSeting.class.getName(),
				shadowOf(list).getNextStartedActivity().getComponent().getClassName());
		// Built separately, since Robolectric only records the activity start.
		final NetWorkSeting settings = Robolectric.buildActivity(NetWorkSeting.class).setup().get();
		TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// wiperSwitch2 switches mobile data; the first click must turn it on.
		settings.findViewById(R.id.wiperSwitch2).performClick();
		assertTrue(phone.isDataEnabled());
		// Reporting a connected mobile network lets the settings screen notice data is up and
		// finish itself.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		Waits.until("mobile data up", new Callable<Boolean>() {
			public Boolean call() {
				return settings.isFinishing();
			}
		});
		// The views are still usable after finishing, so a second click must turn data off again.
		settings.findViewById(R.id.wiperSwitch2).performClick();
		assertFalse(phone.isDataEnabled());
	}

	@Test
	public void aTaskIsPaidOncePerUser() {
		// The list and game 2's details are opened first, as a user would, before
		// com.example.paoku is reported installed.
		openList();
		openDetails(2);
		Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.paoku"));
		// The same PACKAGE_ADDED is sent twice, waiting after each until the server holds that
		// many done logs, so both installs are reported.
		for (int i = 1; i <= 2; i++) {
			app.sendBroadcast(added);
			final int reports = i;
			Waits.until("reported", new Callable<Boolean>() {
				public Boolean call() {
					return server.games.donelogs.size() == reports;
				}
			});
		}
		// Despite two reports the user's gold must end at 1700, the balance expected after a
		// single payment.
		assertEquals("1700", server.user("13800138000").getString("gold"));
	}

	@Test
	public void removedPackageClearsItsDownloadRow() {
		// A finished row (status 7) for com.example.paoku stands in front of the removal.
		new DBAdapter(app).execSQL("insert into download (softId,_package,status) values (?,?,?)",
				new Object[] { 2, "com.example.paoku", 7 });
		Intent removed = new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.paoku"));
		// The manifest must register exactly one receiver for the removal intent before
		// AlarmReceiver is called directly and must delete the row.
		assertEquals(1, shadowOf(app).getReceiversForIntent(removed).size());
		new AlarmReceiver().onReceive(app, removed);
		assertEquals(-1, status(2));
	}

	@Test
	public void adapterStaysOpenAfterCheckingARecord() {
		DBAdapter db = new DBAdapter(app);
		// An unknown softId has no record; the same DBAdapter must still take an insert and answer
		// a second query afterwards.
		assertTrue(db.hasNoDownloadRecord("3"));
		db.execSQL("insert into download (softId,status) values (?,?)", new Object[] { 3, 2 });
		assertFalse(db.hasNoDownloadRecord("3"));
	}

	@Test
	public void detailsSurviveRecreation() {
		ActivityController<SoftWareInfo> details = Robolectric.buildActivity(SoftWareInfo.class,
				new Intent(app, SoftWareInfo.class).putExtra("softId", 1)).setup();
		// recreate() destroys and rebuilds the activity; the new instance must load game 1 again
		// and show its scroll view.
		final SoftWareInfo info = details.recreate().get();
		Waits.until("details loaded", new Callable<Boolean>() {
			public Boolean call() {
				return "消消乐".equals(((TextView) info.findViewById(R.id.sofeinfor_name)).getText().toString());
			}
		});
		assertEquals(View.VISIBLE, info.findViewById(R.id.scrollView1).getVisibility());
	}

	@Test
	public void serviceTakesARestartAndAPauseBeforeItsDownloadBegins() {
		DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
		// A null intent is what the system passes when it restarts a sticky service, and the call
		// must not throw.
		service.onStartCommand(null, 0, 1);
		// A task still queued behind another download has not taken its bean yet.
		DownloadService.MTask queued = service.new MTask();
		// listTask holds one-entry maps keyed by softId; this one registers the queued task under
		// softId 1.
		Map<Integer, DownloadService.MTask> map = new Hashtable<Integer, DownloadService.MTask>();
		map.put(1, queued);
		DownloadService.listTask.add(map);
		try {
			// The test expects flag 3 for softId 1 to mark the queued task paused; the finally
			// block takes the map back out of the static list even if the call throws.
			service.onStartCommand(new Intent(app, DownloadService.class).putExtra("softId", 1).putExtra("flag", 3), 0, 2);
		} finally {
			DownloadService.listTask.remove(map);
		}
		assertTrue(queued.paused);
	}

	@Test
	public void closedNetworkSettingsStopPolling() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Mobile is reported disconnected, so switching data on leaves the screen waiting with its
		// polling thread running.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
		ActivityController<NetWorkSeting> settings = Robolectric.buildActivity(NetWorkSeting.class).setup();
		settings.get().findViewById(R.id.wiperSwitch2).performClick();
		Waits.until("polling", polling(true));
		// Pausing, stopping and destroying the screen must end that thread.
		settings.pause().stop().destroy();
		Waits.until("polling stopped", polling(false));
	}

	private static Callable<Boolean> polling(final boolean running) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return polling() == running;
			}
		};
	}

	/**
	 * The test holds no reference to the polling thread, so it scans every live thread's stack for
	 * a frame whose class name ends with NetWorkSeting$NetWorkThread.
	 */
	private static boolean polling() {
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			for (StackTraceElement frame : stack) {
				if (frame.getClassName().endsWith("NetWorkSeting$NetWorkThread")) {
					return true;
				}
			}
		}
		return false;
	}

	@Test
	public void rowsAndInstallsFollowTheirOwnPackage() {
		// com.example.xiaoxiaole is installed and game 1 has a finished row, so its list row must
		// hide sizeLayout.
		PackageInfo installed = new PackageInfo();
		installed.packageName = "com.example.xiaoxiaole";
		installed.applicationInfo = new ApplicationInfo();
		installed.applicationInfo.packageName = installed.packageName;
		shadowOf(app.getPackageManager()).installPackage(installed);
		DBAdapter db = new DBAdapter(app);
		db.execSQL("insert into download (softId,_package,status) values (?,?,?)",
				new Object[] { 1, "com.example.xiaoxiaole", 7 });
		final ListView list = (ListView) openList().findViewById(R.id.ac_game_list);
		Waits.until("rows drawn", new Callable<Boolean>() {
			public Boolean call() {
				// ListView creates child rows only after layout, so each poll measures and lays it
				// out at 360x640 px before idling the looper.
				list.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY),
						View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY));
				list.layout(0, 0, 360, 640);
				shadowOf(Looper.getMainLooper()).idle();
				return list.getChildCount() >= 2
						&& list.getChildAt(0).findViewById(R.id.sizeLayout).getVisibility() == View.GONE;
			}
		});
		// 跑酷 has no download record and is not installed.
		assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.sizeLayout).getVisibility());

		// Adding game 2's package must delete its row, leave game 1's row at status 7, and an
		// unrelated package must raise no toast.
		db.execSQL("insert into download (softId,_package,status) values (?,?,?)",
				new Object[] { 2, "com.example.paoku", 7 });
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.paoku")));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(-1, status(2));
		assertEquals(7, status(1));
		// Resetting first makes the null check apply only to the broadcast for com.example.other.
		ShadowToast.reset();
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.other")));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(null, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pictureViewerFitsAndGrowsSmallPictures() throws Exception {
		DisplayMetrics screen = app.getResources().getDisplayMetrics();
		// The bitmap is twice the screen width and 1.1 times that tall: a 320 px screen gives
		// 640x704, and the frame's child must be scaled to exactly the screen width.
		int width = screen.widthPixels * 2;
		ViewFrameLayout frame = new ViewFrameLayout(app, new Handler(),
				Bitmap.createBitmap(width, width * 11 / 10, Bitmap.Config.ARGB_8888));
		assertEquals(screen.widthPixels, frame.getChildAt(0).getLayoutParams().width);

		// Laid out at only 20x20, the view must grow to at least 100 px wide after an ACTION_UP at
		// (10, 10).
		final TouchImageView small = new TouchImageView(app, new Handler(), 360, 640);
		small.layout(0, 0, 20, 20);
		// The touch runs on a daemon thread joined for 5 s, so a handler that blocks fails the
		// isAlive check instead of hanging the run.
		Thread lift = new Thread() {
			public void run() {
				small.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
			}
		};
		lift.setDaemon(true);
		lift.start();
		lift.join(5000);
		assertFalse(lift.isAlive());
		assertTrue(small.getWidth() >= 100);
	}
}
