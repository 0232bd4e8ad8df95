/*
 * Runs the registration screen as a chain of background requests, whose results come back as
 * message codes to a Handler on the main thread. Sending a code checks the phone number, starts a
 * 60-second countdown that locks the send button, and fires a code request whose reply is ignored.
 * Registering checks the phone, code and password, then has the server check the code. On success,
 * fetchUserId fetches the profile and saves it with BusinessTool.putUser, and only then does
 * loginRequest log in with the saved uid before MainFragActivity opens. The worker threads read
 * input fields written on the main thread, so validation must come first.
 */
package com.veltetix.llhb.market.activity.login;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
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
import com.veltetix.llhb.tools.JBLTools;
import com.veltetix.llhb.utils.UrlUtils;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 用户注册页面
 * 
 */
public class UserRegister extends BaseFragActivity implements View.OnClickListener {

	/**
	 * Codes for the three stages (code check, profile fetch, login). Each negative code ends the
	 * flow with a toast, while CODE_SUCCESS and REGISTER_SUCCESS start the next stage.
	 */
	private static final int CODE_INVALID = -1;

	private static final int CODE_FAILED = 0;

	private static final int CODE_SUCCESS = 1;

	private static final int REGISTER_FAILED = -2;

	private static final int REGISTER_SUCCESS = 2;

	private static final int LOGIN_FAILED = -3;

	private static final int LOGIN_SUCCESS = 3;

	private ImageView back;

	private EditText phoneNo;

	private EditText password;

	private EditText captchas;

	private TextView sendBtn;

	private TextView loginBtn;

	private Button registerBtn;

	private Handler handler = new UserRegisterHandler();

	/**
	 * Countdown for the send button; built once in initView and restarted on each send.
	 */
	private TimeCount time;

	private String phoneNoString;

	private String passwordString;

	private String captchasString;

	/**
	 * Raw reply of the code check, written by the worker thread in valiCode.
	 */
	private String resultCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.market_activity_userregister);
		initView();
	}

	private void initView() {
		back = (ImageView) findViewById(R.id.back);
		phoneNo = (EditText) findViewById(R.id.reg_phoneNo);
		password = (EditText) findViewById(R.id.reg_password);
		captchas = (EditText) findViewById(R.id.reg_captchas);
		sendBtn = (TextView) findViewById(R.id.reg_send);
		loginBtn = (TextView) findViewById(R.id.registered_login);
		registerBtn = (Button) findViewById(R.id.reg_now);

		// 注册按钮点击事件
		registerBtn.setOnClickListener(this);
		// 发送按钮点击事件
		sendBtn.setOnClickListener(this);
		// 已登陆按钮点击事件
		loginBtn.setOnClickListener(this);
		// 返回键点击事件
		back.setOnClickListener(this);

		// 60,000 ms in total at 1,000 ms steps, which gives a countdown of about 60 whole seconds
		// on the send button.
		time = new TimeCount(60000, 1000);// 构造CountDownTimer对象

		loading = new BaseProgressDialog(UserRegister.this, "注册中");
	}

	// 点击事件
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.reg_send:
			// 获取手机号码
			phoneNoString = phoneNo.getText().toString().trim();
			// 判断手机号码格式是否正确
			if (phoneNoString.equals("") || phoneNoString.equals(null)
					|| phoneNoString.length() != 11) {
				Toast.makeText(this, "请输入11位手机号码", Toast.LENGTH_SHORT).show();
				return;
			}

			// The countdown starts before the request thread, so the button is locked while the
			// code request runs. The request's outcome is never checked, and the toast shows
			// regardless.
			time.start();
			// 获取验证码
			sendCode();
			Toast.makeText(this, "短信验证码已发送，请注意查收", Toast.LENGTH_SHORT)
					.show();

			break;

		case R.id.reg_now:
			// 验证手机号码、密码、验证码是否格式正确
			if (verification()) {

				// 判断验证码是否正确
				valiCode();

				loading.show();
			}
			break;

		case R.id.registered_login:
			startActivity(new Intent(this, UserLogin.class));
			break;
		}

	}

	/**
	 * Progress dialog created in initView and shown for the whole register-then-login chain; each
	 * failure code and the final success dismiss it.
	 */
	private BaseProgressDialog loading;

	/**
	 * 验证手机号码、密码、验证码是否格式正确
	 * 
	 * @return 格式正确时返回 true
	 */
	private boolean verification() {

		// 获取手机号码、密码、验证码
		phoneNoString = phoneNo.getText().toString().trim();
		passwordString = password.getText().toString().trim();
		captchasString = captchas.getText().toString().trim();

		// 判断手机号码格式是否正确
		if (phoneNoString.equals("") || phoneNoString.equals(null)
				|| phoneNoString.length() != 11) {
			Toast.makeText(this, "请输入11位手机号码", Toast.LENGTH_SHORT).show();
			return false;
		}
		// 判断验证码格式是否正确
		else if (captchasString.equals("") || captchasString.equals(null)
				|| captchasString.length() != 6) {
			Toast.makeText(this, "请输入6位验证码", Toast.LENGTH_SHORT).show();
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
	 * 判断验证码是否正确
	 * 
	 * @return 始终返回 true，结果经 handler 通知
	 */
	private boolean valiCode() {

		// 获取手机验证码
		captchasString = captchas.getText().toString().trim();
		// 判断验证码是否正确
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("mobile", phoneNoString));
		params.add(new BasicNameValuePair("msgcode", captchasString));
		// The device ID from BusinessTool is sent as cid in both code requests.
		params.add(new BasicNameValuePair("cid", BusinessTool
				.getDeviceID(this)));
		params.add(new BasicNameValuePair("flag", "flag"));
		params.add(new BasicNameValuePair("channel", "0"));
		new Thread() {
			public void run() {
				try {
					resultCode = HttpTool.invokeServer(params,
							"https://m.market.example/regcheck.php");
					// Only "-1" and "0" are failures; any other reply, including null, is treated
					// as a valid code and moves on to fetchUserId.
					if ("-1".equals(resultCode)) {
						handler.sendEmptyMessage(CODE_INVALID);
					} else if ("0".equals(resultCode)) {
						handler.sendEmptyMessage(CODE_FAILED);
					} else {
						handler.sendEmptyMessage(CODE_SUCCESS);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// A network or server exception here is reported as a general registration
					// failure rather than a code error.
					handler.sendEmptyMessage(REGISTER_FAILED);
				}
			}
		}.start();
		return true;
	}

	/**
	 * 获取验证码
	 */
	private void sendCode() {
		// 向服务端发送请求获取验证码
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("mobile", phoneNoString));
		params.add(new BasicNameValuePair("cid", BusinessTool
				.getDeviceID(this)));
		params.add(new BasicNameValuePair("flag", "flag"));
		params.add(new BasicNameValuePair("channel", "0"));
		new Thread() {
			public void run() {
				try {
					// The reply is discarded and an exception is only printed, so the user sees no
					// failure if the code is not sent.
					HttpTool.invokeServer(params,
							"https://m.market.example/reggetcode.php");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}.start();
	}

	@SuppressLint("HandlerLeak")
	class UserRegisterHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case CODE_INVALID:
				loading.dismiss();
				Toast.makeText(UserRegister.this, "验证码失效", Toast.LENGTH_SHORT)
						.show();
				break;
			case CODE_FAILED:
				loading.dismiss();
				Toast.makeText(UserRegister.this, "验证码错误", Toast.LENGTH_SHORT)
						.show();
				break;
			case CODE_SUCCESS:
				// 获取uid
				fetchUserId();
				break;

			case REGISTER_SUCCESS:
				// Runs only after fetchUserId has saved the user, because loginRequest reads the
				// uid back through BusinessTool.getUser.
				loginRequest();
				break;

			case REGISTER_FAILED:
				loading.dismiss();
				Toast.makeText(UserRegister.this, "注册失败", Toast.LENGTH_SHORT)
						.show();
				break;

			case LOGIN_FAILED:
				loading.dismiss();
				Toast.makeText(UserRegister.this, "登录失败", Toast.LENGTH_SHORT)
						.show();
				break;

			case LOGIN_SUCCESS:
				loading.dismiss();
				Toast.makeText(UserRegister.this, "登录成功", Toast.LENGTH_SHORT)
						.show();
				finish(); // 关闭本activity
				startActivity(new Intent(UserRegister.this,
						MainFragActivity.class));
				break;
			default:
				break;
			}
		}

	}

	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {
			// Countdown over: restore the label and let the user request a new code.
			sendBtn.setText("重新发送");
			sendBtn.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			sendBtn.setClickable(false);
			// Integer division floors the remaining time: 59,400 ms shows as 59.
			sendBtn.setText(millisUntilFinished / 1000 + "秒");
		}
	}

	/**
	 * 注册获取uid
	 */
	private void fetchUserId() {
		new Thread() {
			public void run() {
				List<KeyValueCollection> register = new ArrayList<KeyValueCollection>();
				// Whole seconds since the epoch, sent as stime and passed to getUserUid.
				Long tsLong = System.currentTimeMillis() / 1000;
				register.add(new KeyValueCollection("stime", tsLong + ""));
				// Unlike the login screen, which sends a fixed value, the channel value here comes
				// from JBLTools.getChannel.
				register.add(new KeyValueCollection("chid", JBLTools
						.getChannel(UserRegister.this)));
				// 获取手机号码
				register.add(new KeyValueCollection("mobile", phoneNoString));
				// 请求类型
				register.add(new KeyValueCollection("type", "get_userinfo"));

				// 获取用户输入密码
				try {
					register.add(new KeyValueCollection("pass", HttpTool
							.md5(passwordString)));
				} catch (NoSuchAlgorithmException e1) {
					e1.printStackTrace();
				}
				String result = null;
				try {
					result = HttpTool.getInstance().getUserUid(
							"https://m.market.example/api/?v=1.2", register, phoneNoString,
							tsLong);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				if (result != null) {
					try {
						JSONObject jsonObject = new JSONObject(result)
								.optJSONObject("data");
						// Success needs a data object with a non-empty uid; optString gives an
						// empty string for a missing key.
						if (jsonObject != null && !"".equals(jsonObject.optString("uid"))) {
							UserInfo userInfo = new UserInfo();
							UrlUtils.UID = jsonObject.optString("uid");
							userInfo.setUid(jsonObject.optString("uid"));
							userInfo.setPhoneNumber(phoneNoString);
							// Stores the pass value returned by the server, not the typed
							// password.
							userInfo.setPassword(jsonObject.optString("pass"));
							userInfo.setUsername(jsonObject.optString("job"));
							userInfo.setExperience(jsonObject.optString("exp"));
							userInfo.setSex(jsonObject.optString("sex"));
							// optInt gives 0 if the age key is missing or not numeric.
							userInfo.setAge(jsonObject.optInt("old"));
							userInfo.setSchool(jsonObject.optString("company"));
							userInfo.setGold(jsonObject.optString("gold"));

							// The user must be saved before REGISTER_SUCCESS is posted, since
							// loginRequest reads the uid from it.
							BusinessTool.putUser(userInfo);

							handler.sendEmptyMessage(REGISTER_SUCCESS);
						} else {
							handler.sendEmptyMessage(REGISTER_FAILED);
						}

					} catch (Exception e) {
						e.printStackTrace();
						handler.sendEmptyMessage(REGISTER_FAILED);
					}
				} else {
					handler.sendEmptyMessage(REGISTER_FAILED);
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
				// Reads the uid saved by fetchUserId; unlike on the login screen, the uid is sent
				// along with the credentials.
				list.add(new KeyValueCollection("uid", BusinessTool
						.getUser().getUid()));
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
						// A parsed reply posts its outcome after 1000 ms, and only "1" in
						// data.result counts as success; a null reply or a parse error fails
						// immediately.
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

}
