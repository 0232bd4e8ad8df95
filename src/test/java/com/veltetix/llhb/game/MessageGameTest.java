/*
 * Drives the game details screen, the download service and the Wi-Fi settings screen under
 * Robolectric against LocalServer. Each setUp starts the server, marks external storage as
 * mounted, and sets a fixed uid and mobile number in MarketConstants. Screens are opened with the
 * same intent extras the game list uses, and the tests poll with Waits.until because content
 * arrives asynchronously. The download test follows one chain: the details button, the service
 * start it queues, a DownloadService built by hand, the download table row, and the installer
 * intent and notification the app produces.
 */
package com.veltetix.llhb.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltetix.llhb.R;
import com.veltetix.llhb.Waits;
import com.veltetix.llhb.game.db.DBAdapter;
import com.veltetix.llhb.game.main.SoftWareInfo;
import com.veltetix.llhb.game.service.DownloadService;
import com.veltetix.llhb.game.util.MarketConstants;

import localserver.LocalServer;

/** The Message tab's copy of the game centre: details with screenshots, and a download to the installer. */
@RunWith(RobolectricTestRunner.class)
public class MessageGameTest {
	/**
	 * Robolectric's application, used to build intents, query the package manager, read recorded
	 * starts and open the database.
	 */
	private Application app;

	/**
	 * The static MarketConstants values and the storage state are set before any screen is built,
	 * so every test starts from the same account and storage conditions.
	 */
	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		LocalServer.start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MarketConstants.Uid = "10001";
		MarketConstants.mobileNo = "13800138000";
	}

	/** As the list's tap opens it: softId and flagPosition. */
	private SoftWareInfo openDetails(int softId) {
		// Builds SoftWareInfo through create, start and resume with the list's two extras, then
		// blocks in loaded(). Callers therefore get either a populated screen or a Waits timeout.
		return loaded(Robolectric.buildActivity(SoftWareInfo.class,
				new Intent(app, SoftWareInfo.class).putExtra("softId", softId).putExtra("flagPosition", 0)).setup().get());
	}

	private SoftWareInfo loaded(final SoftWareInfo info) {
		// The name TextView turning non-empty is taken as the sign that the details reply has been
		// applied. The same instance is returned so the call can wrap a builder chain.
		Waits.until("details loaded", new Callable<Boolean>() {
			public Boolean call() {
				return ((TextView) info.findViewById(R.id.sofeinfor_name)).getText().length() > 0;
			}
		});
		return info;
	}

	@Test
	public void detailsShowTheServersGameAndScreenshots() {
		// The expected strings below come from the local server's record for game id 2.
		SoftWareInfo info = openDetails(2);
		assertEquals("跑酷", ((TextView) info.findViewById(R.id.sofeinfor_name)).getText().toString());
		assertEquals("类型:动作", ((TextView) info.findViewById(R.id.game_kind)).getText().toString());
		assertEquals("版本:1.2", ((TextView) info.findViewById(R.id.game_version)).getText().toString());
		assertEquals("超过80次下载", ((TextView) info.findViewById(R.id.download_number)).getText().toString());
		final Gallery gallery = (Gallery) info.findViewById(R.id.gallery);
		// One screenshot in the record gives one adapter item. The wait after it then requires the
		// first child's image to be an actual decoded BitmapDrawable, not just an existing adapter
		// slot.
		assertEquals(1, gallery.getAdapter().getCount());
		Waits.until("screenshot loaded", new Callable<Boolean>() {
			public Boolean call() {
				return gallery.getChildCount() > 0
						&& ((ImageView) gallery.getChildAt(0)).getDrawable() instanceof BitmapDrawable;
			}
		});
	}

	@Test
	public void detailsComeBackWhenTheSystemRecreatesTheScreen() {
		// The controller is kept instead of calling openDetails, so the test can capture saved
		// state and drive the activity through pause, stop and destroy, as a system kill would.
		ActivityController<SoftWareInfo> screen = Robolectric.buildActivity(SoftWareInfo.class,
				new Intent(app, SoftWareInfo.class).putExtra("softId", 2).putExtra("flagPosition", 0)).setup();
		loaded(screen.get());
		Bundle state = new Bundle();
		screen.saveInstanceState(state).pause().stop().destroy();
		// A fresh activity is built from the same intent and given the saved Bundle through
		// setup(state). Its name must fill again, either from that state or from a new request.
		SoftWareInfo again = loaded(Robolectric.buildActivity(SoftWareInfo.class, screen.getIntent()).setup(state).get());
		assertEquals("跑酷", ((TextView) again.findViewById(R.id.sofeinfor_name)).getText().toString());
	}

	@Test
	public void downloadEndsDoneWithTheFileAndTheInstaller() throws Exception {
		// An installer outside com.android.packageinstaller, as on many devices.
		ComponentName installer = new ComponentName("com.google.android.packageinstaller", "com.android.packageinstaller.InstallStart");
		// The filter describes an APK handler: VIEW action, DEFAULT category, file scheme and the
		// package-archive MIME type. Without it, resolveActivity at the end would find no match
		// for the notification's intent.
		IntentFilter archives = new IntentFilter(Intent.ACTION_VIEW);
		archives.addCategory(Intent.CATEGORY_DEFAULT);
		archives.addDataScheme("file");
		archives.addDataType("application/vnd.android.package-archive");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(installer);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(installer, archives);
		// Clicking download only queues a service start, because Robolectric records service
		// starts rather than running them; the wait polls for that record.
		SoftWareInfo info = openDetails(1);
		info.findViewById(R.id.software_info_foot1_button_down).performClick();
		Waits.until("service started", new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(app).peekNextStartedService() != null;
			}
		});
		// getNextStartedService consumes the entry that peekNextStartedService only looked at.
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(DownloadService.class.getName(), start.getComponent().getClassName());
		// The service is built from the captured intent and onStartCommand is called with flags 0
		// and startId 1, standing in for what the system would do.
		Robolectric.buildService(DownloadService.class, start).create().startCommand(0, 1);
		Waits.until("download done and installer started", new Callable<Boolean>() {
			public Boolean call() {
				// Both must hold: the row's status column equal to 7, and an activity start
				// recorded. Checking the row alone could finish before the install intent is sent.
				// A new DBAdapter is opened on every poll.
				Cursor c = new DBAdapter(app).rawQuery("select status from download where softId=1", null);
				return c.moveToFirst() && c.getInt(0) == 7 && shadowOf(app).peekNextStartedActivity() != null;
			}
		});
		// The APK must sit in the soft folder with exactly the length of the stub the server
		// sends, so a partial download fails here.
		File apk = new File(MarketConstants.MkDir("soft") + "com.example.xiaoxiaole.apk");
		assertEquals(new File("stubs/files/game1.apk").length(), apk.length());
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(apk), install.getData());
		// The file's POSIX permissions on the host file system must not grant write access to
		// others.
		assertFalse(Files.getPosixFilePermissions(apk.toPath()).contains(PosixFilePermission.OTHERS_WRITE));
		// The done notification's tap opens the installer.
		shadowOf(Looper.getMainLooper()).idle();
		// After the looper runs pending work, notification id 1 must hold a PendingIntent whose
		// saved intent resolves to the installer registered above and points at the same file.
		NotificationManager notes = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent tap = shadowOf(shadowOf(notes).getNotification(1).contentIntent).getSavedIntent();
		assertEquals(installer, app.getPackageManager().resolveActivity(tap, 0).activityInfo.getComponentName());
		assertEquals(Uri.fromFile(apk), tap.getData());
	}

	@Test
	public void checkingForARowLeavesTheDatabaseOpen() {
		// The row is inserted through the same adapter after the first check. The second check
		// therefore only passes if the first call left that adapter's database usable.
		DBAdapter db = new DBAdapter(app);
		assertTrue(db.hasNoDownloadRecord("1"));
		db.execSQL("insert into download (softId) values (?)", new Object[] { 1 });
		assertFalse(db.hasNoDownloadRecord("1"));
	}

	@Test
	public void aStickyRestartWithoutIntentStartsNothing() {
		// onStartCommand is called directly with a null intent, as after a sticky restart. The
		// test passes as long as no exception is thrown.
		Robolectric.buildService(DownloadService.class).create().get().onStartCommand(null, 0, 1);
	}

	@Test
	public void leavingTheNetworkScreenEndsItsWaitForWifi() {
		// Wi-Fi is reported as disconnected, so the wait that the switch click starts cannot end
		// on its own.
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		ActivityController<NetWorkSeting> screen = Robolectric.buildActivity(NetWorkSeting.class).setup();
		screen.get().findViewById(R.id.wiperSwitch1).performClick();
		Waits.until("polling for Wi-Fi", new Callable<Boolean>() {
			public Boolean call() {
				return polling();
			}
		});
		// Destroying the screen must end the waiting thread; the second wait times out if it keeps
		// running.
		screen.pause().stop().destroy();
		Waits.until("polling ended", new Callable<Boolean>() {
			public Boolean call() {
				return !polling();
			}
		});
	}

	/**
	 * Scans every live thread's stack for a frame whose class name starts with NetWorkSeting plus
	 * "$". That matches the screen's nested and anonymous classes but not NetWorkSeting itself, so
	 * its lifecycle methods on the main thread do not count.
	 */
	private static boolean polling() {
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			for (StackTraceElement frame : stack) {
				if (frame.getClassName().startsWith(NetWorkSeting.class.getName() + "$")) {
					return true;
				}
			}
		}
		return false;
	}
}
