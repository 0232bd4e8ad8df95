/*
 * Shows one of five small editors for a profile field (logo, nickname, sex, age, school), picked
 * by the "action" intent extra. onCreate inflates that field's layout and wires only the views it
 * contains, so onClick only ever sees ids from the current layout plus the shared back button.
 * Each confirmed value goes to updateUserInfo on a background thread and back to the caller
 * through setResult, with a PersonalCenter flag constant and a "result" extra. The age picker sets
 * its result on every scroll, not on confirm. The logo grid reports its choice through setLogo,
 * which hands the value to BusinessTool.putKV and makes no network call.
 */
package com.veltetix.llhb.market.activity.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.veltetix.llhb.R;
import com.veltetix.llhb.market.activity.BaseFragActivity;
import com.veltetix.llhb.market.adapter.Adapte_Logo;
import com.veltetix.llhb.tools.BusinessTool;
import com.veltetix.llhb.tools.HttpTool;
import com.veltetix.llhb.view.GridViewLogo;

import java.util.ArrayList;
import java.util.List;

public class DialogActivity extends BaseFragActivity implements
		OnClickListener {
	/**
	 * Each field is only assigned by the onCreate branch whose layout holds that view, so the
	 * others stay null.
	 */
	RelativeLayout back, ok_nickname_layout, boy_layout, girl_layout,
			cancel_layout, ok_age_layout,ok_school_layout;
	EditText nickname,school;
	GridViewLogo gridView_logo;
	PickerView age_pv;
	/**
	 * Drawable ids for the logo grid; a grid position indexes straight into this list in setLogo.
	 */
	List<Integer> list = new ArrayList<Integer>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Called before super.onCreate and setContentView, because Android rejects window feature
		// requests once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		final String action = getIntent().getStringExtra("action");
		if ("logo_layout".equals(action)) {
			setContentView(R.layout.market_activity_me_personalcenter_logo);
			gridView_logo = (GridViewLogo) findViewById(R.id.gridView_logo);
			// The add order fixes the position mapping, e.g. position 0 is logo1, position 9 is
			// logo_1 and position 17 is logo_9.
			this.list.add(R.drawable.logo1);
			this.list.add(R.drawable.logo2);
			this.list.add(R.drawable.logo3);
			this.list.add(R.drawable.logo4);
			this.list.add(R.drawable.logo5);
			this.list.add(R.drawable.logo6);
			this.list.add(R.drawable.logo7);
			this.list.add(R.drawable.logo8);
			this.list.add(R.drawable.logo9);
			this.list.add(R.drawable.logo_1);
			this.list.add(R.drawable.logo_2);
			this.list.add(R.drawable.logo_3);
			this.list.add(R.drawable.logo_4);
			this.list.add(R.drawable.logo_5);
			this.list.add(R.drawable.logo_6);
			this.list.add(R.drawable.logo_7);
			this.list.add(R.drawable.logo_8);
			this.list.add(R.drawable.logo_9);
			gridView_logo.setAdapter(new Adapte_Logo(this, list));
			// Hands the grid this activity so a tap can come back into the setLogo override below.
			gridView_logo.setBaseFragActivity(this);
		} else if ("nickname_layout".equals(action)) {
			setContentView(R.layout.market_activity_me_personalcenter_nickname);
			ok_nickname_layout = (RelativeLayout) findViewById(R.id.ok_nickname_layout);
			ok_nickname_layout.setOnClickListener(this);
			nickname = (EditText) findViewById(R.id.nickname);
			// Pre-fills the box with the current username.
			nickname.setText(BusinessTool.getUser().getUsername());
		} else if ("sex_layout".equals(action)) {
			setContentView(R.layout.market_activity_me_personalcenter_sex);
			boy_layout = (RelativeLayout) findViewById(R.id.boy_layout);
			girl_layout = (RelativeLayout) findViewById(R.id.girl_layout);
			cancel_layout = (RelativeLayout) findViewById(R.id.cancel_layout);
			boy_layout.setOnClickListener(this);
			girl_layout.setOnClickListener(this);
			cancel_layout.setOnClickListener(this);
		} else if ("age_layout".equals(action)) {
			setContentView(R.layout.market_activity_me_personalcenter_age);
			ok_age_layout = (RelativeLayout) findViewById(R.id.ok_age_layout);
			ok_age_layout.setOnClickListener(this);
			age_pv = (PickerView) findViewById(R.id.minute_pv);
			List<String> data = new ArrayList<String>();
			// Picker entries run "1" to "100", so entry index is age minus one; a stored age of 25
			// selects index 24.
			for (int i = 1; i <= 100; i++) {
				data.add("" + i);
			}
			// One Intent is shared by the listener and the default result below, so each new
			// selection overwrites the same "result" extra.
			final Intent intent = new Intent();
			age_pv.setData(data);
			age_pv.setSelected(BusinessTool.getUser().getAge() - 1);
			// Every selection change sends an update under key "old" right away; the confirm
			// button then only closes the screen.
			age_pv.setOnSelectListener(new PickerView.onSelectListener() {
				@Override
				public void onSelect(String text) {
					List<KeyValueCollection> list = new ArrayList<KeyValueCollection>();
					String mobile = BusinessTool.getUser().getPhoneNumber();
					Long stime = System.currentTimeMillis() / 1000;
					list.add(new KeyValueCollection("old", text));
					updateUserInfo("https://m.userapi.example/api/?v=1.2", mobile,
							list, stime);
					intent.putExtra("result", text);
					setResult(PersonalCenter.AGEFLAG, intent);
				}
			});
			// Sets a default result holding the current age, so leaving without scrolling still
			// returns AGEFLAG with a value.
			intent.putExtra("result", BusinessTool.getUser().getAge() + "");
			setResult(PersonalCenter.AGEFLAG, intent);
		}else if ("school_layout".equals(action)) {
			setContentView(R.layout.market_activity_me_personalcenter_school);
			ok_school_layout = (RelativeLayout) findViewById(R.id.ok_school_layout);
			ok_school_layout.setOnClickListener(this);
			school=(EditText) findViewById(R.id.school);
		}
		// Runs after every branch, so each of the five layouts must contain a view with id back.
		back = (RelativeLayout) findViewById(R.id.back);
		back.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back:
		// Age needs no work here because its result and update were already done on each
		// selection.
		case R.id.ok_age_layout:
		case R.id.cancel_layout:
			finish();
			break;
		case R.id.ok_nickname_layout:
			List<KeyValueCollection> list = new ArrayList<KeyValueCollection>();
			String mobile = BusinessTool.getUser().getPhoneNumber();
			// Timestamp in whole seconds; 1700000000123 ms becomes 1700000000.
			Long stime = System.currentTimeMillis() / 1000;
			// The nickname text is sent under key "job".
			list.add(new KeyValueCollection("job", nickname.getText().toString()));
			updateUserInfo("https://m.userapi.example/api/?v=1.2", mobile, list,
					stime);
			Intent intent = new Intent();
			intent.putExtra("result", nickname.getText().toString());
			setResult(PersonalCenter.NICKNAMEFLAG, intent);
			finish();
			break;
		case R.id.ok_school_layout:
			List<KeyValueCollection> list2 = new ArrayList<KeyValueCollection>();
			String mobile2 = BusinessTool.getUser().getPhoneNumber();
			Long stime2 = System.currentTimeMillis() / 1000;
			// The school text is sent under key "company".
			list2.add(new KeyValueCollection("company", school.getText().toString()));
			updateUserInfo("https://m.userapi.example/api/?v=1.2", mobile2, list2,
					stime2);
			Intent intent2 = new Intent();
			intent2.putExtra("result", school.getText().toString());
			setResult(PersonalCenter.SCHOOLFLAG, intent2);
			finish();
			break;
		case R.id.boy_layout:
			List<KeyValueCollection> list2_boy = new ArrayList<KeyValueCollection>();
			String mobile2_boy = BusinessTool.getUser().getPhoneNumber();
			Long stime2_boy = System.currentTimeMillis() / 1000;
			// Sex is sent and returned as "1" here and as "2" in the girl branch.
			list2_boy.add(new KeyValueCollection("sex", "1"));
			updateUserInfo("https://m.userapi.example/api/?v=1.2", mobile2_boy,
					list2_boy, stime2_boy);
			Intent intent2_boy = new Intent();
			intent2_boy.putExtra("result", "1");
			setResult(PersonalCenter.SEXFLAG, intent2_boy);
			finish();
			break;
		case R.id.girl_layout:
			List<KeyValueCollection> list2_girl = new ArrayList<KeyValueCollection>();
			String mobile2_girl = BusinessTool.getUser().getPhoneNumber();
			Long stime2_girl = System.currentTimeMillis() / 1000;
			list2_girl.add(new KeyValueCollection("sex", "2"));
			updateUserInfo("https://m.userapi.example/api/?v=1.2", mobile2_girl,
					list2_girl, stime2_girl);
			Intent intent2_girl = new Intent();
			intent2_girl.putExtra("result", "2");
			setResult(PersonalCenter.SEXFLAG, intent2_girl);
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * Starts a thread for the HTTP call and returns null at once, so callers never wait and the
	 * response is not used.
	 */
	public String updateUserInfo(final String url, final String mobile,
			final List<KeyValueCollection> list, final long stime) {
		new Thread() {
			public void run() {
				HttpTool.getInstance().updateUserInfo(url, mobile, list, stime);
			};
		}.start();
		return null;
	}

	@Override
	public void setLogo(int position) {
		List<KeyValueCollection> listto = new ArrayList<KeyValueCollection>();
		KeyValueCollection kv = new KeyValueCollection();
		kv.setKey(BusinessTool.getUser().getPhoneNumber());
		kv.setValue(String.valueOf(list.get(position)));
		listto.add(kv);
		BusinessTool.putKV(
				"com.veltetix.llhb.market.activity.me.DialogActivity.logo",
				listto);
		Intent data = new Intent();
		data.putExtra("result", String.valueOf(list.get(position)));
		setResult(PersonalCenter.LOGOFLAG, data);
		finish();
	}
}
