/*
 * Drives the phone-and-password login screen: a tap on the login button checks the input, then two
 * background requests run one after the other, and each reports back through a Handler on the main
 * thread. loginRequest checks the credentials. Only its success message starts getUserInfo, which
 * fetches the profile, saves it with BusinessTool.putUser and sets UrlUtils.UID; then the screen
 * closes and MainFragActivity opens. The trimmed phone and password are held in fields that
 * verification writes on the main thread and both worker threads read, so verification must run
 * first. Each failure message and the final success message dismiss the progress dialog.
 */
package com.veltetix.llhb.market.activity.login;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.veltetix.llhb.R;
import com.veltetix.llhb.market.activity.BaseFragActivity;
import com.veltetix.llhb.market.activity.MainFragActivity;
import com.veltetix.llhb.market.activity.base.BaseProgressDialog;
import com.veltetix.llhb.market.activity.me.KeyValueCollection;
import com.veltetix.llhb.model.UserInfo;
import com.veltetix.llhb.tools.BusinessTool;
import com.veltetix.llhb.tools.HttpTool;
import com.veltetix.llhb.utils.UrlUtils;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 用户登陆页面
 * 
 */
public class UserLogin extends BaseFragActivity implements View.OnClickListener {

	/**
	 * Message codes posted by the worker threads and switched on in UserLoginHandler; the two
	 * success codes chain into the next step, and the two failure codes end the flow.
	 */
	private static final int LOGIN_SUCCESS = 0;

	private static final int USERINFO_SUCCESS = 1;

	private static final int LOGIN_FAILED = -1;

	private static final int USERINFO_FAILED = -2;

	private ImageView back;

	private EditText phoneNo;

	private EditText password;

	private TextView forgetPswBtn;

	private TextView registBtn;

	private Button loginBtn;

	/**
	 * Trimmed copies of the inputs, set by verification; the worker threads read them, so they
	 * hold the values from the last tap that passed the checks.
	 */
	private String phoneNoString;

	private String passwordString;

	private BaseProgressDialog loading;

	/**
	 * Created while the activity is constructed on the main thread, so the no-argument Handler
	 * binds to the main looper and handleMessage can update views.
	 */
	private Handler handler = new UserLoginHandler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.market_activity_userlogin);
		initView();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		back = (ImageView) findViewById(R.id.back);
		phoneNo = (EditText) findViewById(R.id.login_phoneNo);
		password = (EditText) findViewById(R.id.login_password);
		forgetPswBtn = (TextView) findViewById(R.id.login_forgetPsw);
		registBtn = (TextView) findViewById(R.id.login_register);
		loginBtn = (Button) findViewById(R.id.login_now);
		loginBtn.setOnClickListener(this);
		registBtn.setOnClickListener(this);
		forgetPswBtn.setOnClickListener(this);
		back.setOnClickListener(this);
		// Prefills the phone field with the phone number of the user held by BusinessTool.
		phoneNo.setText(BusinessTool.getUser().getPhoneNumber());
		loading = new BaseProgressDialog(UserLogin.this, "登录中...");

	}

	// 点击事件
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.login_register:
			// 立即注册
			startActivity(new Intent(this, UserRegister.class));
			break;
		case R.id.login_forgetPsw:
			// 忘记密码
			startActivity(new Intent(this, UserForgetPwd.class));
			break;
		case R.id.login_now:
			// 立即登录
			if (verification()) {
				loginRequest();
				loading.show();
			}
			break;
		default:
			break;
		}

	}

	/**
	 * 验证手机号码和密码格式是否正确
	 * 
	 * @return 格式正确时返回 true
	 */
	private boolean verification() {

		// 获取手机号码和密码
		phoneNoString = phoneNo.getText().toString().trim();
		passwordString = password.getText().toString().trim();

		// 判断手机号码格式是否正确
		if (phoneNoString.equals("") || phoneNoString.equals(null)
				|| phoneNoString.length() != 11) {
			Toast.makeText(this, "请输入11位手机号码", Toast.LENGTH_SHORT).show();
			return false;
		}
		// 判断密码格式是否正确
		else if (passwordString.equals("") || passwordString.equals(null)
				|| passwordString.length() > 15
				|| passwordString.length() < 6) {
			Toast.makeText(this, "请输入5~16位密码", Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	/**
	 * 获取用户信息
	 */
	private void getUserInfo() {
		new Thread() {
			public void run() {
				List<KeyValueCollection> list = new ArrayList<KeyValueCollection>();
				// Seconds since the epoch, truncated: 12,345 ms becomes 12. The same value is sent
				// as stime and passed to getUserUid.
				Long tsLong = System.currentTimeMillis() / 1000;
				list.add(new KeyValueCollection("stime", tsLong + ""));
				list.add(new KeyValueCollection("chid", "1"));
				list
						.add(new KeyValueCollection("mobile", phoneNoString));
				list.add(new KeyValueCollection("type", "get_userinfo"));

				try {
					// If MD5 is unavailable, the pass entry is left out and the request still goes
					// ahead.
					list.add(new KeyValueCollection("pass", HttpTool
							.md5(passwordString)));
				} catch (NoSuchAlgorithmException e1) {
					e1.printStackTrace();
				}
				String result = null;
				try {
					result = HttpTool.getInstance().getUserUid(
							"https://m.market.example/api/?v=1.2", list, phoneNoString,
							tsLong);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				if (result != null) {
					try {
						JSONObject jsonObject = new JSONObject(result)
								.optJSONObject("data");
						// A missing data object or an empty uid counts as failure; optString
						// returns an empty string for an absent key, so a missing uid lands here
						// too.
						if (jsonObject != null && !"".equals(jsonObject.optString("uid"))) {
							UserInfo userInfo = new UserInfo();
							// The uid is published globally before the user is saved and the
							// success message is posted.
							UrlUtils.UID = jsonObject.optString("uid");
							userInfo.setUid(jsonObject.optString("uid"));
							userInfo.setPhoneNumber(phoneNoString);
							userInfo.setUsername(jsonObject.optString("job"));
							userInfo.setExperience(jsonObject.optString("exp"));
							userInfo.setSex(jsonObject.optString("sex"));
							// optInt yields 0 when the age key is absent or not numeric.
							userInfo.setAge(jsonObject.optInt("old"));
							userInfo.setSchool(jsonObject.optString("company"));
							userInfo.setGold(jsonObject.optString("gold"));

							BusinessTool.putUser(userInfo);
							handler.sendEmptyMessage(USERINFO_SUCCESS);
						} else {
							handler.sendEmptyMessage(USERINFO_FAILED);
						}

					} catch (Exception e) {
						e.printStackTrace();
						handler.sendEmptyMessage(USERINFO_FAILED);
					}
				} else {
					handler.sendEmptyMessage(USERINFO_FAILED);
				}

			}
		}.start();
	}

	/**
	 * 登陆请求
	 */
	private void loginRequest() {
		new Thread() {
			public void run() {
				List<KeyValueCollection> list = new ArrayList<KeyValueCollection>();
				// 获取手机号码
				list.add(new KeyValueCollection("mobile", phoneNoString));
				// 请求类型
				list.add(new KeyValueCollection("type", "user_login"));
				// 获取用户输入密码
				try {
					list.add(new KeyValueCollection("pass", HttpTool
							.md5(passwordString)));
				} catch (NoSuchAlgorithmException e1) {
					e1.printStackTrace();
				}
				String result = null;
				try {
					result = HttpTool.sendRequest("https://m.market.example/api/?v=1.2",
							list, phoneNoString, "userinfo");
				} catch (Exception e1) {
					e1.printStackTrace();
				}

				if (result != null) {
					try {
						JSONObject jsonObject = new JSONObject(result)
								.optJSONObject("data");
						// Parsed replies post their result after a 1000 ms delay, while a null
						// reply or a parse error fails at once.
						if (jsonObject == null) {
							handler.sendEmptyMessageDelayed(LOGIN_FAILED, 1000);
						} else if ("1".equals(jsonObject.optString("result"))) {
							handler.sendEmptyMessageDelayed(LOGIN_SUCCESS, 1000);
						} else {
							handler.sendEmptyMessageDelayed(LOGIN_FAILED, 1000);
						}

					} catch (Exception e) {
						e.printStackTrace();
						handler.sendEmptyMessage(LOGIN_FAILED);
					}
				} else {
					handler.sendEmptyMessage(LOGIN_FAILED);
				}
			}
		}.start();
	}

	@SuppressLint("HandlerLeak")
	class UserLoginHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case LOGIN_SUCCESS:
				// 获取用户信息
				getUserInfo();
				break;

			case LOGIN_FAILED:
				Toast.makeText(UserLogin.this, "用户名密码错误或账户不存在",
						Toast.LENGTH_SHORT).show();
				loading.dismiss();
				break;

			case USERINFO_FAILED:
				Toast.makeText(UserLogin.this, "获取用户信息失败", Toast.LENGTH_SHORT)
						.show();
				loading.dismiss();
				break;
			case USERINFO_SUCCESS:
				loading.dismiss();
				Toast.makeText(UserLogin.this, "登录成功", Toast.LENGTH_SHORT)
						.show();
				// finish only marks the activity to close, so the startActivity call on the next
				// line still launches the main screen.
				finish(); // 关闭本activity
				startActivity(new Intent(UserLogin.this, MainFragActivity.class));
				break;

			default:
				break;
			}
		}

	}

}
