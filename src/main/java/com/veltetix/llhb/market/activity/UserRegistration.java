/*
 * Runs phone registration as three screens inside one activity, swapped with setContentView: phone
 * number entry, verification code entry, then password entry. Each network request runs on a new
 * background thread. Results come back through MyHandler on the main thread as one of the reg_*
 * codes, and a success code moves the user to the third screen. The steps share phone_number_text,
 * the progress dialog and userInfo_Market, which the finish button saves through
 * BusinessTool.putUser.
 */
package com.veltetix.llhb.market.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.veltetix.llhb.R;
import com.veltetix.llhb.model.UserInfo;
import com.veltetix.llhb.tools.BusinessTool;
import com.veltetix.llhb.tools.HttpTool;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UserRegistration extends BaseFragActivity implements View.OnClickListener {
	private ImageView back;
	/**
	 * Phone number captured on the first screen; it is reused in every later request and copied
	 * into the second screen's field.
	 */
	String phone_number_text;
	private EditText phoneNo;
	EditText code, login_pass, sure_pass;
	private Button getCode_btn;
	/**
	 * The handler is created while the activity is constructed, so its messages are handled on the
	 * main thread where views may be changed.
	 */
	Handler myHandler = new MyHandler();
	/**
	 * Message codes sent by the background threads: -1 when the server replies "-1", 0 when it
	 * replies "0" or the call throws, and 1 for any other reply.
	 */
	public static final int reg_no_valicode = -1;
	public static final int reg_failed = 0;
	public static final int reg_success = 1;
	/**
	 * Created by showDialog and dismissed by MyHandler when a result arrives.
	 */
	private ProgressDialog dialog;
	String invokeServer;
	/**
	 * Filled only after a successful code check; getUserInfo returns it for saving when the user
	 * finishes.
	 */
	private UserInfo userInfo_Market;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		setContentView(R.layout.market_activity_userreg_1);

		initView();
	}

	private void initView() {
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);
		phoneNo = (EditText) findViewById(R.id.phone_number);
		getCode_btn = (Button) findViewById(R.id.getCode_btn);
		getCode_btn.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.getCode_btn:
			/**
			 * 手机号校验通过并发出验证码请求后，才会进入下一个界面
			 */
			if (regGetCode()) {
				// Swapping the layout drops the old views, so the phone and code fields and the
				// next button's listener are bound again.
				setContentView(R.layout.market_activity_userreg_2);
				findViewById(R.id.regnext).setOnClickListener(this);
				phoneNo = (EditText) findViewById(R.id.phone_number);
				phoneNo.setText(phone_number_text);
				code = (EditText) findViewById(R.id.code);
			}
			break;
		case R.id.regnext:
			if (valiCode()) {
				// The handler runs on the main thread only after this click handler returns, so
				// the dialog exists before any result message dismisses it.
				showDialog(null, "验证中...", null, null, false, null, null);
			}
			break;
		case R.id.regfinish:
			BusinessTool.putUser(getUserInfo());
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * Returns true as soon as the code request is started, not when it succeeds; failures of the
	 * request are only printed.
	 */
	public boolean regGetCode() {
		boolean requestResult = false;
		phone_number_text = phoneNo.getText().toString().trim();
		if ("".equals(phone_number_text)) {
			Toast.makeText(this, "请输入手机号码", Toast.LENGTH_SHORT).show();
		} else if (!HttpTool.checkMobile(phone_number_text)) {
			Toast.makeText(this, "请输入正确手机号码", Toast.LENGTH_SHORT).show();
		} else {
			final String cid = BusinessTool.getDeviceID(this);
			final List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("mobile", phone_number_text));
			params.add(new BasicNameValuePair("cid", cid));
			params.add(new BasicNameValuePair("flag", "flag"));
			params.add(new BasicNameValuePair("channel", "0"));
			new Thread() {
				public void run() {
					try {
						HttpTool.invokeServer(params,
								"https://m.registration.example/reggetcode.php");
					} catch (Exception e) {
						e.printStackTrace();
					}
				};
			}.start();
			requestResult = true;

		}
		return requestResult;
	}

	/**
	 * The code must be non-empty, exactly 6 characters and pass HttpTool.checkCode. For example,
	 * "12345" stops at the length check. Returns true once the check request has started.
	 */
	public boolean valiCode() {
		boolean validateResult = false;
		final String code_text = code.getText().toString().trim();
		if ("".equals(code_text)) {
			Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
		} else if (code_text.trim().length() != 6) {
			Toast.makeText(this, "验证码长度有误", Toast.LENGTH_SHORT).show();
		} else if (!HttpTool.checkCode(code_text)) {
			Toast.makeText(this, "验证错误", Toast.LENGTH_SHORT).show();
		} else {
			final String cid = BusinessTool.getDeviceID(this);
			// regCheck
			final List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("mobile", phone_number_text));
			params.add(new BasicNameValuePair("msgcode", code_text));
			params.add(new BasicNameValuePair("cid", cid));
			params.add(new BasicNameValuePair("flag", "flag"));
			params.add(new BasicNameValuePair("channel", "0"));
			new Thread() {
				public void run() {
					try {
						invokeServer = HttpTool.invokeServer(params,
								"https://m.registration.example/regcheck.php");
						// The server reply is compared as text: "-1" means the code has expired,
						// "0" means a failed check, and anything else counts as success.
						if ("-1".equals(invokeServer)) {
							myHandler.sendEmptyMessage(reg_no_valicode);
						} else if ("0".equals(invokeServer)) {
							myHandler.sendEmptyMessage(reg_failed);
						} else {
							// 校验成功
							myHandler.sendEmptyMessage(reg_success);

							// 增加手机号
							UserInfo userInfo_Market = new UserInfo();
							userInfo_Market
									.setPhoneNumber(phone_number_text);
							setUserInfo_Market(userInfo_Market);

						}
					} catch (Exception e) {
						e.printStackTrace();
						myHandler.sendEmptyMessage(reg_failed);
					}
				};
			}.start();
			validateResult = true;
		}
		return validateResult;
	}

	/**
	 * The password fields are bound only in the reg_success branch of MyHandler. A confirmation of
	 * 15 or more characters is rejected, and exceptions are printed without sending a message.
	 */
	public boolean setPass() {
		boolean setResult = false;
		String login_pass_text = login_pass.getText().toString().trim();
		String sure_pass_text = sure_pass.getText().toString().trim();
		if ("".equals(login_pass_text)) {
			Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
		} else if (sure_pass_text.trim().length() >= 15) {
			Toast.makeText(this, "密码不能超过15位", Toast.LENGTH_SHORT).show();
		} else if (!login_pass_text.equals(sure_pass_text)) {
			Toast.makeText(this, "两次密码不一致", Toast.LENGTH_SHORT).show();
		} else {
			final String cid = BusinessTool.getDeviceID(this);
			// regCheck
			final List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("mobile", phone_number_text));
			params.add(new BasicNameValuePair("cid", cid));
			params.add(new BasicNameValuePair("flag", "flag"));
			params.add(new BasicNameValuePair("channel", "0"));
			new Thread() {
				public void run() {
					try {
						invokeServer = HttpTool.invokeServer(params,
								"https://m.registration.example/regcheck.php");
						if ("-1".equals(invokeServer)) {
							myHandler.sendEmptyMessage(reg_no_valicode);
						} else if ("0".equals(invokeServer)) {
							myHandler.sendEmptyMessage(reg_failed);
						} else {

							myHandler.sendEmptyMessage(reg_success);

						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				};
			}.start();

			setResult = true;
		}
		return setResult;
	}

	/**
	 * 显示dialog
	 * 
	 * @param strTitle
	 * @param strContent
	 * @param okBtnString
	 * @param cancelBtnString
	 * @param cancelable
	 * @param btnCancle
	 * @param btnOk
	 */
	public void showDialog(String strTitle, String strContent,
			String cancelBtnString, String okBtnString, boolean cancelable,
			DialogInterface.OnCancelListener btnCancle, View.OnClickListener btnOk) {
		// A new ProgressDialog replaces the field on each call; the second setCancelable call
		// leaves it cancelable.
		dialog = new ProgressDialog(UserRegistration.this);
		dialog.setTitle(strTitle);
		dialog.setMessage(strContent);
		dialog.setCancelable(cancelable);
		dialog.setCancelable(true);
		dialog.show();
	}

	public UserInfo getUserInfo() {
		return userInfo_Market;
	}

	public void setUserInfo_Market(UserInfo userInfo_Market) {
		this.userInfo_Market = userInfo_Market;
	}

	/**
	 * Each failure code shows a toast and dismisses the dialog, leaving the current screen in
	 * place.
	 */
	@SuppressLint("HandlerLeak")
	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case reg_failed:
				Toast.makeText(UserRegistration.this, "验证码失败", Toast.LENGTH_SHORT)
						.show();
				dialog.dismiss();
				break;
			case reg_no_valicode:
				Toast.makeText(UserRegistration.this, "验证码已失效", Toast.LENGTH_SHORT)
						.show();
				dialog.dismiss();
				break;
			case reg_success:
				// On success the third screen is shown and its finish and back buttons and
				// password fields are bound before the dialog is dismissed.
				setContentView(R.layout.market_activity_userreg_3);
				findViewById(R.id.regfinish).setOnClickListener(
						UserRegistration.this);
				findViewById(R.id.back).setOnClickListener(
						UserRegistration.this);
				login_pass = (EditText) findViewById(R.id.login_pass);
				sure_pass = (EditText) findViewById(R.id.sure_pass);
				dialog.dismiss();
				break;
			default:
				break;
			}

		}

	}

}
