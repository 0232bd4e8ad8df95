/*
 * Shows the user's red-envelope balance and a grid of withdrawal products, and lets the user pick
 * one and go on to withdraw it. Loading runs as a chain. onCreate shows a progress dialog, and
 * getUserInfo fetches the balance on a worker thread. Only a successful balance reply makes the
 * handler start redEnvelopeListRequest, whose reply fills the grid and preselects the first
 * product. Worker threads store parsed JSON in fields and then post a message, so the main-thread
 * handler reads those fields and updates the views. The chosen product's price, name and id live
 * in fields shared by the grid click listener, the withdraw button and the confirmation dialog.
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.veltetix.llhb.R;
import com.veltetix.llhb.market.activity.BaseFragActivity;
import com.veltetix.llhb.market.activity.adapter.RedEnvelopeAdapter;
import com.veltetix.llhb.market.activity.base.BaseProgressDialog;
import com.veltetix.llhb.tools.BusinessTool;
import com.veltetix.llhb.tools.HttpTool;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 功能描述：我的红包
 */
public class RedEnvelope extends BaseFragActivity implements View.OnClickListener {
	private ImageView back;
	private TextView gold;
	private TextView bill;
	private EditText phoneNo;
	private Button goToExchange;
	private GridView gridView;
	private BaseProgressDialog dialog;
	private RedEnvelopeAdapter adapter;
	private JSONArray redEnvelopeJson;
	private JSONObject userinfoJson;
	private String amount;
	private String productId;
	private String productName;
	/**
	 * Request code for starting Withdrawals; the parameter of the same name in onActivityResult
	 * hides it there, and that method does not compare against it.
	 */
	private static final int requestCode = 11;
	/**
	 * Message codes posted by the worker threads and dispatched in RedEnvelopeHandler.
	 */
	private static final int RED_LIST_SUCCESS = 1;
	private static final int RED_LIST_FAILED = -1;
	private static final int USERINFO_SUCCESS = 3;
	private static final int USERINFO_FAIL = -3;
	/**
	 * Created while the activity is constructed, so it is bound to the main thread's looper and
	 * handleMessage runs there.
	 */
	private Handler handler = new RedEnvelopeHandler();
	/**
	 * Balance as the server's "gold" value divided by 100; it stays 0.00 until the balance reply
	 * arrives, so until then any product with a positive price fails the balance check.
	 */
	private Double money = 0.00;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.market_activity_me_redenvelope);
		initView();
		initData();
		getUserInfo();

	}

	private void initView() {
		back = (ImageView) findViewById(R.id.back);
		phoneNo = (EditText) findViewById(R.id.redEnvelope_edittext_phoneNo);
		goToExchange = (Button) findViewById(R.id.redEnvelope_pay);
		gold = (TextView) findViewById(R.id.redEnvelope_gold);
		bill = (TextView) findViewById(R.id.bill);
		gridView = (GridView) findViewById(R.id.redEnvelope_gridview);

		bill.setOnClickListener(this);
		goToExchange.setOnClickListener(this);
		back.setOnClickListener(this);
	}

	private void initData() {

		// Only pre-fills the field; both requests send the stored user's number, not this field's
		// text.
		phoneNo.setText(BusinessTool.getUser().getPhoneNumber());
		// The dialog stays up until the balance request fails or the product-list reply is
		// handled, and RedEnvelopeHandler dismisses it in either case.
		dialog = new BaseProgressDialog(this, "数据加载中");
		dialog.show();
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The highlight moves first; the fields then take the clicked product so the
				// withdraw button and dialog act on it.
				adapter.setSelection(position);
				adapter.notifyDataSetChanged();
				if (redEnvelopeJson != null && redEnvelopeJson.length() > 0) {

					amount = redEnvelopeJson.optJSONObject(position).optString("Price");
					productName = redEnvelopeJson.optJSONObject(position).optString("ProductName");
					productId = redEnvelopeJson.optJSONObject(position).optString("ProductID");

				}

			}
		});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back:
			this.finish();
			break;
		case R.id.bill:
			Intent intent1 = new Intent(RedEnvelope.this, ExchangeRecord.class);
			startActivity(intent1);
			break;
		case R.id.redEnvelope_pay:

			// amount stays null until the product list has loaded, which selects the first
			// product, or an item has been clicked.
			if (amount == null) {
				Toast.makeText(this, "获取数据失败，请稍后再试", Toast.LENGTH_SHORT).show();
				break;
			}
			// Price uses the same divide-by-100 scale as money. For example, Price "500" gives
			// 5.0, which is refused at a balance of 3.20 and allowed at 5.00.
			if (Double.parseDouble(amount) / 100 > money) {
				Toast.makeText(this, "抱歉，您的红包余额不足", Toast.LENGTH_SHORT).show();
				break;
			}
			new AlertDialog.Builder(this).setTitle("红包提现")
					.setMessage("您选择了：" + productName + "提现，提现方式：支付宝")
					.setPositiveButton("确认", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(RedEnvelope.this, Withdrawals.class);
							intent.putExtra("title", "支付宝");
							intent.putExtra("gold", productName);
							intent.putExtra("productId", productId);
							// The result returns through onActivityResult, which refreshes the
							// shown balance.
							startActivityForResult(intent, requestCode);
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();
			break;
		default:
			break;
		}
	}

	// 重写onActivityResult 更新红包余额
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any returned intent carrying a "gold" extra updates the balance, whatever the codes. For
		// example, "1230" gives 12.3 and shows "¥12.3", because this path skips the two-decimal
		// format the handler uses; zero or less shows "¥0".
		if (data != null && data.getExtras().containsKey("gold")) {
			Double myGold = Double.parseDouble(data.getStringExtra("gold")) / 100;
			money = myGold;
			if (myGold <= 0) {
				gold.setText("¥" + 0);
			} else {
				gold.setText("¥" + myGold);
			}
		}

	}

	// 获取用户信息
	private void getUserInfo() {
		new Thread() {
			public void run() {
				List<KeyValueCollection> list = new ArrayList<KeyValueCollection>();
				// Seconds since the epoch, sent as "stime" and also passed to getUserUid with the
				// mobile number.
				Long stime = System.currentTimeMillis() / 1000;
				String mobile = BusinessTool.getUser().getPhoneNumber();
				list.add(new KeyValueCollection("stime", stime + ""));
				list.add(new KeyValueCollection("chid", "1"));
				list.add(new KeyValueCollection("mobile", mobile));
				list.add(new KeyValueCollection("type", "get_userinfo"));
				String userinfo = null;
				try {
					userinfo = HttpTool.getInstance().getUserUid("http://mobile.example/api/?v=1.2", list, mobile, stime);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// A null reply, including one left null by a thrown request, and an empty "gold"
				// both end in USERINFO_FAIL; a missing "data" object throws on optString and is
				// caught into the same failure.
				if (userinfo != null) {
					try {
						userinfoJson = new JSONObject(userinfo).optJSONObject("data");

						if (userinfoJson.optString("gold").length() > 0) {
							handler.sendEmptyMessage(USERINFO_SUCCESS);
						} else {
							handler.sendEmptyMessage(USERINFO_FAIL);
						}
					} catch (Exception e) {
						e.printStackTrace();
						handler.sendEmptyMessage(USERINFO_FAIL);
					}
				} else {
					handler.sendEmptyMessage(USERINFO_FAIL);
				}
			}
		}.start();
	}

	// 红包套餐查询请求
	private void redEnvelopeListRequest() {
		new Thread() {
			@Override
			public void run() {
				List<KeyValueCollection> list = new ArrayList<KeyValueCollection>();
				// Unlike getUserInfo, this request sends both mobile and uid, with
				// "get_ProductList" as sendRequest's last argument.
				list.add(new KeyValueCollection("mobile", BusinessTool.getUser().getPhoneNumber()));
				list.add(new KeyValueCollection("uid", BusinessTool.getUser().getUid()));
				String json = null;
				try {
					json = HttpTool.sendRequest("http://service.example/api/exchange/interface.php", list,
							BusinessTool.getUser().getPhoneNumber(), "get_ProductList");
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (json != null) {
					try {
						// A missing "data" or "productList" throws, and the catch turns that into
						// RED_LIST_FAILED, as an empty list does.
						redEnvelopeJson = new JSONObject(json).optJSONObject("data").optJSONArray("productList");
						if (redEnvelopeJson.length() > 0) {
							handler.sendEmptyMessage(RED_LIST_SUCCESS); // 连接成功
						} else {
							handler.sendEmptyMessage(RED_LIST_FAILED);
						}
					} catch (Exception e) {
						e.printStackTrace();
						handler.sendEmptyMessage(RED_LIST_FAILED);
					}
				} else {
					handler.sendEmptyMessage(RED_LIST_FAILED);
				}
			}
		}.start();
	}

	@SuppressLint("HandlerLeak")
	class RedEnvelopeHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case RED_LIST_FAILED:
				Toast.makeText(RedEnvelope.this, "红包套餐查询失败", Toast.LENGTH_SHORT).show();
				dialog.dismiss();
				break;
			case RED_LIST_SUCCESS:
				// The adapter is built only here, so the grid has items to click, and
				// adapter.setSelection to call, only after a successful list.
				adapter = new RedEnvelopeAdapter(RedEnvelope.this, redEnvelopeJson);
				gridView.setAdapter(adapter);
				dialog.dismiss();
				if (redEnvelopeJson != null && redEnvelopeJson.length() > 0) {
					// 初始化套餐
					amount = redEnvelopeJson.optJSONObject(0).optString("Price");
					productName = redEnvelopeJson.optJSONObject(0).optString("ProductName");
					productId = redEnvelopeJson.optJSONObject(0).optString("ProductID");
				}
				break;
			case USERINFO_SUCCESS:
				// "#0.00" always shows two decimals with at least one integer digit: gold "1234"
				// shows "¥12.34" and gold "5" shows "¥0.05".
				DecimalFormat df = new DecimalFormat("#0.00");
				money = Double.parseDouble(userinfoJson.optString("gold")) / 100;
				if (money <= 0) {
					gold.setText("¥" + 0);
				} else {
					gold.setText("¥" + df.format(money));
				}
				// The product list is requested only after the balance is known, so the dialog
				// covers both requests.
				redEnvelopeListRequest();
				break;
			case USERINFO_FAIL:
				// After a balance failure the product list is never requested, leaving the grid
				// empty and amount null.
				dialog.dismiss();
				Toast.makeText(RedEnvelope.this, "红包余额查询失败", Toast.LENGTH_SHORT).show();
				break;
			}

		}
	}

}
