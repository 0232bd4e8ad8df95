/*
 * Shows and edits the signed-in user's profile. The name, phone, sex, age and school fields are
 * first filled from the locally stored user, and a saved portrait resource id is restored. A
 * background thread then asks the server for the user's info and posts five messages to MyHandler,
 * which overwrites the same fields on the main thread. Tapping a row opens DialogActivity with an
 * "action" extra, and its reply is routed back through onActivityResult by result code. The exit
 * button deletes the stored user and restarts MainFragActivity in a fresh task.
 */
package com.veltetix.llhb.market.activity.me;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veltetix.llhb.R;
import com.veltetix.llhb.market.activity.BaseFragActivity;
import com.veltetix.llhb.market.activity.MainFragActivity;
import com.veltetix.llhb.tools.BusinessTool;
import com.veltetix.llhb.tools.HttpTool;
import com.veltetix.llhb.utils.UrlUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人中心
 */
public class PersonalCenter extends BaseFragActivity implements
		View.OnClickListener {

	private ImageView portrait,back_image;
	private RelativeLayout logo_layout;
	public static final int LOGOFLAG = 0;
	public static final int NICKNAMEFLAG = 1;
	public static final int PHONEFLAG = 2;
	public static final int SEXFLAG = 3;
	public static final int AGEFLAG = 4;
	public static final int SCHOOLFLAG = 5;
	/**
	 * Clickable rows that open the edit dialog; the phone row is registered for clicks, but
	 * onClick has no case for it.
	 */
	private RelativeLayout nickname_layout, phone_number_layout, sex_layout, age_layout, school_layout;
	/**
	 * Display fields written from three places: initData, MyHandler and onActivityResult,
	 * whichever runs last wins.
	 */
	private TextView nickname_text, phoneNo, sex, age, school;
	private Button per_exitBtn;
	/**
	 * Must be assigned before the worker thread in onCreate starts, because that thread posts to
	 * it.
	 */
	Handler myHandler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.market_activity_me_personalcenter);
		initView();
		initData();
		// The list carries one entry whose key is the user's phone number, so getKV returns values
		// for this user under the "...DialogActivity.logo" name.
		List<KeyValueCollection> listto=new ArrayList<KeyValueCollection>();
		KeyValueCollection kv=new KeyValueCollection();
		kv.setKey(BusinessTool.getUser().getPhoneNumber());
		listto.add(kv);
		listto=BusinessTool.getKV("com.veltetix.llhb.market.activity.me.DialogActivity.logo", listto);
		if(listto!=null)
		{
			for (KeyValueCollection kvrt : listto) {
				if(kvrt.getValue()!=null)
				{
					// The stored value is parsed as a drawable resource id; if several entries
					// have values, each is applied in turn and the last one stays.
					portrait.setBackgroundResource(Integer.parseInt(kvrt.getValue()));
				}
			}
		}
		// The no-argument Handler constructor binds to the looper of the calling thread, here the
		// main thread, so handleMessage may touch the views.
		myHandler=new MyHandler();
		new Thread(){
			public void run() {
				List<KeyValueCollection> list = new ArrayList<KeyValueCollection>();
				String mobile = BusinessTool.getUser().getPhoneNumber();
				// The timestamp is in whole seconds, for example 1700000000123 ms becomes
				// 1700000000. The same value goes both into the "stime" parameter and into
				// getUserUid.
				Long stime = System.currentTimeMillis()/1000;//UnixTimeStamp
				list.add(new KeyValueCollection("stime", stime + ""));
				list.add(new KeyValueCollection("chid", "1"));
				list.add(new KeyValueCollection("mobile", mobile));
				list.add(new KeyValueCollection("type", "get_userinfo"));
				String requestUserInfo = null;
				try {
					requestUserInfo = HttpTool.getInstance().getUserUid("https://m.app-host.example/api/?v=1.2", list, mobile,stime);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// A null response leaves the fields as initData set them.
				if (requestUserInfo != null) {
					try {
						JSONObject json = new JSONObject(requestUserInfo)
								.getJSONObject("data");
						// Every getString call runs before the first message is sent, so a missing
						// key throws JSONException and no field is updated, rather than some of
						// them.
						String  job= json.getString("job");
						// Side effect: the server's uid is stored in the shared static
						// UrlUtils.UID for use elsewhere.
						UrlUtils.UID = json.getString("uid");
						mobile = json.getString("mobile");
						String sex= json.getString("sex");
						String old= json.getString("old");
						String company= json.getString("company");
						Message msg = new Message();
						Bundle bundle = new Bundle();
						bundle.putString("job", job);
						// The server's "job" value is shown in the nickname field. Likewise "old"
						// goes to age and "company" goes to school below.
						msg.what = NICKNAMEFLAG;
						msg.setData(bundle);
						myHandler.sendMessage(msg);
						Message msg1 = new Message();
						Bundle bundle1 = new Bundle();
						bundle1.putString("mobile", mobile);
						msg1.what = PHONEFLAG;
						msg1.setData(bundle1);
						myHandler.sendMessage(msg1);
						Message msg2 = new Message();
						Bundle bundle2 = new Bundle();
						bundle2.putString("sex", sex);
						msg2.what = SEXFLAG;
						msg2.setData(bundle2);
						myHandler.sendMessage(msg2);
						Message msg3 = new Message();
						Bundle bundle3 = new Bundle();
						bundle3.putString("old", old);
						msg3.what = AGEFLAG;
						msg3.setData(bundle3);
						myHandler.sendMessage(msg3);
						Message msg4 = new Message();
						Bundle bundle4 = new Bundle();
						bundle4.putString("company", company);
						msg4.what = SCHOOLFLAG;
						msg4.setData(bundle4);
						myHandler.sendMessage(msg4);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}.start();
	}

	/*
	 * 控件初始化
	 */
	private void initView() {
		back_image = (ImageView) findViewById(R.id.back_image);
		portrait = (ImageView) findViewById(R.id.portrait);
		logo_layout = (RelativeLayout) findViewById(R.id.logo_layout);
		nickname_layout = (RelativeLayout) findViewById(R.id.nickname_layout);
		phone_number_layout = (RelativeLayout) findViewById(R.id.phone_number_layout);
		sex_layout = (RelativeLayout) findViewById(R.id.sex_layout);
		age_layout = (RelativeLayout) findViewById(R.id.age_layout);
		school_layout = (RelativeLayout) findViewById(R.id.school_layout);
		logo_layout.setOnClickListener(this);
		nickname_layout.setOnClickListener(this);
		phone_number_layout.setOnClickListener(this);
		sex_layout.setOnClickListener(this);
		age_layout.setOnClickListener(this);
		school_layout.setOnClickListener(this);
		nickname_text = (TextView) findViewById(R.id.per_nickname);
		phoneNo = (TextView) findViewById(R.id.per_phoneNo);
		sex = (TextView) findViewById(R.id.per_sex);
		age = (TextView) findViewById(R.id.per_age);
		school = (TextView) findViewById(R.id.per_school);
		per_exitBtn = (Button) findViewById(R.id.per_exitBtn);
		per_exitBtn.setOnClickListener(this);
		back_image.setOnClickListener(this);
	}

	// 设置对应值
	private void initData() {
		nickname_text.setText(BusinessTool.getUser().getUsername());
		phoneNo.setText(BusinessTool.getUser().getPhoneNumber());
		sex.setText(BusinessTool.getUser().getSex());
		// String concatenation makes the argument a String, so the CharSequence overload of
		// setText is used rather than setText(int).
		age.setText(BusinessTool.getUser().getAge() + "");
		school.setText(BusinessTool.getUser().getSchool());
	}

	/**
	 * FLAG_ACTIVITY_CLEAR_TASK, used in the exit branch, requires API level 11.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.back_image:
			finish();
			break;
		case R.id.logo_layout:
			intent = new Intent(this, DialogActivity.class);
			intent.putExtra("action", "logo_layout");
			// Request codes differ per row (1, 1, 3, 4, 5) but onActivityResult ignores them and
			// dispatches on resultCode only.
			startActivityForResult(intent, 1);
			break;
		case R.id.nickname_layout:
			intent = new Intent(this, DialogActivity.class);
			intent.putExtra("action", "nickname_layout");
			startActivityForResult(intent, 1);
			break;
		case R.id.sex_layout:
			intent = new Intent(this, DialogActivity.class);
			intent.putExtra("action", "sex_layout");
			startActivityForResult(intent, 3);
			break;
		case R.id.age_layout:
			intent = new Intent(this, DialogActivity.class);
			intent.putExtra("action", "age_layout");
			startActivityForResult(intent, 4);
			break;
		case R.id.school_layout:
			intent = new Intent(this, DialogActivity.class);
			intent.putExtra("action", "school_layout");
			startActivityForResult(intent, 5);
			break;
		case R.id.per_exitBtn :
			// The stored user is removed before the main screen starts. NEW_TASK together with
			// CLEAR_TASK drops every activity in the current task, so Back cannot return to this
			// profile.
			BusinessTool.deleteUser();
			finish();
			intent = new Intent(this, MainFragActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// A reply with no Intent changes nothing. DialogActivity must set the result code to one
		// of the *FLAG constants and put the new value in the "result" extra.
		if (null != data) {
			String result_value = data.getStringExtra("result");
			switch (resultCode) {
			case LOGOFLAG:
				// For the portrait, the "result" string must be an integer resource id, or
				// parseInt throws.
				portrait.setBackgroundResource(Integer.parseInt(result_value));
				break;
			case NICKNAMEFLAG:
				nickname_text.setText(result_value);
				break;
			case PHONEFLAG:
				phoneNo.setText(result_value);
				break;
			case SEXFLAG:
				// Only "1" yields the first label. Any other value, such as "0" or "2", yields the
				// second.
				if (result_value.equals("1"))
					sex.setText("男孩");
				else
					sex.setText("女孩");
				break;
			case AGEFLAG:
				age.setText(result_value);
				break;
			case SCHOOLFLAG:
				school.setText(result_value);
				break;

			default:
				break;
			}
		}
	}
	
	@SuppressLint("HandlerLeak")
	class MyHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case NICKNAMEFLAG:
				// Each message carries just the one key for its case, so the key read must match
				// the one the worker put in that bundle.
				String job=msg.getData().get("job").toString();
				nickname_text.setText(job);
				break;
			case PHONEFLAG:
				String mobile=msg.getData().get("mobile").toString();
				phoneNo.setText(mobile);
				break;
			case SEXFLAG:
				String sex=msg.getData().get("sex").toString();
				// The local string sex shadows the field, so the TextView is reached through
				// PersonalCenter.this.
				if (sex.equals("1"))
					PersonalCenter.this.sex.setText("男孩");
				else
					PersonalCenter.this.sex.setText("女孩");
				break;
			case AGEFLAG:
				String old=msg.getData().get("old").toString();
				age.setText(old);
				break;
			case SCHOOLFLAG:
				String company=msg.getData().get("company").toString();
				school.setText(company);
				break;
			default:
				break;
			}
		}
	}
}
