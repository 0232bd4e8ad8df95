/*
 * Drives the gold screens end to end from the launcher MainFragActivity, against a LocalServer
 * started fresh for each test. Helpers open a screen either from the Me tab or through the home
 * page's JavaScript bridge. They then rebuild the Intent the launcher recorded as a real activity
 * and poll, with the main looper's clock advanced, until the server's answer shows in a view,
 * toast or dialog. Assertions read the account the server stores under MOBILE (gold and orders) to
 * see what each action really sent. The user is stored before the launcher is built in every test,
 * so every screen starts with it in place.
 */
package com.veltetix.llhb.market.activity.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.veltetix.llhb.R;
import com.veltetix.llhb.Waits;
import com.veltetix.llhb.market.activity.MainFragActivity;
import com.veltetix.llhb.model.UserInfo;
import com.veltetix.llhb.tools.BusinessTool;

import localserver.LocalServer;

/** Gold from the launcher: buying (not paid), exchanging, withdrawing and the records, against the local server. */
@RunWith(RobolectricTestRunner.class)
public class GoldTest {
	/**
	 * The stored user's phone number, and the key under which server.user finds the account record
	 * the asserts read.
	 */
	private static final String MOBILE = "13800138000";
	private LocalServer server;
	private MainFragActivity main;

	@Before
	public void setUp() {
		// The asserts below expect the account to start at 1500 gold, which the exchange screen
		// shows as ¥15.00.
		server = LocalServer.start();
		UserInfo user = new UserInfo();
		user.setUid("10001");
		user.setPhoneNumber(MOBILE);
		BusinessTool.putUser(user);
		// Built only after putUser, so the launcher and every screen it opens start with the
		// stored user.
		main = Robolectric.buildActivity(MainFragActivity.class).setup().get();
	}

	/** The screen the launcher started last, built as the host would. */
	private <T extends Activity> T started(Activity from, Class<T> screen) {
		// Drains posted work first, so a start request made from a posted runnable is already
		// recorded.
		shadowOf(Looper.getMainLooper()).idle();
		Intent next = shadowOf(from).getNextStartedActivity();
		// Fails at once if the launcher opened a different screen than the one the test expects.
		assertEquals(screen.getName(), next.getComponent().getClassName());
		// Robolectric records started activities instead of launching them, so building from the
		// recorded Intent gives the screen the same extras the launcher set.
		return Robolectric.buildActivity(screen, next).setup().get();
	}

	/**
	 * Selects the Me tab and lets its fragment settle before clicking the row, since the row's
	 * click handler is only in place once the tab has run.
	 */
	private <T extends Activity> T me(int row, Class<T> screen) {
		main.findViewById(R.id.tab_rbo_user).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(row).performClick();
		return started(main, screen);
	}

	private <T extends Activity> T home(int code, Class<T> screen) throws Exception {
		// The bridge is reached as a plain Object registered under "llhb", so setNewActivity is
		// looked up by name and made accessible before it is invoked. Code 3 leads to PersonalGold
		// in the tests below.
		Object bridge = shadowOf((WebView) main.findViewById(R.id.home_webView)).getJavascriptInterface("llhb");
		Method call = bridge.getClass().getMethod("setNewActivity", int.class);
		call.setAccessible(true);
		call.invoke(bridge, code);
		return started(main, screen);
	}

	/** Waits.until with the clock moving on: the screens post the server's answers a second late. */
	private static void until(String what, final Callable<Boolean> condition) {
		// Each poll first advances the main looper 100 ms, so answers the screens post with a
		// delay come due. The number of polls is up to Waits.until.
		Waits.until(what, new Callable<Boolean>() {
			public Boolean call() throws Exception {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				return condition.call();
			}
		});
	}

	private static AdapterView<?> loaded(Activity screen, int list) {
		final AdapterView<?> view = (AdapterView<?>) screen.findViewById(list);
		until("list loaded", new Callable<Boolean>() {
			public Boolean call() {
				// Loaded means an adapter with at least one row, so an empty answer keeps this
				// waiting.
				return view.getAdapter() != null && view.getAdapter().getCount() > 0;
			}
		});
		return view;
	}

	private static void shows(final TextView view, final String text) {
		until(text, new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(view.getText().toString());
			}
		});
	}

	/** Clicks the button and confirms the dialog it opens. */
	private static void confirm(Activity screen, int button) {
		screen.findViewById(button).performClick();
		// Assumes the click opened an AlertDialog. The positive button confirms, and the idle runs
		// what the confirmation posts.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits without running the main looper, so that the screens' answers stay queued. */
	private static void queued(String what, Callable<Boolean> condition) throws Exception {
		// Allows 15 s of real time, polling every 20 ms. The main looper is never idled here, so a
		// message a screen posts stays in its queue where the test can look at it.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.call()) {
			assertTrue(what, System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/** The screen shows its failure text and closes its progress dialog. */
	private static void fails(final String text) {
		until(text, new Callable<Boolean>() {
			public Boolean call() {
				// Both must hold: the latest toast is the failure text, and the latest dialog, the
				// progress dialog, is no longer showing.
				return text.equals(ShadowToast.getTextOfLatestToast()) && !ShadowDialog.getLatestDialog().isShowing();
			}
		});
	}

	private String gold() {
		// The server's balance as a string of its stored value. 1500 gold shows on screen as
		// ¥15.00, so balances are kept in hundredths of a yuan.
		return server.user(MOBILE).getString("gold");
	}

	private void buy(Activity screen, int grid, int pay) {
		loaded(screen, grid);
		// Cleared so the wait below cannot match a toast left by an earlier screen.
		ShadowToast.reset();
		screen.findViewById(pay).performClick();
		// The payment is never completed here. Each purchase attempt ends with the screen's
		// not-paid toast, which is what this waits for.
		until("not paid", new Callable<Boolean>() {
			public Boolean call() {
				return "放弃了付款".equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	@Test
	public void buyingEndsNotPaidWithTheOrderLeftUnpaid() throws Exception {
		// Three purchases in order: the home page's code 3 screen, then the Me tab's flow and
		// Wi-Fi purchases. The server should keep one unpaid order for each.
		buy(home(3, PersonalGold.class), R.id.pergold_gridview, R.id.per_rechrage);
		buy(me(R.id.person_layout_flowBuy, FlowBuy.class), R.id.flowBuy_gridview, R.id.flowBuy_pay);
		buy(me(R.id.person_layout_wifiBuy, WifiBuy.class), R.id.wifiBuy_gridview, R.id.wifiBuy_pay);
		JSONArray orders = server.user(MOBILE).getJSONArray("orders");
		// Expected order types in purchase order: "3" for gold, "1" for flow, "2" for Wi-Fi. Each
		// order has bank id "1" and is not paid.
		String[] types = { "3", "1", "2" };
		assertEquals(types.length, orders.size());
		for (int i = 0; i < types.length; i++) {
			assertEquals(types[i], orders.getJSONObject(i).getString("type"));
			assertEquals("1", orders.getJSONObject(i).getString("bankid"));
			assertFalse(orders.getJSONObject(i).getBooleanValue("paid"));
		}
		// Unpaid orders must leave the starting 1500 gold untouched.
		assertEquals("1500", gold());
	}

	@Test
	public void exchangingDebitsTheGoldAndADearerPackageIsRefused() {
		FlowExchange screen = me(R.id.person_layout_flowExchange, FlowExchange.class);
		AdapterView<?> grid = loaded(screen, R.id.flowExchange_gridview);
		TextView balance = (TextView) screen.findViewById(R.id.flowexchange_gold);
		assertEquals("¥15.00", balance.getText().toString());
		// Kept so the wait below can tell when the grid receives a new adapter after the exchange.
		final Object before = grid.getAdapter();
		confirm(screen, R.id.flowExchange_pay);
		// The default package costs 500 gold: 1500 − 500 = 1000, shown as ¥10.00.
		shows(balance, "¥10.00");
		assertEquals("1000", gold());
		final AdapterView<?> packages = grid;
		// Waits for the reload so the item click below lands on the new list, not on the one being
		// replaced.
		until("packages reloaded", new Callable<Boolean>() {
			public Boolean call() {
				return packages.getAdapter() != before;
			}
		});
		// Position 1 is a package dearer than the 1000 gold left. It is refused with the
		// insufficient-balance toast right after the confirm, and the server balance stays at
		// 1000.
		grid.performItemClick(null, 1, 1);
		confirm(screen, R.id.flowExchange_pay);
		assertEquals("您的红包余额不足", ShadowToast.getTextOfLatestToast());
		assertEquals("1000", gold());
	}

	@Test
	public void withdrawingNeedsAnAccountThenDebitsAndTheRecordsListItWithTheExchange() {
		WifiExchange wifi = me(R.id.person_layout_wifiExchange, WifiExchange.class);
		loaded(wifi, R.id.wifiExchange_gridview);
		// The Wi-Fi exchange spends 200 gold: 1500 − 200 = 1300, shown as ¥13.00.
		confirm(wifi, R.id.wifiExchange_pay);
		shows((TextView) wifi.findViewById(R.id.wifiexchange_gold), "¥13.00");

		RedEnvelope red = me(R.id.person_layout_redEnvelope, RedEnvelope.class);
		loaded(red, R.id.redEnvelope_gridview);
		// Confirming on the red-envelope screen starts Withdrawals for a result instead of
		// debiting straight away.
		confirm(red, R.id.redEnvelope_pay);
		// Peeked before started() consumes it, so the withdrawal's result can be delivered back
		// against this same request.
		Intent request = shadowOf(red).peekNextStartedActivity();
		final Withdrawals withdraw = started(red, Withdrawals.class);
		// Paying with an empty account field is refused at once with the account prompt, before
		// any request is sent.
		withdraw.findViewById(R.id.pay).performClick();
		assertEquals("请输入支付宝账号", ShadowToast.getTextOfLatestToast());
		((EditText) withdraw.findViewById(R.id.account)).setText("zhang@example.com");
		((EditText) withdraw.findViewById(R.id.realName)).setText("张三");
		confirm(withdraw, R.id.pay);
		until("withdrawn", new Callable<Boolean>() {
			public Boolean call() {
				return withdraw.isFinishing();
			}
		});
		// The withdrawal takes 1000 gold: 1300 − 1000 = 300.
		assertEquals("300", gold());
		// Results do not flow between built activities, so the withdrawal's result code and Intent
		// are handed to RedEnvelope by hand.
		shadowOf(red).receiveResult(request, shadowOf(withdraw).getResultCode(), shadowOf(withdraw).getResultIntent());
		// This screen formats the new balance with one decimal (¥3.0), unlike the two decimals of
		// the exchange screens.
		assertEquals("¥3.0", ((TextView) red.findViewById(R.id.redEnvelope_gold)).getText().toString());
		red.findViewById(R.id.redEnvelope_pay).performClick();
		// With 300 gold left, the next withdrawal is refused straight away with the
		// insufficient-balance toast.
		assertEquals("抱歉，您的红包余额不足", ShadowToast.getTextOfLatestToast());

		red.findViewById(R.id.bill).performClick();
		ListView list = (ListView) loaded(started(red, ExchangeRecord.class), R.id.listView1);
		// Rows are expected oldest first: the Wi-Fi exchange, then the withdrawal. Each row's
		// text2 must begin with its channel and account.
		String[] products = { "2牛币兑换2小时", "10元" };
		String[] accounts = { "牛币 " + MOBILE, "支付宝 zhang@example.com" };
		assertEquals(products.length, list.getAdapter().getCount());
		for (int i = 0; i < products.length; i++) {
			View row = list.getAdapter().getView(i, null, list);
			assertEquals(products[i], ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
			assertTrue(((TextView) row.findViewById(android.R.id.text2)).getText().toString().startsWith(accounts[i]));
		}
	}

	@Test
	public void aFailedListOrOrderClosesTheDialogWithItsFailureText() throws Exception {
		// All three buy screens are opened, and their lists loaded, before the server goes down,
		// so the loop below fails only the order request.
		Activity[] screens = { home(3, PersonalGold.class), me(R.id.person_layout_flowBuy, FlowBuy.class),
				me(R.id.person_layout_wifiBuy, WifiBuy.class) };
		int[] grids = { R.id.pergold_gridview, R.id.flowBuy_gridview, R.id.wifiBuy_gridview };
		int[] pays = { R.id.per_rechrage, R.id.flowBuy_pay, R.id.wifiBuy_pay };
		for (int i = 0; i < screens.length; i++) {
			loaded(screens[i], grids[i]);
		}
		// From here on the server's requests fail.
		server.down = true;
		for (int i = 0; i < screens.length; i++) {
			ShadowToast.reset();
			screens[i].findViewById(pays[i]).performClick();
			// Each screen must show the order failure text and close its progress dialog.
			fails("创建订单失败");
		}
		// Reopening each screen while the server is down makes its package list fail, each with a
		// text of its own.
		home(3, PersonalGold.class);
		fails("牛币套餐查询失败");
		me(R.id.person_layout_flowBuy, FlowBuy.class);
		fails("流量套餐查询失败");
		me(R.id.person_layout_wifiBuy, WifiBuy.class);
		fails("wifi时长套餐查询失败");
	}

	@Test
	public void aFailedBalanceListOrExchangeClosesTheDialogWithItsFailureText() throws Exception {
		int[] rows = { R.id.person_layout_flowExchange, R.id.person_layout_wifiExchange };
		Class<?>[] screens = { FlowExchange.class, WifiExchange.class };
		int[] grids = { R.id.flowExchange_gridview, R.id.wifiExchange_gridview };
		int[] pays = { R.id.flowExchange_pay, R.id.wifiExchange_pay };
		for (int i = 0; i < rows.length; i++) {
			// An array of Class<?> cannot carry the bound, so each entry is narrowed before it is
			// passed to me().
			Class<? extends Activity> screen = screens[i].asSubclass(Activity.class);
			server.user(MOBILE).remove("gold"); // the balance answer has no gold
			me(rows[i], screen);
			fails("牛币查询失败");
			// Restores the server's account before the down-server case, so only the outage causes
			// the second failure.
			server.reset();
			server.down = true;
			ShadowToast.reset();
			me(rows[i], screen);
			fails("牛币查询失败");
			server.down = false;

			Activity shown;
			synchronized (server) { // the balance comes back only once the screen is up
				shown = me(rows[i], screen);
			}
			// The screen's private handler is read by reflection, so the test can wait until a
			// message with what == 3 is queued without running it.
			Field field = screen.getDeclaredField("handler");
			field.setAccessible(true);
			final Handler handler = (Handler) field.get(shown);
			queued("balance", new Callable<Boolean>() {
				public Boolean call() {
					return handler.hasMessages(3);
				}
			});
			// Going down while that message is still queued makes the request that follows it
			// fail, with the package-list failure text.
			server.down = true;
			fails("流量套餐查询失败");
			server.down = false;

			shown = me(rows[i], screen);
			loaded(shown, grids[i]);
			// Down only after the list has loaded, so the exchange itself is what fails.
			server.down = true;
			confirm(shown, pays[i]);
			fails("兑换失败!");
			server.down = false;
		}
	}

	@Test
	public void aNumberOfAnotherOperatorIsOfferedItsOwnPackages() {
		FlowExchange screen = me(R.id.person_layout_flowExchange, FlowExchange.class);
		loaded(screen, R.id.flowExchange_gridview);
		((EditText) screen.findViewById(R.id.flowexchange_edittext_phoneNo)).setText("13012345678");
		shadowOf(Looper.getMainLooper()).idle();
		confirm(screen, R.id.flowExchange_pay);
		// The debit is still 500 gold: 1500 − 500 = 1000.
		shows((TextView) screen.findViewById(R.id.flowexchange_gold), "¥10.00");
		JSONObject order = server.user(MOBILE).getJSONArray("orders").getJSONObject(0);
		// The order must carry package "201" and the typed number, not the account's own number.
		assertEquals("201", order.getString("tcid"));
		assertEquals("13012345678", order.getString("phone"));
	}

	@Test
	public void aWithdrawalFinishesWhenTheNewBalanceDoesNotCome() throws Exception {
		// 3000 gold allows two withdrawals of 1000, leaving 2000 and then 1000.
		server.user(MOBILE).put("gold", "3000");
		RedEnvelope red = me(R.id.person_layout_redEnvelope, RedEnvelope.class);
		loaded(red, R.id.redEnvelope_gridview);
		final String[] left = { "2000", "1000" };
		for (int i = 0; i < left.length; i++) {
			confirm(red, R.id.redEnvelope_pay);
			Intent request = shadowOf(red).peekNextStartedActivity();
			final Withdrawals withdraw = started(red, Withdrawals.class);
			((EditText) withdraw.findViewById(R.id.account)).setText("zhang@example.com");
			((EditText) withdraw.findViewById(R.id.realName)).setText("张三");
			confirm(withdraw, R.id.pay);
			final int n = i;
			// Waits in real time without idling, so the screen's follow-up balance request is
			// still queued when the failure below is set up.
			queued("withdrawn", new Callable<Boolean>() {
				public Boolean call() {
					return left[n].equals(gold());
				}
			});
			// In the first round the balance request fails outright. In the second, the answer has
			// no gold. Either way the withdrawal screen must still finish.
			if (i == 0) {
				server.down = true;
			} else {
				server.user(MOBILE).remove("gold");
			}
			until("finished", new Callable<Boolean>() {
				public Boolean call() {
					return withdraw.isFinishing();
				}
			});
			server.down = false;
			shadowOf(red).receiveResult(request, shadowOf(withdraw).getResultCode(), shadowOf(withdraw).getResultIntent());
			// RedEnvelope keeps the ¥30.00 it loaded from 3000 gold, because the withdrawal
			// returned without a new balance.
			assertEquals("¥30.00", ((TextView) red.findViewById(R.id.redEnvelope_gold)).getText().toString());
		}
	}
}
