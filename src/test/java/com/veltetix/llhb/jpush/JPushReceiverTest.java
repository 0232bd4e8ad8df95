/*
 * Hands push-service intents straight to JPushReceiver, after checking that the manifest registers
 * exactly one receiver for each intent, then idles the main looper so posted work runs. Received
 * notifications are checked in the tb_message table, and opened ones through the JPushActivity
 * they start. Custom messages are checked through the toast shown while the launcher is in front.
 * Both notification tests share one JSON extras string with title, content and webUrl keys.
 */
package com.veltetix.llhb.jpush;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.veltetix.llhb.R;
import com.veltetix.llhb.db.DBHelper;
import com.veltetix.llhb.market.activity.MainFragActivity;
import com.veltetix.llhb.tools.JBLTools;

import localserver.LocalServer;

/** What the push service delivers, handed to the app's receiver as the host does. */
@RunWith(RobolectricTestRunner.class)
public class JPushReceiverTest {
	/**
	 * Each of the three values is expected verbatim by an assertion below: the title in the table
	 * and on screen, the content on screen, and webUrl as the page loaded.
	 */
	private static final String EXTRAS = "{\"title\":\"流量红包来了\",\"content\":\"签到送 10M 流量\",\"webUrl\":\"http://m.example/msg.php\"}";
	private final Application app = RuntimeEnvironment.getApplication();

	private void deliver(String action, String extraKey, String extra) {
		// The app's package name is added as a category. The size check then fails the test if the
		// manifest has no matching receiver or more than one.
		Intent push = new Intent(action).addCategory(app.getPackageName()).putExtra(extraKey, extra);
		assertEquals(1, shadowOf(app).getReceiversForIntent(push).size());
		// The receiver is called directly rather than through sendBroadcast, so the call is
		// synchronous, and anything it posts waits for the idle that follows.
		new JPushReceiver().onReceive(app, push);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aNotificationIsStoredOncePerTitle() {
		deliver(JPushInterface.ACTION_NOTIFICATION_RECEIVED, JPushInterface.EXTRA_EXTRA, EXTRAS);
		// A second delivery with the same title must not add a row. The stored date must equal
		// JBLTools.getDate() at the time the test runs.
		deliver(JPushInterface.ACTION_NOTIFICATION_RECEIVED, JPushInterface.EXTRA_EXTRA, EXTRAS);
		Cursor rows = new DBHelper(app).getReadableDatabase().rawQuery("SELECT title, date FROM tb_message", null);
		assertEquals(1, rows.getCount());
		rows.moveToFirst();
		assertEquals("流量红包来了", rows.getString(0));
		assertEquals(JBLTools.getDate(), rows.getString(1));
		rows.close();
	}

	@Test
	public void anOpenedNotificationShowsItsTitleContentAndPage() {
		deliver(JPushInterface.ACTION_NOTIFICATION_OPENED, JPushInterface.EXTRA_EXTRA, EXTRAS);
		// The intent the receiver started is built into a real JPushActivity so its views and
		// WebView can be read.
		Intent opened = shadowOf(app).getNextStartedActivity();
		JPushActivity activity = Robolectric.buildActivity(JPushActivity.class, opened).setup().get();
		assertEquals("流量红包来了", ((TextView) activity.findViewById(R.id.jpush_title)).getText().toString());
		assertEquals("签到送 10M 流量", ((TextView) activity.findViewById(R.id.jpush_content)).getText().toString());
		assertEquals("http://m.example/msg.php",
				shadowOf((WebView) activity.findViewById(R.id.jpush_webview)).getLastLoadedUrl());
	}

	@Test
	public void aCustomMessageReachesTheLauncherInFront() {
		LocalServer.start();
		// The launcher is built first so it is the screen in front when the custom message
		// arrives; LocalServer is started because building the launcher needs it.
		Robolectric.buildActivity(MainFragActivity.class).setup();
		deliver(JPushInterface.ACTION_MESSAGE_RECEIVED, JPushInterface.EXTRA_MESSAGE, "今晚八点抢红包");
		assertEquals("今晚八点抢红包", ShadowToast.getTextOfLatestToast());
	}
}
