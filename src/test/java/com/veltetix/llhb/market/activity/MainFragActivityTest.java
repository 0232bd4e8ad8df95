/*
 * Exercises the launcher activity MainFragActivity. Each test starts LocalServer, stores a
 * logged-in user through BusinessTool, and builds the activity. Tab clicks are followed by idling
 * the main looper so fragment changes take effect, and front() then finds the page visible in the
 * main content container. The tests cover tab switching, native screens opened from the Me tab and
 * from the home page's JavaScript bridge, the Message tab's game list with and without a stored
 * user, and the Message tab's download handler and package-install handling of the download table.
 */
package com.veltetix.llhb.market.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.game.jinjuzigame.main.type.ActivityTypeInfoList;
import com.veltetix.llhb.R;
import com.veltetix.llhb.Waits;
import com.veltetix.llhb.game.db.DBAdapter;
import com.veltetix.llhb.market.activity.me.FlowBuy;
import com.veltetix.llhb.market.fragment.ActivityPageFragment;
import com.veltetix.llhb.market.fragment.DiscoveryPageFragment;
import com.veltetix.llhb.market.fragment.HomePageFragment;
import com.veltetix.llhb.market.fragment.MePageFragment;
import com.veltetix.llhb.market.fragment.MessagePageFragment;
import com.veltetix.llhb.model.UserInfo;
import com.veltetix.llhb.tools.BusinessTool;
import com.veltetix.llhb.utils.UrlUtils;

import localserver.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class MainFragActivityTest {
	private MainFragActivity main;

	/**
	 * The user is stored before the activity is built, so it already exists when the first pages
	 * load.
	 */
	@Before
	public void setUp() {
		LocalServer.start();
		UserInfo user = new UserInfo();
		user.setUid("10001");
		user.setPhoneNumber("13800138000");
		BusinessTool.putUser(user);
		main = Robolectric.buildActivity(MainFragActivity.class).setup().get();
	}

	private Fragment front() {
		// Entries in getFragments can be null, hence the check. Only a visible fragment in
		// main_content counts; when none is, null is returned and the caller's getClass() throws.
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f != null && f.isVisible() && f.getId() == R.id.main_content) {
				return f;
			}
		}
		return null;
	}

	private void tab(int id) {
		main.findViewById(id).performClick();
		// Idling after the click runs the posted work, so front() sees the new page.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void eachTabPutsItsPageInFront() {
		// Right after setup the home page is in front, and its WebView has loaded
		// UrlUtils.URL_GET_HOST.
		assertEquals(HomePageFragment.class, front().getClass());
		WebView home = (WebView) main.findViewById(R.id.home_webView);
		assertEquals(UrlUtils.URL_GET_HOST, shadowOf(home).getLastLoadedUrl());
		int[] tabs = { R.id.tab_rbo_message, R.id.tab_rbo_answer, R.id.tab_rbo_discover, R.id.tab_rbo_user,
				R.id.tab_rbo_question };
		Class<?>[] pages = { MessagePageFragment.class, ActivityPageFragment.class, DiscoveryPageFragment.class,
				MePageFragment.class, HomePageFragment.class };
		// The last tab goes back to the home page, so the loop also checks returning to a page
		// that was already shown.
		for (int i = 0; i < tabs.length; i++) {
			tab(tabs[i]);
			assertEquals(pages[i], front().getClass());
		}
	}

	@Test
	public void myTasksOpensTheGameCentreWithTheUsersUid() {
		tab(R.id.tab_rbo_user);
		// The Me tab must be in front so the tasks row exists in the view tree. Its click must
		// start ActivityTypeInfoList with the stored uid in a bundle extra named info.
		main.findViewById(R.id.person_layout_mytasks).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(ActivityTypeInfoList.class.getName(), next.getComponent().getClassName());
		assertEquals("10001", next.getBundleExtra("info").getString("uid"));
	}

	@Test
	public void messageTabListsTheServersGames() {
		tab(R.id.tab_rbo_message);
		final ListView list = (ListView) main.findViewById(R.id.ac_game_list);
		// The list fills asynchronously, so the wait requires an adapter first and then at least
		// two games.
		Waits.until("games listed", new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() >= 2;
			}
		});
	}

	@Test
	public void messageTabListsGamesAfterLoggingIn() {
		// With no user stored, the load fails and the reload view appears. After a user is stored,
		// tapping the refresh icon must retry and fill the list, which is looked up again through
		// front().
		BusinessTool.deleteUser();
		tab(R.id.tab_rbo_message);
		final View reload = front().getView().findViewById(R.id.reload);
		Waits.until("load failed", new Callable<Boolean>() {
			public Boolean call() {
				return reload.getVisibility() == View.VISIBLE;
			}
		});
		UserInfo user = new UserInfo();
		user.setUid("10001");
		user.setPhoneNumber("13800138000");
		BusinessTool.putUser(user);
		reload.findViewById(R.id.icon_refresh_white).performClick();
		final ListView list = (ListView) front().getView().findViewById(R.id.ac_game_list);
		Waits.until("games listed", new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() >= 2;
			}
		});
	}

	@Test
	public void homePageCodesOpenNativeScreens() throws Exception {
		WebView home = (WebView) main.findViewById(R.id.home_webView);
		// The bridge object is fetched by its JavaScript name, llhb, and setNewActivity(int) is
		// invoked reflectively, as page script would call it. setAccessible keeps invoke working
		// even if the bridge's class is not public. Idling lets each posted start run: code 1 must
		// open FlowBuy, and code 10 the game list with the uid.
		Object bridge = shadowOf(home).getJavascriptInterface("llhb");
		java.lang.reflect.Method call = bridge.getClass().getMethod("setNewActivity", int.class);
		call.setAccessible(true);
		call.invoke(bridge, 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(FlowBuy.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		call.invoke(bridge, 10);
		shadowOf(Looper.getMainLooper()).idle();
		Intent games = shadowOf(main).getNextStartedActivity();
		assertEquals(ActivityTypeInfoList.class.getName(), games.getComponent().getClassName());
		assertEquals("10001", games.getBundleExtra("info").getString("uid"));
	}

	/** What the game details hand the Message tab when the user starts a game's download. */
	private void startDownload(MessagePageFragment page, int softId, String package_, String apk) throws Exception {
		// downLoadHandler is private, so it is read reflectively and sent a message with what 1
		// carrying the download fields. dPath holds only a file name; the test below expects the
		// service path to end with it.
		java.lang.reflect.Field field = MessagePageFragment.class.getDeclaredField("downLoadHandler");
		field.setAccessible(true);
		Handler handler = (Handler) field.get(page);
		Bundle data = new Bundle();
		data.putInt("softId", softId);
		data.putString("name", package_);
		data.putString("package_", package_);
		data.putString("version", "1.0");
		data.putString("dPath", apk);
		data.putString("size", "1");
		android.os.Message msg = handler.obtainMessage(1);
		msg.setData(data);
		handler.sendMessage(msg);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void messageTabDownloadsOverHttpsAndAnInstallClearsThatGamesRecordOnly() throws Exception {
		tab(R.id.tab_rbo_message);
		MessagePageFragment page = (MessagePageFragment) front();
		// Two downloads are queued, but only the first recorded service start is read. Game 1's
		// URL must therefore come first, use HTTPS, and get a 200 from the local server.
		startDownload(page, 1, "com.example.game1", "game1.apk");
		startDownload(page, 2, "com.example.game2", "game2.apk");
		String path = shadowOf(main).getNextStartedService().getStringExtra("path");
		assertEquals("https://downloads.example/client/upload/software/game1.apk", path);
		assertEquals(200, ((HttpURLConnection) new URL(path).openConnection()).getResponseCode());

		// A package-added broadcast for game 1's package must delete only that game's row, leaving
		// softId 2 in the download table.
		main.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.game1")));
		shadowOf(Looper.getMainLooper()).idle();
		Cursor cursor = new DBAdapter(main).rawQuery("SELECT softId FROM download", null);
		List<Integer> left = new ArrayList<Integer>();
		while (cursor.moveToNext()) {
			left.add(cursor.getInt(0));
		}
		cursor.close();
		assertEquals("[2]", left.toString());
	}
}
