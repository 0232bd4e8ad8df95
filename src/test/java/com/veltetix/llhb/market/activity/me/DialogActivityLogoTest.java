/*
 * Checks the logo picker. It stores a user through BusinessTool, opens DialogActivity with action
 * "logo_layout" and taps the fourth cell of the logo grid. It then expects the activity to finish
 * with result code 0, to return the logo's drawable id as a string in the "result" extra, and to
 * keep the same value under the activity's logo key for the user's phone number.
 */
package com.veltetix.llhb.market.activity.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.veltetix.llhb.R;
import com.veltetix.llhb.model.UserInfo;
import com.veltetix.llhb.tools.BusinessTool;

@RunWith(RobolectricTestRunner.class)
public class DialogActivityLogoTest {

	@Test
	public void tappingALogoKeepsItForThePhoneAndReturnsIt() {
		UserInfo user = new UserInfo();
		user.setUid("10001");
		user.setPhoneNumber("13800138000");
		BusinessTool.putUser(user);
		Intent intent = new Intent().putExtra("action", "logo_layout");
		DialogActivity activity = Robolectric.buildActivity(DialogActivity.class, intent).setup().get();
		GridView grid = (GridView) activity.findViewById(R.id.gridView_logo);

		// Position 3 is the fourth cell, and the asserts pair it with R.drawable.logo4, so the
		// grid must keep that logo at that place.
		grid.performItemClick(grid.getAdapter().getView(3, null, grid), 3, 3);

		// The logo is passed on as the decimal string of its resource id, not as the id itself.
		String logo4 = String.valueOf(R.drawable.logo4);
		assertTrue(activity.isFinishing());
		assertEquals(0, shadowOf(activity).getResultCode());
		assertEquals(logo4, shadowOf(activity).getResultIntent().getStringExtra("result"));
		List<KeyValueCollection> keys = new ArrayList<KeyValueCollection>();
		keys.add(new KeyValueCollection("13800138000", null));
		assertEquals(logo4, BusinessTool.getKV("com.veltetix.llhb.market.activity.me.DialogActivity.logo", keys).get(0).getValue());
	}
}
