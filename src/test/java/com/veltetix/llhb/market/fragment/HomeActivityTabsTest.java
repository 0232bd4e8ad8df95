/*
 * Robolectric tests that drive MainFragActivity through its home page, search bar and activity
 * tab, checking which URLs the web views load and which screens or choosers get started. Each test
 * starts a LocalServer, stores a signed-in user with uid 10001 and then builds the activity, so
 * URLs built for that user end in "?uid=10001". A click is followed by idling the main looper so
 * that the click's posted work has run before anything is checked. Robolectric only records the
 * activities a screen starts, so the tests build each started screen themselves from the recorded
 * intent. Where an answer comes back after a delay, a test repeatedly advances the looper and
 * sleeps until the result shows up.
 */
package com.veltetix.llhb.market.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.veltetix.llhb.R;
import com.veltetix.llhb.huodong.RegHuoDongActivity;
import com.veltetix.llhb.market.activity.HtmlActivity;
import com.veltetix.llhb.market.activity.MainFragActivity;
import com.veltetix.llhb.model.UserInfo;
import com.veltetix.llhb.tools.BusinessTool;
import com.veltetix.llhb.tools.Contants;
import com.veltetix.llhb.utils.UrlUtils;

import localserver.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTabsTest {
	/**
	 * Built fresh in every test by setUp, after the user has been stored.
	 */
	private MainFragActivity main;
	/**
	 * Kept so that a test can take the server down or edit the user record it serves before it
	 * clicks.
	 */
	private LocalServer server;

	@Before
	public void setUp() {
		server = LocalServer.start();
		UserInfo user = new UserInfo();
		user.setUid("10001");
		user.setPhoneNumber("13800138000");
		// This user must be stored before the activity is built, because its uid 10001 is the
		// value that the expected page URLs end with.
		BusinessTool.putUser(user);
		main = Robolectric.buildActivity(MainFragActivity.class).setup().get();
	}

	private void click(int id) {
		main.findViewById(id).performClick();
		// Runs the tasks posted on the main looper, such as started activities and visibility
		// changes, so that the caller can assert on them right away.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Builds the HtmlActivity the launcher started, as the system would, and answers its web view. */
	private WebView openedPage(Intent intent) {
		// Fails early if the launcher opened some screen other than HtmlActivity, rather than
		// failing later with a missing web view.
		assertEquals(HtmlActivity.class.getName(), intent.getComponent().getClassName());
		// The recorded intent is not run by Robolectric, so the screen is built from it here,
		// which is how its URL extras reach the web view.
		return (WebView) Robolectric.buildActivity(HtmlActivity.class, intent).setup().get().findViewById(R.id.webView);
	}

	@Test
	public void searchBoxOfTheScrolledPageOpensTheSearchPageInALauncher() {
		WebView home = (WebView) main.findViewById(R.id.home_webView);
		View bar = main.findViewById(R.id.top_search_input);
		assertEquals(false, bar.isShown());
		// Scrolling the home page down by BusinessTool.getHeight() is the step that makes the
		// hidden top search bar visible.
		home.scrollTo(0, BusinessTool.getHeight());
		assertEquals(true, bar.isShown());
		click(R.id.top_search_input);
		Intent search = shadowOf(main).getNextStartedActivity();
		// The search intent targets MainFragActivity again, so a second instance is built from it
		// and its home web view is expected to show the search URL.
		MainFragActivity next = Robolectric.buildActivity(MainFragActivity.class, search).setup().get();
		WebView page = (WebView) next.findViewById(R.id.home_webView);
		assertEquals(UrlUtils.URL_GET_HOST_SEARCH, shadowOf(page).getLastLoadedUrl());
	}

	@Test
	public void aHomePageFailingTwiceShowsTheFailureTextWhichReloads() {
		WebView home = (WebView) main.findViewById(R.id.home_webView);
		View fail = main.findViewById(R.id.home_fail);
		// The same page error is reported twice, with an idle after each report, and only then is
		// the failure view checked.
		for (int i = 0; i < 2; i++) {
			shadowOf(home).getWebViewClient().onReceivedError(home, -2, "down", UrlUtils.URL_GET_HOST);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(View.VISIBLE, fail.getVisibility());
		assertEquals(View.GONE, home.getVisibility());
		// The reload count is taken before the click, so the check below requires exactly one more
		// reload and ignores any reloads made earlier.
		int reloads = shadowOf(home).getReloadInvocations();
		click(R.id.home_fail);
		assertEquals(View.GONE, fail.getVisibility());
		assertEquals(reloads + 1, shadowOf(home).getReloadInvocations());
	}

	@Test
	public void activityTabListsTheServersActivitiesAndATapOpensItsPageForTheUser() throws Exception {
		click(R.id.tab_rbo_answer);
		final ListView list = (ListView) main.findViewById(R.id.activity_listview);
		// the list comes a second after the server's answer
		for (int i = 0; i < 60 && list.getAdapter() == null; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
			Thread.sleep(20);
		}
		assertEquals(2, list.getAdapter().getCount());
		// LocalServer gives this phone 1500 gold (see CoreToolsTest), and the tab is expected to
		// show that as ¥15.00.
		assertEquals("¥15.00", ((TextView) main.findViewById(R.id.activity_niubi)).getText().toString());
		// Builds the row at position 1, the second activity, in the same way the list would, so
		// that its title can be read without a layout pass.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("邀请好友送WLAN时长", ((TextView) row.findViewById(R.id.item_activity_title)).getText().toString());
		list.performItemClick(row, 1, 1);
		WebView page = openedPage(shadowOf(main).getNextStartedActivity());
		// The URL is the activity's page with the stored user's uid appended.
		assertEquals("http://m.api-host.example/huodong/hd2.html?uid=10001", shadowOf(page).getLastLoadedUrl());
	}

	@Test
	public void theSignInPagesShareLinkOpensTheShareChooser() {
		click(R.id.tab_rbo_answer);
		click(R.id.activity_sign);
		WebView page = openedPage(shadowOf(main).getNextStartedActivity());
		assertEquals(Contants.ACTIVITY_SIGN + "?uid=10001", shadowOf(page).getLastLoadedUrl());
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "llhb://share");
		// The web view's context is the HtmlActivity that was built, so the chooser is recorded on
		// that activity rather than on main.
		Intent chooser = shadowOf((android.app.Activity) page.getContext()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// A chooser intent carries the intent it wraps in EXTRA_INTENT, and here that wrapped
		// intent must be a plain ACTION_SEND.
		assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
	}

	@Test
	public void withTheServerDownTheActivityTabStillClosesItsLoadingDialog() throws Exception {
		// With the server down, the activity request fails, and the test only checks that the
		// loading dialog is dismissed anyway.
		server.down = true;
		click(R.id.tab_rbo_answer);
		// Expected to be the loading dialog that the tab click opened, because it was the last
		// dialog shown.
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		for (int i = 0; i < 60 && loading.isShowing(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
			Thread.sleep(20);
		}
		assertFalse(loading.isShowing());
	}

	@Test
	public void aUserInfoReplyWithoutGoldStillListsTheActivities() throws Exception {
		// Drops the gold field from the stored record for this phone, so the user-info reply
		// arrives without it.
		server.user("13800138000").remove("gold");
		click(R.id.tab_rbo_answer);
		ListView list = (ListView) main.findViewById(R.id.activity_listview);
		for (int i = 0; i < 60 && list.getAdapter() == null; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
			Thread.sleep(20);
		}
		assertEquals(2, list.getAdapter().getCount());
	}

	@Test
	public void aTappedLinkOnThePromoPageOpensThePromoAlone() {
		// The promo screen's content root holds the WebView as its first child.
		WebView page = (WebView) ((ViewGroup) Robolectric.buildActivity(RegHuoDongActivity.class).setup().get()
				.findViewById(android.R.id.content)).getChildAt(0);
		// True means the client handled the tap itself instead of letting the web view follow it,
		// and it loads the promo index page in place of the tapped link.
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://m.promo-site.example/other"));
		assertEquals("http://m.promo-site.example/huodong/201506/16/index.php", shadowOf(page).getLastLoadedUrl());
	}
}
