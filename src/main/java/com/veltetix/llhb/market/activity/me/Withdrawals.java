/*
 * Collects an account and a real name to bind for a withdrawal product passed in through the
 * launching intent, submits them to the exchange server, then reloads the user's gold and returns
 * it to the caller. initData reads the optional extras title, gold and productId. onClick
 * validates the two fields, asks for confirmation and starts redEnvelopeRequest on a background
 * thread. Results return as message codes to WithdrawalsHandler on the main thread, where success
 * chains into getUserInfo and that result finishes the activity.
 */
package com.veltetix.llhb.market.activity.me;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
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
import com.veltetix.llhb.market.activity.base.BaseProgressDialog;
import com.veltetix.llhb.tools.BusinessTool;
import com.veltetix.llhb.tools.HttpTool;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class Withdrawals extends BaseFragActivity implements View.OnClickListener {

	/**
	 * Result code passed to setResult together with the refreshed gold. It is set only when user
	 * info loads, so every other exit leaves the default result.
	 */
	private static final int		resultCode			= 11;

	private ImageView				back;
	private TextView				title, details;
	private EditText				account, realName;
	private Button					pay;
	/**
	 * Values from the launching intent. productId is sent with the request, gold only feeds the
	 * details text, and money later holds the refreshed gold string.
	 */
	private String					productId, gold, money;
	private Handler					handler				= new WithdrawalsHandler();
	/**
	 * Snapshot of the inputs taken in verification and read by the request thread; titleString is
	 * the title extra and is sent as Bank.
	 */
	private String					accountString, realNameString, titleString;
	private BaseProgressDialog		dialog;
	private JSONObject				userinfoJson;
	private static final int		RED_SUCCESS			= 1;
	private static final int		RED_FAILED			= -1;
	private static final int		USERINFO_SUCCESS	= 3;
	private static final int		USERINFO_FAIL		= -3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.market_activity_me_withdrawals);
		initView();
		initData();
	}

	private void initView() {
		back = (ImageView) findViewById(R.id.back);
		title = (TextView) findViewById(R.id.title);
		account = (EditText) findViewById(R.id.account);
		realName = (EditText) findViewById(R.id.realName);
		details = (TextView) findViewById(R.id.details);
		pay = (Button) findViewById(R.id.pay);

		pay.setOnClickListener(this);
		back.setOnClickListener(this);

		// A single progress dialog is shared: it is shown on confirm and stays up through both
		// requests until a result that ends the flow dismisses it.
		dialog = new BaseProgressDialog(this);
	}

	private void initData() {
		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundle = getIntent().getExtras();
			if (bundle != null) {
				// Each extra is optional; without a title the title view keeps its layout text and
				// titleString stays null when the request is sent.
				if (bundle.containsKey("title")) {
					titleString = bundle.getString("title");
					title.setText("绑定" + titleString);
					bundle.remove("title");
				}
				if (bundle.containsKey("gold")) {
					gold = bundle.getString("gold");
					// The gold string is inserted into the details_withdrawals format resource.
					details.setText(String.format(getResources().getString(R.string.details_withdrawals), gold));
					bundle.remove("gold");
				}
				if (bundle.containsKey("productId")) {
					productId = bundle.getString("productId");
					bundle.remove("productId");
				}

			}
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.pay:
				// Nothing is sent unless verification passes; the confirm dialog then shows
				// progress before the request thread starts.
				if (verification()) {
					new AlertDialog.Builder(Withdrawals.this).setTitle("确定?")
						.setPositiveButton("确认",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										Withdrawals.this.dialog.show();
										Withdrawals.this.redEnvelopeRequest();
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								}).show();
				}
				break;
			case R.id.back:
				Withdrawals.this.finish();
				break;
			default:
				break;
		}
	}

	/**
	 * Both inputs are trimmed and checked in order, account first, so only the first empty field
	 * is reported. It returns true only when both are non-empty.
	 */
	private boolean verification() {
		accountString = account.getText().toString().trim();
		realNameString = realName.getText().toString().trim();
		if (accountString.equals("") || accountString.equals(null)) {
			Toast.makeText(Withdrawals.this, "请输入支付宝账号", Toast.LENGTH_SHORT).show();
			return false;
		} else {
			if (realNameString.equals("") || realNameString.equals(null)) {
				Toast.makeText(Withdrawals.this, "请输入绑定的姓名", Toast.LENGTH_SHORT).show();
				return false;
			}
		}
		return true;
	}

	private void redEnvelopeRequest() {
		new Thread() {
			public void run() {
				List<KeyValueCollection> list = new ArrayList<KeyValueCollection>();
				// Sends the bank details for the product under the set_BankDetail action. Only a
				// response whose action is "ok" counts as success; a null response or a parse
				// error posts RED_FAILED.
				list.add(new KeyValueCollection("mobile", BusinessTool.getUser().getPhoneNumber()));
				list.add(new KeyValueCollection("uid", BusinessTool.getUser().getUid()));
				list.add(new KeyValueCollection("productID", productId));
				list.add(new KeyValueCollection("Bank", titleString));
				list.add(new KeyValueCollection("Account", accountString));
				list.add(new KeyValueCollection("realName", realNameString));
				String response = null;
				try {
					response = HttpTool.sendRequest("https://exchange.backend.example/api/exchange/interface.php", list, BusinessTool.getUser().getPhoneNumber(), "set_BankDetail");
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (response != null) {
					try {
						if ("ok".equals(new JSONObject(response).optString("action"))) {
							Withdrawals.this.handler.sendEmptyMessage(RED_SUCCESS);
						} else {
							Withdrawals.this.handler.sendEmptyMessage(RED_FAILED);
						}
					} catch (Exception e) {
						e.printStackTrace();
						Withdrawals.this.handler.sendEmptyMessage(RED_FAILED);
					}
				} else {
					Withdrawals.this.handler.sendEmptyMessage(RED_FAILED);
				}

			}
		}.start();

	}

	private void getUserInfo() {
		new Thread() {
			public void run() {
				List<KeyValueCollection> list = new ArrayList<KeyValueCollection>();
				String response = null;
				// Whole seconds since the epoch, sent as stime and passed to getUserUid with the
				// mobile number.
				Long stime = System.currentTimeMillis() / 1000;
				String mobile = BusinessTool.getUser().getPhoneNumber();
				list.add(new KeyValueCollection("stime", stime + ""));
				list.add(new KeyValueCollection("chid", "1"));
				list.add(new KeyValueCollection("mobile", mobile));
				list.add(new KeyValueCollection("type", "get_userinfo"));
				try {
					response = HttpTool.getInstance().getUserUid("http://m.backend.example/api/?v=1.2", list, mobile, stime);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (response != null) {
					try {
						userinfoJson = new JSONObject(response).optJSONObject("data");
						// Unlike the submit result, these outcomes are posted after 1000 ms; a
						// missing data object makes optString throw and posts USERINFO_FAIL.
						if (userinfoJson.optString("gold").length() > 0) {
							handler.sendEmptyMessageDelayed(USERINFO_SUCCESS, 1000);
						} else {
							handler.sendEmptyMessageDelayed(USERINFO_FAIL, 1000);
						}
					} catch (Exception e) {
						e.printStackTrace();
						handler.sendEmptyMessageDelayed(USERINFO_FAIL, 1000);
					}
				} else {
					handler.sendEmptyMessageDelayed(USERINFO_FAIL, 1000);
				}
			}
		}.start();
	}

	@SuppressLint("HandlerLeak")
	class WithdrawalsHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				// Failure dismisses the dialog but keeps the activity open, so the user can retry
				// with the same inputs.
				case RED_FAILED:
					dialog.dismiss();
					Toast.makeText(Withdrawals.this, "兑换失败，请稍后再试", Toast.LENGTH_SHORT).show();
					break;
				case RED_SUCCESS:
					// The dialog stays up here; the user info request that follows dismisses it
					// and closes the activity.
					Toast.makeText(Withdrawals.this, "兑换成功，请稍后查询", Toast.LENGTH_SHORT).show();
					Withdrawals.this.getUserInfo();
					break;
				case USERINFO_SUCCESS:
					dialog.dismiss();
					// The gold string is returned unchanged, without scaling, as the "gold" extra.
					money = userinfoJson.optString("gold");
					Intent mIntent = new Intent();
					mIntent.putExtra("gold", money);
					Withdrawals.this.setResult(resultCode, mIntent);
					Withdrawals.this.finish();
					break;
				case USERINFO_FAIL:
					dialog.dismiss();
					// The submit already succeeded, so the activity still closes, but setResult is
					// not called.
					Withdrawals.this.finish();
					break;
				default:
			}
		}
	}

}
