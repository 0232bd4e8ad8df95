package com.veltetix.llhb.market.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.game.jinjuzigame.main.type.ActivityTypeInfoList;
import com.veltetix.llhb.R;
import com.veltetix.llhb.Waits;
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
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f != null && f.isVisible() && f.getId() == R.id.main_content) {
				return f;
			}
		}
		return null;
	}

	private void tab(int id) {
		main.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void eachTabPutsItsPageInFront() {
		assertEquals(HomePageFragment.class, front().getClass());
		WebView home = (WebView) main.findViewById(R.id.home_webView);
		assertEquals(UrlUtils.URL_GET_HOST, shadowOf(home).getLastLoadedUrl());
		int[] tabs = { R.id.tab_rbo_message, R.id.tab_rbo_answer, R.id.tab_rbo_discover, R.id.tab_rbo_user,
				R.id.tab_rbo_question };
		Class<?>[] pages = { MessagePageFragment.class, ActivityPageFragment.class, DiscoveryPageFragment.class,
				MePageFragment.class, HomePageFragment.class };
		for (int i = 0; i < tabs.length; i++) {
			tab(tabs[i]);
			assertEquals(pages[i], front().getClass());
		}
	}

	@Test
	public void myTasksOpensTheGameCentreWithTheUsersUid() {
		tab(R.id.tab_rbo_user);
		main.findViewById(R.id.person_layout_mytasks).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(ActivityTypeInfoList.class.getName(), next.getComponent().getClassName());
		assertEquals("10001", next.getBundleExtra("info").getString("uid"));
	}

	@Test
	public void messageTabListsTheServersGames() {
		tab(R.id.tab_rbo_message);
		final ListView list = (ListView) main.findViewById(R.id.ac_game_list);
		Waits.until("games listed", new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() >= 2;
			}
		});
	}

	@Test
	public void messageTabListsGamesAfterLoggingIn() {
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
}
