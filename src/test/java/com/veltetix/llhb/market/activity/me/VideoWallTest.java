/*
 * Exercises the video wall, reached from the Me tab and from home-page shortcut 11. The wall's
 * list comes from the LocalServer. Tapping a row records a start of the SDK's VideoPlayActivity,
 * which the test builds by hand and lets play to the end while the clock runs. The toast the wall
 * then shows says whether a reward was earned. Server gold and the Me tab's balance confirm that a
 * video with a play limit pays only once.
 */
package com.veltetix.llhb.market.activity.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.pc.android.video.activity.VideoPlayActivity;
import com.veltetix.llhb.R;
import com.veltetix.llhb.market.activity.MainFragActivity;
import com.veltetix.llhb.model.UserInfo;
import com.veltetix.llhb.tools.BusinessTool;

import localserver.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class VideoWallTest {
	/**
	 * Kept so the launcher can be paused and resumed, which makes the Me tab show the new balance.
	 */
	private ActivityController<MainFragActivity> controller;
	private MainFragActivity main;

	@Before
	public void setUp() {
		LocalServer.start();
		UserInfo user = new UserInfo();
		user.setUid("10001");
		user.setPhoneNumber("13800138000");
		BusinessTool.putUser(user);
		controller = Robolectric.buildActivity(MainFragActivity.class).setup();
		main = controller.get();
	}

	/** Runs the main looper with the clock going on (the player counts seconds) until done. */
	private static void waitUntil(String what, Callable<Boolean> done) throws Exception {
		// At most 200 rounds, each advancing the main looper 250 ms and sleeping 20 ms so worker
		// threads can answer. That is about 50 s of looper time before the test fails.
		for (int i = 0; i < 200; i++) {
			if (done.call()) {
				return;
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
			Thread.sleep(20);
		}
		fail("timed out waiting until " + what);
	}

	private static void waitForToast(final String text) throws Exception {
		waitUntil(text, new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	private static ListView listed(VideoWall wall) throws Exception {
		final ListView list = (ListView) wall.findViewById(R.id.video_listview);
		waitUntil("videos listed", new Callable<Boolean>() {
			public Boolean call() {
				// Any adapter counts as listed, even an empty one. The tests check the row count
				// themselves.
				return list.getAdapter() != null;
			}
		});
		return list;
	}

	private VideoWall open(Intent intent) {
		assertEquals(VideoWall.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(VideoWall.class, intent).setup().get();
	}

	private VideoWall openFromMe() {
		main.findViewById(R.id.tab_rbo_user).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.person_layout_video).performClick();
		return open(shadowOf(main).getNextStartedActivity());
	}

	/** Taps the row, plays the video the SDK starts to the end and waits for what the wall says. */
	private static void play(VideoWall wall, ListView list, int position, String told) throws Exception {
		ShadowToast.reset();
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		Intent intent = shadowOf(wall).getNextStartedActivity();
		assertEquals(VideoPlayActivity.class.getName(), intent.getComponent().getClassName());
		// The player is only recorded as started, so it is built here from its Intent. The wait
		// that follows lets its counted seconds run out.
		Robolectric.buildActivity(VideoPlayActivity.class, intent).setup();
		waitForToast(told);
	}

	private static String serverGold() {
		return LocalServer.get().user("13800138000").getString("gold");
	}

	@Test
	public void theWallListsTheServersVideosOrSaysItCouldNotLoad() throws Exception {
		LocalServer.get().down = true;
		openFromMe();
		waitForToast("加载失败");

		LocalServer.get().down = false;
		ListView list = listed(openFromMe());
		// The server offers three videos. Only the second row's title is checked.
		assertEquals(3, list.getAdapter().getCount());
		TextView title = (TextView) list.getAdapter().getView(1, null, list).findViewById(android.R.id.text1);
		assertEquals("新生入学指南", title.getText().toString());
	}

	@Test
	public void aVideoPlayedToTheEndEarnsGoldOnceWithinItsPlayLimit() throws Exception {
		main.findViewById(R.id.tab_rbo_user).performClick();
		final TextView gold = (TextView) main.findViewById(R.id.person_niubi);
		// The starting 1500 gold shows as ¥15.00.
		shows(gold, "¥15.00");
		// the home page's shortcut 11
		WebView home = (WebView) main.findViewById(R.id.home_webView);
		Object bridge = shadowOf(home).getJavascriptInterface("llhb");
		Method call = bridge.getClass().getMethod("setNewActivity", int.class);
		call.setAccessible(true);
		call.invoke(bridge, 11);
		shadowOf(Looper.getMainLooper()).idle();
		VideoWall wall = open(shadowOf(main).getNextStartedActivity());
		ListView list = listed(wall);

		// video 103 may be played once
		play(wall, list, 2, "播放完成,可获得一个奖励");
		waitUntil("gold credited", new Callable<Boolean>() {
			public Boolean call() {
				// One reward is 50 gold: 1500 + 50 = 1550.
				return "1550".equals(serverGold());
			}
		});
		// The same row played a second time hits its limit, and gold stays at 1550.
		play(wall, list, 2, "视频播放次数受限,无奖励");
		assertEquals("1550", serverGold());
		// a new list keeps the count
		VideoWall again = openFromMe();
		play(again, listed(again), 2, "视频播放次数受限,无奖励");
		assertEquals("1550", serverGold());

		// back on the Me tab
		controller.pause().resume();
		shows(gold, "¥15.50");
	}

	private static void shows(final TextView view, final String text) throws Exception {
		waitUntil(text, new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(view.getText().toString());
			}
		});
	}
}
