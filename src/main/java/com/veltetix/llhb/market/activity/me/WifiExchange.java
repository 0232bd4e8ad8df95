/*
 * Lets the user spend balance on a Wi-Fi time package chosen from a grid, after loading the
 * balance and the package list from the server. Each network call runs on a plain thread that
 * stores parsed JSON in a field and then posts a message code to WifiExchangeHandler, which runs
 * on the main thread and updates the views. Loading is chained: onCreate starts getUserInfo, its
 * success stores money and starts wifiListRequest, and that success builds the grid adapter and
 * preselects the first package. Paying needs both amount and money to be set, and a successful
 * order restarts the same chain to refresh the balance and the list.
 */
package com.veltetix.llhb.market.activity.me;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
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
import com.veltetix.llhb.market.activity.adapter.FlowBuyGridViewAdapter;
import com.veltetix.llhb.market.activity.base.BaseProgressDialog;
import com.veltetix.llhb.tools.BusinessTool;
import com.veltetix.llhb.tools.HttpTool;
import com.veltetix.llhb.tools.JBLTools;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class WifiExchange extends BaseFragActivity implements View.OnClickListener {

	/**
	 * Message codes posted by the request threads; each success code is positive and its failure
	 * code is the same number negated.
	 */
	private static final int		WIFI_LIST_SUCCESS	= 1;
	private static final int		WIFI_LIST_FAILED	= -1;
	private static final int		CREATEORDER_SUCCESS	= 2;
	private static final int		CREATEORDER_FAIL	= -2;
	private static final int		USERINFO_SUCCESS	= 3;
	private static final int		USERINFO_FAIL		= -3;

	private ImageView				back;
	private EditText				phoneNo;
	/**
	 * Trimmed phone number captured by onClick after validation and read later by the order
	 * thread.
	 */
	private String					phoneNoString;
	private TextView				gold;
	private GridView				gridview;
	private FlowBuyGridViewAdapter	adapter;
	private Button					goToExchange;
	/**
	 * Created during activity construction on the main thread, so it is bound to that thread's
	 * looper and handleMessage may touch views.
	 */
	private Handler					handler				= new WifiExchangeHandler();
	/**
	 * Written by background threads just before they post a message; the handler reads them only
	 * after that message arrives.
	 */
	private JSONObject				wifiListJson, orderJson, userinfoJson;
	/**
	 * Fields of the currently selected package, filled from item 0 when the list loads and
	 * replaced on each grid tap.
	 */
	private String					amount, tcid, name, selected;

	private BaseProgressDialog		dialog;
	/**
	 * Balance in currency units (server gold divided by 100). It stays null until user info loads,
	 * and while it is null the pay button refuses to proceed.
	 */
	private Double money;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.market_activity_me_wifiexchange);
		initView();
		initData();
		getUserInfo();
	}

	private void initView() {
		back = (ImageView) findViewById(R.id.back);
		phoneNo = (EditText) findViewById(R.id.wifiexchange_edittext_phoneNo);
		gridview = (GridView) findViewById(R.id.wifiExchange_gridview);
		goToExchange = (Button) findViewById(R.id.wifiExchange_pay);
		gold = (TextView) findViewById(R.id.wifiexchange_gold);

		goToExchange.setOnClickListener(this);
		back.setOnClickListener(this);
	}

	private void initData() {
		phoneNo.setText(BusinessTool.getUser().getPhoneNumber());
		// The progress dialog shown here stays up through the user info request and is dismissed
		// only when a list result or a user info failure arrives.
		dialog = new BaseProgressDialog(this, "数据加载中");
		dialog.show();
		// 每项Gridview的点击事件
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				adapter.setSelection(position);// 标记选中项
				adapter.notifyDataSetChanged();
				// Guards against a tap before the list has data; the tapped position indexes the
				// same list the adapter displays.
				if (adapter.data != null && adapter.data.size() > 0) {
					amount = FlowBuyGridViewAdapter.data.get(position).get("amount");
					tcid = FlowBuyGridViewAdapter.data.get(position).get("tcid");
					name = FlowBuyGridViewAdapter.data.get(position).get("name");
					selected = adapter.data.get(position).get("name");
				}
			}
		});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.back:
				WifiExchange.this.finish();
				break;
			case R.id.wifiExchange_pay:
				// amount and money are read below, so nothing goes before they are loaded.
				if (amount == null || money == null) {
					Toast.makeText(WifiExchange.this, "获取数据失败，请稍后再试", Toast.LENGTH_SHORT).show();
					break;
				}
				// Only the ends are trimmed, and the result must be exactly 11 characters before
				// the format check runs, so an entry of 10 or 12 characters is rejected here.
				phoneNoString = phoneNo.getText().toString().trim();
				if (phoneNoString.equals("") || phoneNoString.equals(null) || phoneNoString.length() != 11) {
					Toast.makeText(WifiExchange.this, "请输入11位手机号码", Toast.LENGTH_SHORT).show();
				} else {
					if (!JBLTools.checkMobile(phoneNoString)) {
						Toast.makeText(WifiExchange.this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
					} else {
						// Integer.parseInt requires amount to be a whole-number string at this
						// point; selected is the package name shown in the message.
						new AlertDialog.Builder(WifiExchange.this)
								.setTitle("Wifi时长兑换")
								.setMessage(
										"您选择了余额：" + Integer.parseInt(amount)
												+ "元兑换," + selected + "Wifi时长")
								.setPositiveButton("确认",
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
												// The balance check happens only on confirm and
												// compares amount as a double with money in the same
												// units, e.g. amount "30" against money 25.5 is
												// refused.
												if (Double.parseDouble(amount) > money) {
													Toast.makeText(WifiExchange.this, "您的红包余额不足", Toast.LENGTH_SHORT).show();
												} else {
													// The order runs on its own thread; the shared
													// progress dialog is shown so the handler's dismiss
													// on either order result closes it.
													createOrderRequest();
													WifiExchange.this.dialog.show();
												}
											}
										})
								.setNegativeButton("取消",
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
												dialog.dismiss();
											}
										}).show();
					}
				}
				break;
			default:
				break;
		}

	}

	private void wifiListRequest() {
		new Thread() {
			public void run() {
				List<KeyValueCollection> list = new ArrayList<KeyValueCollection>();
				// Requests packages of type 2 for the logged-in user's number. The result counts
				// as success only if data.num is above 0, and every outcome is posted after a 1000
				// ms delay.
				list.add(new KeyValueCollection("mobile", BusinessTool.getUser().getPhoneNumber()));
				list.add(new KeyValueCollection("uid", BusinessTool.getUser().getUid()));
				list.add(new KeyValueCollection("type", "2"));
				String response = null;
				try {
					response = HttpTool.sendRequest("https://m.backend.example/pay/", list, BusinessTool.getUser().getPhoneNumber(), "taocan");
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (response != null) {
					try {
						// optJSONObject yields null when data is missing, so the following optInt
						// throws and the catch posts WIFI_LIST_FAILED.
						wifiListJson = new JSONObject(response).optJSONObject("data");
						if (wifiListJson.optInt("num") > 0) {
							WifiExchange.this.handler.sendEmptyMessageDelayed(WIFI_LIST_SUCCESS, 1000);
						} else {
							WifiExchange.this.handler.sendEmptyMessageDelayed(WIFI_LIST_FAILED, 1000);
						}
					} catch (Exception e) {
						e.printStackTrace();
						WifiExchange.this.handler.sendEmptyMessageDelayed(WIFI_LIST_FAILED, 1000);
					}
				} else {
					WifiExchange.this.handler.sendEmptyMessageDelayed(WIFI_LIST_FAILED, 1000);
				}
			}
		}.start();
	}

	private void createOrderRequest() {
		new Thread() {
			public void run() {
				List<KeyValueCollection> list = new ArrayList<KeyValueCollection>();
				list.add(new KeyValueCollection("uid", BusinessTool.getUser().getUid()));
				list.add(new KeyValueCollection("mobile", BusinessTool.getUser().getPhoneNumber()));
				list.add(new KeyValueCollection("phone", phoneNoString));
				// Amount is sent in hundredths by appending two zeros to the string, e.g. "30"
				// becomes "3000". This is the same scale as the gold value that the handler
				// divides by 100.
				list.add(new KeyValueCollection("amount", amount + "00"));
				list.add(new KeyValueCollection("bankid", "9"));
				list.add(new KeyValueCollection("type", "2"));
				list.add(new KeyValueCollection("tcid", tcid));
				list.add(new KeyValueCollection("subject", amount + "牛币兑换" + name));
				list.add(new KeyValueCollection("os", "android"));
				String response = null;
				try {
					response = HttpTool.sendRequest("https://m.backend.example/pay/", list, BusinessTool.getUser().getPhoneNumber(), "createorder");
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (response != null) {
					try {
						// Only the action "ok" stores data for the handler; any other action, a
						// parse error or a null response posts CREATEORDER_FAIL.
						if ("ok".equals(new JSONObject(response).optString("action"))) {
							orderJson = new JSONObject(response).optJSONObject("data");
							WifiExchange.this.handler.sendEmptyMessageDelayed(CREATEORDER_SUCCESS, 1000);
						} else {
							WifiExchange.this.handler.sendEmptyMessageDelayed(CREATEORDER_FAIL, 1000);
						}
					} catch (Exception e) {
						e.printStackTrace();
						WifiExchange.this.handler.sendEmptyMessageDelayed(CREATEORDER_FAIL, 1000);
					}
				} else {
					WifiExchange.this.handler.sendEmptyMessageDelayed(CREATEORDER_FAIL, 1000);
				}
			}
		}.start();
	}

	private void getUserInfo() {
		new Thread() {
			public void run() {
				List<KeyValueCollection> list = new ArrayList<KeyValueCollection>();
				String response = null;
				// Request time in whole seconds, e.g. 12345 ms since the epoch becomes 12. It is
				// sent as stime and also passed to getUserUid.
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
						// A missing data object makes optString throw, which lands in the catch,
						// and an empty gold string also counts as failure. These results are
						// posted without the delay used by the list and order requests.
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

	@SuppressLint("HandlerLeak")
	class WifiExchangeHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case WIFI_LIST_SUCCESS:
					dialog.dismiss();
					// A new adapter replaces any earlier one on each reload, and the selection
					// fields below are reset to the first item so they match what the grid now
					// holds.
					adapter = new FlowBuyGridViewAdapter(WifiExchange.this, wifiListJson, "0", "2");
					gridview.setAdapter(adapter);
					if (adapter.data != null && adapter.data.size() > 0) {
						amount = FlowBuyGridViewAdapter.data.get(0).get("amount");
						tcid = FlowBuyGridViewAdapter.data.get(0).get("tcid");
						name = FlowBuyGridViewAdapter.data.get(0).get("name");
						selected = adapter.data.get(0).get("name");
					}
					break;
				case WIFI_LIST_FAILED:
					dialog.dismiss();
					Toast.makeText(WifiExchange.this, "流量套餐查询失败", Toast.LENGTH_SHORT).show();
					break;
				case CREATEORDER_SUCCESS:
					dialog.dismiss();
					// Only userst and payrst both true count as success, which calls getUserInfo
					// to reload the balance and then the list; userst false gets its own message.
					if (orderJson.optBoolean("userst")) {
						if (orderJson.optBoolean("payrst")) {
							Toast.makeText(WifiExchange.this, "恭喜您，兑换成功!", Toast.LENGTH_SHORT).show();
							WifiExchange.this.getUserInfo();
						} else {
							Toast.makeText(WifiExchange.this, "兑换失败!", Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(WifiExchange.this, "余额不足，兑换失败!", Toast.LENGTH_SHORT).show();
					}
					break;
				case CREATEORDER_FAIL:
					dialog.dismiss();
					Toast.makeText(WifiExchange.this, "兑换失败!", Toast.LENGTH_SHORT).show();
					break;
				case USERINFO_SUCCESS:
					DecimalFormat df = new DecimalFormat("#0.00");
					// gold arrives in hundredths as a string, e.g. "2550" becomes 25.5 and shows
					// as ¥25.50, while zero or a negative value shows ¥0. The dialog is left open
					// because the list request started next dismisses it.
					money = Double.parseDouble(userinfoJson.optString("gold")) / 100;
					if (money <= 0) {
						gold.setText("¥0");
					} else {
						gold.setText("¥" + df.format(money));
					}
					WifiExchange.this.wifiListRequest();
					break;
				case USERINFO_FAIL:
					dialog.dismiss();
					Toast.makeText(WifiExchange.this, "牛币查询失败", Toast.LENGTH_SHORT).show();
					break;
				default:

					break;
			}
		}
	}
}
