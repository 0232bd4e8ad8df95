/*
 * Walks the account screens end to end against LocalServer. The tests read sent SMS codes and user
 * records from it, and force failures through its down flag and reset(). Screens are reached as a
 * user would reach them, from the launcher's Me tab portrait, and next() builds each activity the
 * previous one starts. Because replies arrive late, waits advance the main looper's clock in 200
 * ms steps. runUntil instead runs one task at a time, so a test can stop right after a step and
 * take the server down before the next reply is handled. Each failure check expects a toast text
 * and a dismissed dialog.
 */
package com.veltetix.llhb.market.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.veltetix.llhb.R;
import com.veltetix.llhb.Waits;
import com.veltetix.llhb.market.activity.MainFragActivity;
import com.veltetix.llhb.market.activity.UserRegistration;
import com.veltetix.llhb.market.activity.me.DialogActivity;
import com.veltetix.llhb.market.activity.me.PersonalCenter;
import com.veltetix.llhb.model.UserInfo;
import com.veltetix.llhb.tools.BusinessTool;

import localserver.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	private static final String MOBILE = "13800138000";
	/**
	 * The handle returned by LocalServer.start(), shared by the helpers and tests for codes,
	 * records and failure switches.
	 */
	private LocalServer server;

	@Before
	public void setUp() {
		server = LocalServer.start();
	}

	/** Waits (the app's replies come a second late) until `from` starts an activity, which is built. */
	private <T extends Activity> T next(final Activity from, Class<T> type) {
		// Each poll moves the main looper 200 ms of simulated time forward, so delayed posts in
		// the app fire without real sleeping. The recorded intent is then checked for the expected
		// class and built through setup.
		Waits.until(type.getSimpleName() + " started", new Callable<Boolean>() {
			public Boolean call() {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
				return shadowOf(from).peekNextStartedActivity() != null;
			}
		});
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The launcher (a new one when null) on its Me tab, then a tap on the portrait. */
	private MainFragActivity meTab(MainFragActivity main) {
		// Passing an existing launcher lets the logout test go back through the instance it was
		// relaunched into.
		if (main == null) {
			main = Robolectric.buildActivity(MainFragActivity.class).setup().get();
		}
		main.findViewById(R.id.tab_rbo_user).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// No idle follows the portrait tap, because callers go straight into next(), whose polling
		// runs the looper.
		main.findViewById(R.id.layout_portrait).performClick();
		return main;
	}

	private static void fill(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits, the clock going on, until the view (the latest toast when null) shows text. */
	private static void see(final String text, final TextView view) {
		Waits.until("shown: " + text, new Callable<Boolean>() {
			public Boolean call() {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
				return text.equals(view == null ? ShadowToast.getTextOfLatestToast() : view.getText().toString());
			}
		});
	}

	/** The failure text is shown and the progress dialog is closed. */
	private static void failed(String text) {
		see(text, null);
		// Reaching the failure text is not enough: the latest dialog, the one opened for the
		// request, must have been dismissed.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/** Runs the main looper a task at a time until the condition holds, leaving later replies queued. */
	private static void runUntil(Callable<Boolean> condition) throws Exception {
		// The condition is checked before each task, so the loop stops as soon as it holds and
		// leaves the rest of the queue untouched. runOneTask is skipped when the queue is empty.
		// The 15-second limit is real time, not looper time.
		for (long end = System.currentTimeMillis() + 15000; !condition.call(); Thread.sleep(10)) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			if (!shadowOf(Looper.getMainLooper()).isIdle()) {
				shadowOf(Looper.getMainLooper()).runOneTask();
			}
		}
	}

	private Callable<Boolean> codeChecked(final String mobile) {
		return new Callable<Boolean>() {
			public Boolean call() {
				// A null code for the number is taken as the server having consumed it, marking
				// the point right after code verification.
				return server.accounts.smsCode(mobile) == null;
			}
		};
	}

	private static Callable<Boolean> uidStored() {
		return new Callable<Boolean>() {
			public Boolean call() {
				// A non-null stored uid marks the point where the app has saved the user but its
				// follow-up request is still pending.
				return BusinessTool.getUser().getUid() != null;
			}
		};
	}

	private String smsFor(final String mobile) {
		Waits.until("code sent", new Callable<Boolean>() {
			public Boolean call() {
				// Polls until the server has issued a code for the number, then returns it for the
				// captcha field.
				return server.accounts.smsCode(mobile) != null;
			}
		});
		return server.accounts.smsCode(mobile);
	}

	@Test
	public void registerWithTheSmsCodeLandsLoggedIn() {
		UserLogin login = next(meTab(null), UserLogin.class);
		click(login, R.id.login_register);
		UserRegister reg = next(login, UserRegister.class);
		fill(reg, R.id.reg_phoneNo, "13912345678");
		click(reg, R.id.reg_send);
		fill(reg, R.id.reg_captchas, smsFor("13912345678"));
		fill(reg, R.id.reg_password, "secret1");
		click(reg, R.id.reg_now);
		MainFragActivity main = next(reg, MainFragActivity.class);
		// The uid stored on the device must equal the one in the server record created by the
		// registration, and the Me tab must show the new number.
		assertEquals(server.user("13912345678").getString("uid"), BusinessTool.getUser().getUid());
		main.findViewById(R.id.tab_rbo_user).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("13912345678", ((TextView) main.findViewById(R.id.person_phoneNo)).getText().toString());
	}

	@Test
	public void registrationFailuresCloseTheDialog() throws Exception {
		UserLogin login = next(meTab(null), UserLogin.class);
		click(login, R.id.login_register);
		UserRegister reg = next(login, UserRegister.class);
		fill(reg, R.id.reg_phoneNo, "13912345678");
		fill(reg, R.id.reg_captchas, "123456");
		fill(reg, R.id.reg_password, "secret1");
		// Three failure points are covered in order: the server down for the registration request
		// itself, down after the code check, and down after the uid is stored. The last one shows
		// the login failure text instead.
		server.down = true;
		click(reg, R.id.reg_now);
		failed("注册失败");
		server.down = false;
		click(reg, R.id.reg_send);
		fill(reg, R.id.reg_captchas, smsFor("13912345678"));
		click(reg, R.id.reg_now);
		// runUntil stops right after the code check, so the server goes down before the
		// registration reply is processed.
		runUntil(codeChecked("13912345678"));
		server.down = true;
		failed("注册失败");
		server.down = false;
		click(reg, R.id.reg_send);
		fill(reg, R.id.reg_captchas, smsFor("13912345678"));
		click(reg, R.id.reg_now);
		runUntil(uidStored());
		server.down = true;
		failed("登录失败");
	}

	@Test
	public void theOlderRegistrationScreenShowsACodeCheckThatFailed() {
		// UserRegistration is built directly rather than reached through the Me tab.
		UserRegistration reg = Robolectric.buildActivity(UserRegistration.class).setup().get();
		fill(reg, R.id.phone_number, "13912345678");
		click(reg, R.id.getCode_btn);
		fill(reg, R.id.code, "123456");
		server.down = true;
		click(reg, R.id.regnext);
		failed("验证码失败");
	}

	@Test
	public void loginChecksThePasswordThenTheMeTabShowsTheGold() {
		UserLogin login = next(meTab(null), UserLogin.class);
		// An empty phone number is rejected on the device with a toast, and no request is made.
		click(login, R.id.login_now);
		assertEquals("请输入11位手机号码", ShadowToast.getTextOfLatestToast());
		fill(login, R.id.login_phoneNo, MOBILE);
		fill(login, R.id.login_password, "654321");
		click(login, R.id.login_now);
		// A wrong password must leave no uid stored.
		see("用户名密码错误或账户不存在", null);
		assertNull(BusinessTool.getUser().getUid());
		fill(login, R.id.login_password, "123456");
		click(login, R.id.login_now);
		MainFragActivity main = next(login, MainFragActivity.class);
		main.findViewById(R.id.tab_rbo_user).performClick();
		// The balance loads after the tab opens, so see() keeps advancing the clock until it
		// appears; the experience text is already set by then.
		see("¥15.00", (TextView) main.findViewById(R.id.person_niubi));
		assertEquals("120经验值", ((TextView) main.findViewById(R.id.person_exp)).getText().toString());
	}

	@Test
	public void resetPasswordThenOnlyTheNewOneLogsIn() {
		UserLogin login = next(meTab(null), UserLogin.class);
		click(login, R.id.login_forgetPsw);
		UserForgetPwd forget = next(login, UserForgetPwd.class);
		fill(forget, R.id.forget_phoneNo, MOBILE);
		click(forget, R.id.forget_send);
		fill(forget, R.id.forget_captchas, smsFor(MOBILE));
		fill(forget, R.id.forget_password, "abcdef");
		click(forget, R.id.forget_now);
		// The reset returns to UserLogin. The old password must then fail and the new one log in
		// as uid 10001.
		login = next(forget, UserLogin.class);
		fill(login, R.id.login_password, "123456");
		click(login, R.id.login_now);
		see("用户名密码错误或账户不存在", null);
		fill(login, R.id.login_password, "abcdef");
		click(login, R.id.login_now);
		next(login, MainFragActivity.class);
		assertEquals("10001", BusinessTool.getUser().getUid());
	}

	@Test
	public void loginFailuresCloseTheDialog() {
		UserLogin login = next(meTab(null), UserLogin.class);
		fill(login, R.id.login_phoneNo, MOBILE);
		fill(login, R.id.login_password, "123456");
		server.down = true;
		click(login, R.id.login_now);
		failed("用户名密码错误或账户不存在");
		server.down = false;
		click(login, R.id.login_now);
		// The activity's private handler is read so the test can wait for the queued success
		// message without running it, then take the server down before the user-info request.
		final Handler handler = ReflectionHelpers.getField(login, "handler");
		Waits.until("login answered", new Callable<Boolean>() {
			public Boolean call() {
				return handler.hasMessages(0); // LOGIN_SUCCESS, a second late
			}
		});
		server.down = true;
		failed("获取用户信息失败");
	}

	@Test
	public void resetPasswordFailuresCloseTheDialogAndStoreNoUser() throws Exception {
		UserLogin login = next(meTab(null), UserLogin.class);
		click(login, R.id.login_forgetPsw);
		UserForgetPwd forget = next(login, UserForgetPwd.class);
		fill(forget, R.id.forget_phoneNo, "13912345678");
		fill(forget, R.id.forget_password, "abcdef");
		click(forget, R.id.forget_send);
		fill(forget, R.id.forget_captchas, smsFor("13912345678"));
		click(forget, R.id.forget_now);
		runUntil(codeChecked("13912345678"));
		server.reset(); // restarted, the server knows no such phone: its data has no uid
		failed("密码修改失败");
		assertNull(BusinessTool.getUser().getUid());
		// The second and third runs use the fixture number and take the server down after the code
		// check and after the uid is stored. Both must show the same failure text.
		fill(forget, R.id.forget_phoneNo, MOBILE);
		click(forget, R.id.forget_send);
		fill(forget, R.id.forget_captchas, smsFor(MOBILE));
		click(forget, R.id.forget_now);
		runUntil(codeChecked(MOBILE));
		server.down = true;
		failed("密码修改失败");
		server.down = false;
		click(forget, R.id.forget_send);
		fill(forget, R.id.forget_captchas, smsFor(MOBILE));
		click(forget, R.id.forget_now);
		runUntil(uidStored());
		server.down = true;
		failed("密码修改失败");
	}

	private PersonalCenter personalCenter() {
		// Stores a user with age 19, then waits for the nickname the server returns, so the
		// screen's data has loaded before the test acts.
		UserInfo user = new UserInfo();
		user.setUid("10001");
		user.setPhoneNumber(MOBILE);
		user.setAge(19);
		BusinessTool.putUser(user);
		PersonalCenter center = next(meTab(null), PersonalCenter.class);
		see("小明", (TextView) center.findViewById(R.id.per_nickname));
		return center;
	}

	@Test
	public void nicknameChangeIsShownAndKeptOnTheServer() {
		PersonalCenter center = personalCenter();
		center.findViewById(R.id.nickname_layout).performClick();
		// The request intent is peeked before next() consumes it, because receiveResult needs that
		// intent to route the dialog's result back to PersonalCenter.
		Intent edit = shadowOf(center).peekNextStartedActivity();
		DialogActivity dialog = next(center, DialogActivity.class);
		fill(dialog, R.id.nickname, "小红");
		click(dialog, R.id.ok_nickname_layout);
		shadowOf(center).receiveResult(edit, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
		assertEquals("小红", ((TextView) center.findViewById(R.id.per_nickname)).getText().toString());
		// The server record's job field is where the new nickname is expected to land.
		Waits.until("nickname on the server", new Callable<Boolean>() {
			public Boolean call() {
				return "小红".equals(server.user(MOBILE).getString("job"));
			}
		});
	}

	@Test
	public void theAgePickerOpensOnTheUsersAge() {
		PersonalCenter center = personalCenter();
		center.findViewById(R.id.age_layout).performClick();
		DialogActivity dialog = next(center, DialogActivity.class);
		// The picker dialog's result starts at the stored age. A tap with no movement must leave
		// it at 19.
		assertEquals("19", shadowOf(dialog).getResultIntent().getStringExtra("result"));
		View picker = dialog.findViewById(R.id.minute_pv);
		picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
		assertEquals("19", shadowOf(dialog).getResultIntent().getStringExtra("result"));
	}

	@Test
	public void logOutForgetsTheUserAndTheLauncherShowsTheLoginRow() {
		PersonalCenter center = personalCenter();
		click(center, R.id.per_exitBtn);
		assertTrue(center.isFinishing());
		assertNull(BusinessTool.getUser().getUid());
		Intent intent = shadowOf(center).peekNextStartedActivity();
		// Only these two flags are masked in, so other flags on the intent do not affect the
		// check; together they relaunch the launcher with nothing behind it.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, intent.getFlags()
				& (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
		MainFragActivity main = next(center, MainFragActivity.class);
		// In the relaunched launcher, the portrait tap must now open UserLogin, and the Me tab
		// shows its logged-out text.
		next(meTab(main), UserLogin.class);
		assertEquals("未登录，点击登录", ((TextView) main.findViewById(R.id.person_phoneNo)).getText().toString());
	}
}
