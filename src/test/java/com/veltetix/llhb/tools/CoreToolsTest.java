/*
 * Robolectric tests of the app's core helpers against a LocalServer: HttpTool's signed user-info
 * requests, BusinessTool's stored user and key-value reads, JBLTools' sorting of phone numbers by
 * operator, and WIFITool's network probe. The probe test relies on WIFITool counting its failed
 * tries in the shared Contants.timeoutcount, so it resets that counter before each probe.
 */
package com.veltetix.llhb.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.game.jinjuzigame.util.ErrorInfo;
import com.veltetix.llhb.market.activity.me.KeyValueCollection;
import com.veltetix.llhb.model.UserInfo;

import localserver.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class CoreToolsTest {
	/**
	 * Served by the LocalServer that setUp starts, which answers get_userinfo with uid 10001 and
	 * gold 1500 for this phone.
	 */
	private static final String API = "http://m.userapi.example/api/?v=1.2";
	private static final String MOBILE = "13800138000";

	@Before
	public void setUp() {
		LocalServer.start();
	}

	/**
	 * Returns a new list on each call, because callers append an stime entry, and appending to a
	 * shared list would send duplicate parameters.
	 */
	private static List<KeyValueCollection> getUserinfo(String mobile) {
		List<KeyValueCollection> kvs = new ArrayList<KeyValueCollection>();
		kvs.add(new KeyValueCollection("mobile", mobile));
		kvs.add(new KeyValueCollection("type", "get_userinfo"));
		return kvs;
	}

	@Test
	public void signedRequestsReachTheServerAndAWrongSignIsRefused() throws Exception {
		String reply = HttpTool.sendRequest(API, getUserinfo(MOBILE), MOBILE, "userinfo");
		JSONObject data = new JSONObject(reply).getJSONObject("data");
		assertEquals("10001", data.getString("uid"));
		assertEquals("1500", data.getString("gold"));

		// The time is in seconds, and the same value is sent both as the stime parameter and as
		// the argument used for signing.
		long stime = System.currentTimeMillis() / 1000;
		List<KeyValueCollection> kvs = getUserinfo(MOBILE);
		kvs.add(new KeyValueCollection("stime", stime + ""));
		reply = HttpTool.getInstance().getUserUid(API, kvs, MOBILE, stime);
		assertEquals("10001", new JSONObject(reply).getJSONObject("data").getString("uid"));

		kvs = getUserinfo(MOBILE);
		kvs.add(new KeyValueCollection("stime", stime + ""));
		try {
			// The mobile parameter says 13800138000 but the request is signed for 13900000000, so
			// the server is expected to refuse it, which surfaces as ErrorInfo.
			HttpTool.getInstance().getUserUid(API, kvs, "13900000000", stime);
			fail("a request signed for another phone was answered");
		} catch (ErrorInfo expected) {
		}
		// the refused request leaves the shared client usable
		reply = HttpTool.sendRequest(API, getUserinfo(MOBILE), MOBILE, "userinfo");
		assertEquals("10001", new JSONObject(reply).getJSONObject("data").getString("uid"));
	}

	@Test
	public void userIsKeptAcrossAppStartsUntilDeleted() {
		UserInfo user = new UserInfo();
		user.setUid("10001");
		user.setPhoneNumber(MOBILE);
		user.setGold("15");
		user.setAge(20);
		BusinessTool.putUser(user);

		// Re-initialising from the application context reloads the stored user, as happens on a
		// new start, and the fields must survive that.
		BusinessTool.init(RuntimeEnvironment.getApplication());
		assertEquals("10001", BusinessTool.getUser().getUid());
		assertEquals(MOBILE, BusinessTool.getUser().getPhoneNumber());
		assertEquals(20, BusinessTool.getUser().getAge());

		BusinessTool.deleteUser();
		assertNull(BusinessTool.getUser().getUid());

		List<KeyValueCollection> keys = new ArrayList<KeyValueCollection>();
		// A key that was never stored gives a null value rather than being left out, so get(0)
		// still exists.
		keys.add(new KeyValueCollection("never", null));
		assertNull(BusinessTool.getKV("pref", keys).get(0).getValue());
	}

	@Test
	public void phoneNumbersAreToldApartByOperator() {
		assertEquals(Contants.ChinaMobile, JBLTools.validatePhoneNo("13800138000"));
		assertEquals(Contants.ChinaUnicom, JBLTools.validatePhoneNo("18612345678"));
		// Only the first digits decide the operator, so "189" alone is enough for Telecom, while
		// "12" matches no operator and gives null.
		assertEquals(Contants.ChinaTelecom, JBLTools.validatePhoneNo("189"));
		assertNull(JBLTools.validatePhoneNo("12"));
	}

	@Test
	public void probeFindsTheNetOrGivesUpAfterItsTries() {
		// Reset because isHadNet adds to this shared counter, and a count left from an earlier
		// probe would cut the next probe's tries short.
		Contants.timeoutcount = 0;
		assertTrue(WIFITool.isHadNet(Contants.validurl, Contants.timeoutcountcount));
		Contants.timeoutcount = 0;
		assertFalse(WIFITool.isHadNet("http://probe.example:9/validurl.html", Contants.timeoutcountcount));
		// After a probe that fails, the counter equals the allowed number of tries, which shows
		// that every try was used before giving up.
		assertEquals(Contants.timeoutcountcount, Contants.timeoutcount);
	}
}
