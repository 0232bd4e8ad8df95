/*
 * Runs the forgotten-password screen: the user requests an SMS code for an 11-digit phone number,
 * then submits that code with a new password. Submission is a chain of background HTTP requests,
 * and each posts a result code to a handler on the main thread. The chain first checks the code,
 * then looks up and stores the user and its uid, then changes the password using that stored uid,
 * and finally opens the login screen. The worker threads read the phone and password strings that
 * verification fills, so that check must run before the chain starts.
 */
package com.veltetix.llhb.market.activity.login;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.veltetix.llhb.R;
import com.veltetix.llhb.market.activity.BaseFragActivity;
import com.veltetix.llhb.market.activity.base.BaseProgressDialog;
import com.veltetix.llhb.market.activity.me.KeyValueCollection;
import com.veltetix.llhb.model.UserInfo;
import com.veltetix.llhb.tools.BusinessTool;
import com.veltetix.llhb.tools.HttpTool;
import com.veltetix.llhb.utils.UrlUtils;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class UserForgetPwd extends BaseFragActivity implements View.OnClickListener {
	/**
	 * Message codes sent from worker threads to the handler; each names a step and its outcome.
	 */
	private static final int CODE_SUCCESS = 1;
	private static final int CODE_FAILED = 0;
	private static final int CODE_INVALID = -1;
	private static final int PASSWORD_SUCCESS = 2;
	private static final int PASSWORD_FAILED = -2;
	private static final int USERINFO_SUCCESS  = 4;
	private static final int USERINFO_FAILED  = -3;
	
	private ImageView back;
	private EditText phoneNo;
	private EditText newPassword;
	private EditText captchas;
	private TextView sendBtn;
	private Button validateBtn;
	private TimeCount time;

	private String phoneNoString;
	private String passwordString;
	private String captchasString;
	
	private String resultCode;

	/**
	 * Created while the activity is constructed on the main thread, so its messages are handled
	 * there and may touch views.
	 */
	private Handler handler = new UserForgetHandler();
	private BaseProgressDialog loading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.market_activity_userforget);
		initView();
	}

	private void initView() {
		back = (ImageView) findViewById(R.id.back);
		phoneNo = (EditText) findViewById(R.id.forget_phoneNo);
		newPassword = (EditText) findViewById(R.id.forget_password);
		captchas = (EditText) findViewById(R.id.forget_captchas);
		sendBtn = (TextView) findViewById(R.id.forget_send);
		sendBtn.setOnClickListener(this);
		validateBtn = (Button) findViewById(R.id.forget_now);
		validateBtn.setOnClickListener(this);
		back.setOnClickListener(this);
		time = new TimeCount(60000, 1000);
		loading = new BaseProgressDialog(this);
		// Prefills the phone field from the user BusinessTool currently holds.
		phoneNo.setText(BusinessTool.getUser().getPhoneNumber());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.forget_send:
			// 获取验证码
			phoneNoString = phoneNo.getText().toString().trim();
			// Only a trimmed value of exactly 11 characters passes.
			if ((phoneNoString.equals(""))||phoneNoString.equals(null)||(phoneNoString.length()!=11)) {
				Toast.makeText(UserForgetPwd.this, "请输入11位手机号码",
						Toast.LENGTH_SHORT).show();
			} else {
				// Each tick disables the button, so another code cannot be requested until the 60
				// seconds end; the toast appears before the request has finished.
				time.start();
				sendCode();
				Toast.makeText(UserForgetPwd.this, "短信验证码已发送，请注意查收",
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.forget_now:
			// 提交
			if(verification()){
				valiCode();
			}
			break;
		default:
			break;
		}

	}
	/**
	 * Reads all three fields into the shared strings and checks them in order, showing only the
	 * first failing rule's toast. The phone must be exactly 11 characters, the code exactly 6, and
	 * the password 6 to 15 characters (15 passes, 16 fails).
	 */
	private boolean verification(){
		boolean isSuccess=false;
		phoneNoString = phoneNo.getText().toString().trim();
		passwordString = newPassword.getText().toString().trim();
		captchasString = captchas.getText().toString().trim();
		if ((phoneNoString.equals(""))||phoneNoString.equals(null)||(phoneNoString.length()!=11)) {
			Toast.makeText(UserForgetPwd.this, "请输入11位手机号码",
					Toast.LENGTH_SHORT).show();
		} else if ((captchasString.equals(""))||captchasString.equals(null)||(captchasString.length()!=6)){
			Toast.makeText(UserForgetPwd.this, "请输入6位验证码",
					Toast.LENGTH_SHORT).show();
		}else if((passwordString.equals(""))||passwordString.equals(null)||(passwordString.length()>15)||(passwordString.length()<6)){
			Toast.makeText(UserForgetPwd.this, "请输入5~16位密码",
					Toast.LENGTH_SHORT).show();
		}else{
			isSuccess=true;
		}
		return isSuccess;
	}
	/**
	 * 请求验证码
	 */
	private void sendCode() {
		// Sends the entered phone number and the device id; the server reply is ignored, and a
		// failure only prints a stack trace.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("mobile", phoneNoString));
		params.add(new BasicNameValuePair("cid",
				BusinessTool.getDeviceID(UserForgetPwd.this)));
		params.add(new BasicNameValuePair("flag", "flag"));
		params.add(new BasicNameValuePair("channel", "0"));
		new Thread() {
			public void run() {
				try {
					HttpTool.invokeServer(params,
							"https://api.example/reggetcode.php");
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
	}

	/**
	 * 验证码验证
	 */
	private boolean valiCode() {
		// Re-reads the code field; phoneNoString keeps the value verification just set.
		captchasString = captchas.getText().toString().trim();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("mobile", phoneNoString));
		params.add(new BasicNameValuePair("msgcode", captchasString));
		params.add(new BasicNameValuePair("cid",
				BusinessTool.getDeviceID(UserForgetPwd.this)));
		params.add(new BasicNameValuePair("flag", "flag"));
		params.add(new BasicNameValuePair("channel", "0"));
		new Thread() {
			public void run() {
				try {
					resultCode = HttpTool.invokeServer(
							params, "https://api.example/regcheck.php");
					// A reply of "-1" means an expired code, "0" means a wrong one, and any other
					// text counts as success. If the request throws, no message is sent.
					if ("-1".equals(resultCode)) {
						handler.sendEmptyMessage(CODE_INVALID);
					} else if ("0".equals(resultCode)) {
						handler.sendEmptyMessage(CODE_FAILED);
					}else{
						handler.sendEmptyMessage(CODE_SUCCESS);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
		return true;
	}

	/**
	 * 获取用户信息
	 */
	private void getUserInfo() {
		new Thread() {
			public void run() {
				List<KeyValueCollection> list = new ArrayList<KeyValueCollection>();
				// Request time in whole seconds, sent both as a parameter and to getUserUid.
				Long stime = System.currentTimeMillis() / 1000;
				list.add(new KeyValueCollection("stime", stime + ""));
				list.add(new KeyValueCollection("chid", "1"));
				list.add(new KeyValueCollection("mobile", phoneNoString));
				list.add(new KeyValueCollection("type", "get_userinfo"));
				try {
					// The password goes out as an MD5 hash; if MD5 is unavailable the pass
					// parameter is left out.
					list.add(new KeyValueCollection("pass", HttpTool
							.md5(passwordString)));
				} catch (NoSuchAlgorithmException e1) {
					e1.printStackTrace();
				}
				String resultJson = null;
				try {
					resultJson = HttpTool.getInstance().getUserUid(
							"https://api.example/api/?v=1.2", list, phoneNoString, stime);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// A request that threw leaves resultJson null and reports failure.
				if (resultJson == null) {
					handler.sendEmptyMessage(USERINFO_FAILED);
					return;
				}
				try {
					JSONObject object = new JSONObject(resultJson)
							.optJSONObject("data");
					// A missing data object throws here and is caught as a failure, and an empty
					// uid also fails. Otherwise the user is stored in BusinessTool and
					// UrlUtils.UID, which modifyPasswordRequest then reads.
					if (!"".equals(object.optString("uid"))) {
						UserInfo info = new UserInfo();
						UrlUtils.UID=object.optString("uid");
						info.setUid(object.optString("uid"));
						info.setPhoneNumber(phoneNoString);
						info.setUsername(object.optString("job"));
						info.setExperience(object.optString("exp"));
						info.setSex(object.optString("sex"));
						// The age comes from the "old" key, the username from "job" and the school
						// from "company".
						info.setAge(object.optInt("old"));
						info.setSchool(object.optString("company"));
						info.setGold(object.optString("gold"));
						BusinessTool.putUser(info);
						handler.sendEmptyMessage(USERINFO_SUCCESS);
					} else {
						handler.sendEmptyMessage(USERINFO_FAILED);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(USERINFO_FAILED);
				}
			};
		}.start();
	}
	
	/**
	 * 修改密码的网络请求
	 */
	private void modifyPasswordRequest() {
		new Thread() {
			public void run() {
				String resultJson = null;
				List<KeyValueCollection> list = new ArrayList<KeyValueCollection>();
				// Relies on getUserInfo having just stored the user for this phone number, so the
				// uid matches it.
				list.add(new KeyValueCollection("uid", BusinessTool
						.getUser().getUid()));
				list.add(new KeyValueCollection("mobile", phoneNoString));
				list.add(new KeyValueCollection("type", "modify_userpass"));
				try {
					list.add(new KeyValueCollection("pass", HttpTool
							.md5(passwordString)));
				} catch (NoSuchAlgorithmException e1) {
					e1.printStackTrace();
				}
				try {
					resultJson = HttpTool.sendRequest("https://api.example/api/?v=1.2", list, phoneNoString, "userinfo");
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (resultJson == null) {
					handler.sendEmptyMessage(PASSWORD_FAILED);
					return;
				}
				try {
					JSONObject object = new JSONObject(resultJson)
							.optJSONObject("data");
					// Only a result of "1" counts as success. Either outcome is reported one
					// second later, while a parse error reports at once.
					if ("1".equals(object.optString("result"))) {
						handler.sendEmptyMessageDelayed(PASSWORD_SUCCESS, 1000);
					}else{
						handler.sendEmptyMessageDelayed(PASSWORD_FAILED, 1000);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(PASSWORD_FAILED);
				}
			};
		}.start();
	}

	@SuppressLint("HandlerLeak")
	class UserForgetHandler extends Handler {

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Success starts the user-info request and shows the loading dialog, which stays up
			// until a later step dismisses it.
			case CODE_SUCCESS:
				getUserInfo();
				loading.show();
				break;
			case CODE_FAILED:
				loading.dismiss();
				Toast.makeText(UserForgetPwd.this, "验证码错误", Toast.LENGTH_SHORT).show();
				break;
			case CODE_INVALID:
				loading.dismiss();
				Toast.makeText(UserForgetPwd.this, "验证码失效", Toast.LENGTH_SHORT).show();
				break;
			case USERINFO_SUCCESS:
				// The loading dialog stays shown; the password step's message closes it.
				modifyPasswordRequest();
				break;
			case USERINFO_FAILED:
				loading.dismiss();
				Toast.makeText(UserForgetPwd.this, "密码修改失败", Toast.LENGTH_SHORT).show();
				break;
			case PASSWORD_SUCCESS:
				loading.dismiss();
				Toast.makeText(UserForgetPwd.this, "密码修改成功", Toast.LENGTH_SHORT).show();
				// Opens the login screen without finishing this activity.
				Intent intent = new Intent(UserForgetPwd.this,
						UserLogin.class);
				startActivity(intent);
				break;
			case PASSWORD_FAILED:
				loading.dismiss();
				Toast.makeText(UserForgetPwd.this, "密码修改失败", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	// 计时器
	class TimeCount extends CountDownTimer {
		/**
		 * @param millisInFuture
		 *            倒计时的总时间
		 * @param countDownInterval
		 *            每个一个单位时间
		 */
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// 计时完毕时触发
			sendBtn.setText("重新发送");
			// Re-enables the send button that onTick disabled.
			sendBtn.setClickable(true);
			return;
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// 计时过程显示
			sendBtn.setClickable(false);
			// Shows whole seconds left; for example, 59400 ms shows "59秒".
			sendBtn.setText(millisUntilFinished / 1000 + "秒");
		}
	}
}
