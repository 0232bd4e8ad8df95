package com.veltetix.llhb.game;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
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
	private Application app;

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
		final SoftWareInfo info = Robolectric.buildActivity(SoftWareInfo.class,
				new Intent(app, SoftWareInfo.class).putExtra("softId", softId).putExtra("flagPosition", 0)).setup().get();
		Waits.until("details loaded", new Callable<Boolean>() {
			public Boolean call() {
				return ((TextView) info.findViewById(R.id.sofeinfor_name)).getText().length() > 0;
			}
		});
		return info;
	}

	@Test
	public void detailsShowTheServersGameAndScreenshots() {
		SoftWareInfo info = openDetails(2);
		assertEquals("跑酷", ((TextView) info.findViewById(R.id.sofeinfor_name)).getText().toString());
		assertEquals("类型:动作", ((TextView) info.findViewById(R.id.game_kind)).getText().toString());
		assertEquals("版本:1.2", ((TextView) info.findViewById(R.id.game_version)).getText().toString());
		assertEquals("超过80次下载", ((TextView) info.findViewById(R.id.download_number)).getText().toString());
		final Gallery gallery = (Gallery) info.findViewById(R.id.gallery);
		assertEquals(1, gallery.getAdapter().getCount());
		Waits.until("screenshot loaded", new Callable<Boolean>() {
			public Boolean call() {
				return gallery.getChildCount() > 0
						&& ((ImageView) gallery.getChildAt(0)).getDrawable() instanceof BitmapDrawable;
			}
		});
	}

	@Test
	public void downloadEndsDoneWithTheFileAndTheInstaller() {
		SoftWareInfo info = openDetails(1);
		info.findViewById(R.id.software_info_foot1_button_down).performClick();
		Waits.until("service started", new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(app).peekNextStartedService() != null;
			}
		});
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(DownloadService.class.getName(), start.getComponent().getClassName());
		Robolectric.buildService(DownloadService.class, start).create().startCommand(0, 1);
		Waits.until("download done and installer started", new Callable<Boolean>() {
			public Boolean call() {
				Cursor c = new DBAdapter(app).rawQuery("select status from download where softId=1", null);
				return c.moveToFirst() && c.getInt(0) == 7 && shadowOf(app).peekNextStartedActivity() != null;
			}
		});
		File apk = new File(MarketConstants.MkDir("soft") + "com.example.xiaoxiaole.apk");
		assertEquals(new File("stubs/files/game1.apk").length(), apk.length());
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(apk), install.getData());
	}
}
