/*
 * Sells wifi time packages for a phone number and pays for them through Alipay or WeChat. A worker
 * thread fetches the package list, and the WifiBuyHandler on the UI thread fills the grid. Taking
 * the first entry sets the default amount, tcid and name, which grid taps then replace. Tapping
 * pay sends those fields, the typed number and bankid to a second worker that creates the order.
 * Its paydata goes to the payment SDK that bankid selects. Threads report back only through
 * handler message codes, and the list must load before the grid or order fields exist.
 */
package com.veltetix.llhb.market.activity.me;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.veltetix.llhb.R;
import com.veltetix.llhb.market.activity.BaseFragActivity;
import com.veltetix.llhb.market.activity.adapter.FlowBuyGridViewAdapter;
import com.veltetix.llhb.market.activity.base.BaseProgressDialog;
import com.veltetix.llhb.market.activity.tools.PayResult;
import com.veltetix.llhb.tools.BusinessTool;
import com.veltetix.llhb.tools.Contants;
import com.veltetix.llhb.tools.HttpTool;
import com.veltetix.llhb.tools.JBLTools;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class WifiBuy extends BaseFragActivity implements View.OnClickListener{

	/**
	 * 界面控件
	 */
	private ImageView back,alipay_check,wechat_check;
	private Button goToPay;
	private GridView gridview;
	private FlowBuyGridViewAdapter adapter;
	private EditText phoneNo;
	private String phoneNoString;
	private BaseProgressDialog dialog; 
	private RelativeLayout layout_alipay,layout_wechat;
	private LinearLayout chinaMobile,chinaUnicom,chinaTelecom;
	
	
	/**
	 * Failure codes are the negatives of their success codes; SDK_PAY_FLAG carries the Alipay
	 * result string in msg.obj.
	 */
	private static final int WIFI_LIST_SUCCESS = 1;
	private static final int WIFI_LIST_FAILED = -1;
	private static final int CREATEORDER_SUCCESS = 2;
	private static final int CREATEORDER_FAIL = -2;
	private static final int CHANGE_OPID = 4;
	private static final int SDK_PAY_FLAG = 3;
	/**
	 * Created during construction on the UI thread, so every message below runs there and may
	 * touch views.
	 */
	private Handler handler = new WifiBuyHandler();
	
	/**
	 * The "data" object of the package query; it stays null until that query parses, and
	 * CHANGE_OPID checks for that.
	 */
	private JSONObject wifiListJson;
	private String opId,amount,name,tcid,selected;
	private String paymentString;
	private JSONObject orderJson;
	/**
	 * bankid is "1" for Alipay and "2" for WeChat; payData is the order's paydata string, written
	 * by the order thread before it posts success.
	 */
	private String payData,bankid;
	
	/**
	 * Built with the activity as context when the instance is created, before onCreate runs.
	 */
	final IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);
	private PayReq request;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.market_activity_me_wifibuy);
		// initView must run first because initData writes to the views it looks up; the dialog
		// shown in initData is dismissed by the list result that wifiListRequest posts.
		initView();
		initData();
		wifiListRequest();
	}
	
	
	private void initView(){
		back = (ImageView) findViewById(R.id.back);
		phoneNo = (EditText) findViewById(R.id.wifiBuy_edittext_phoneNo);
		chinaMobile = (LinearLayout) findViewById(R.id.layout_chinaMobile);
		chinaUnicom = (LinearLayout) findViewById(R.id.layout_chinaUnicom);
		chinaTelecom = (LinearLayout) findViewById(R.id.layout_chinaTelecom);
		gridview = (GridView) findViewById(R.id.wifiBuy_gridview);
		goToPay = (Button) findViewById(R.id.wifiBuy_pay);
		alipay_check = (ImageView) findViewById(R.id.alipay_check);
		wechat_check = (ImageView) findViewById(R.id.wechat_check);
		layout_alipay = (RelativeLayout) findViewById(R.id.layout_alipay);
		layout_wechat = (RelativeLayout) findViewById(R.id.layout_wechatPay);
		
		layout_alipay.setOnClickListener(this);
		layout_wechat.setOnClickListener(this);
		goToPay.setOnClickListener(this);
		back.setOnClickListener(this);
	}
	
	private void initData(){
		dialog = new BaseProgressDialog(this, "数据加载中");
		dialog.show();
		
		// The stored number is set before the TextWatcher is added, so prefilling sends no
		// CHANGE_OPID; the cursor is placed at its end.
		phoneNo.setText(BusinessTool.getUser().getPhoneNumber());
		phoneNo.setSelection(BusinessTool.getUser().getPhoneNumber().length());
		validateOperator(JBLTools.validatePhoneNo(phoneNo.getText().toString().trim()));
		
		phoneNo.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String phoneNoString = phoneNo.getText().toString().trim();
				validateOperator(JBLTools.validatePhoneNo(phoneNoString));
				// Every edit rebuilds the grid through CHANGE_OPID once the list is loaded, which
				// resets amount, tcid and name to the first entry.
				handler.sendEmptyMessage(CHANGE_OPID);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Taps can only reach here once WIFI_LIST_SUCCESS has set an adapter on the grid.
				adapter.setSelection(position);
				adapter.notifyDataSetChanged();
				// Reads the tapped row from the adapter's static data list by the same position
				// the grid reports.
				if(FlowBuyGridViewAdapter.data != null && FlowBuyGridViewAdapter.data.size() >0){
					amount = FlowBuyGridViewAdapter.data.get(position).get("amount");
					tcid = FlowBuyGridViewAdapter.data.get(position).get("tcid");
					name = FlowBuyGridViewAdapter.data.get(position).get("name");
					selected = "您选择了：" + FlowBuyGridViewAdapter.data.get(position).get("name");
				}
			}
		});
		
		// Payment defaults to Alipay until one of the payment rows is tapped.
		request = new PayReq();
		paymentString = ",支付方式为:支付宝";
		bankid = "1";
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.back:
			finish();
			break;
		case R.id.wifiBuy_pay:
			phoneNoString = phoneNo.getText().toString().trim();
			// Only the length is checked, so any 11 characters pass, digits or not.
			if(phoneNoString.equals("") || phoneNoString.equals(null) || phoneNoString.length() != 11){
				Toast.makeText(this, "请输入11位手机号码", Toast.LENGTH_SHORT).show();
			}else{
				// The dialog is shown after the thread starts, yet still before any dismiss,
				// because the handler cannot process the result until onClick returns.
				createOrderRequest();
				dialog.show();
				Toast.makeText(this, selected + paymentString, Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.layout_alipay:
			alipay_check.setImageResource(R.drawable.pay_checked);
			wechat_check.setImageResource(R.drawable.pay_unchecked);
			paymentString = ",支付方式为:支付宝";
			bankid = "1";
			break;
		case R.id.layout_wechatPay:
			alipay_check.setImageResource(R.drawable.pay_unchecked);
			wechat_check.setImageResource(R.drawable.pay_checked);
			paymentString = ",支付方式为:微信";
			bankid = "2";
			break;
		}
	}
	
	@SuppressLint("HandlerLeak")
	class WifiBuyHandler extends Handler{
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case WIFI_LIST_SUCCESS:
				dialog.dismiss();
				// The static data list is read right after the adapter is built, and entry 0
				// becomes the default choice, so a purchase is possible without a tap.
				adapter = new FlowBuyGridViewAdapter(WifiBuy.this, wifiListJson,opId,"2");
				gridview.setAdapter(adapter);
				if(FlowBuyGridViewAdapter.data != null && FlowBuyGridViewAdapter.data.size() >0){
					amount = FlowBuyGridViewAdapter.data.get(0).get("amount");
					tcid = FlowBuyGridViewAdapter.data.get(0).get("tcid");
					name = FlowBuyGridViewAdapter.data.get(0).get("name");
					selected = "您选择了：" + FlowBuyGridViewAdapter.data.get(0).get("name");
				}
				break;
			case WIFI_LIST_FAILED:
				dialog.dismiss();
				Toast.makeText(WifiBuy.this, "wifi时长套餐查询失败", Toast.LENGTH_SHORT).show();
				break;
			case CREATEORDER_SUCCESS:
				dialog.dismiss();
				// bankid is read when the result is handled, not when pay was tapped, so switching
				// method while the order is in flight changes the SDK used.
				if("1".equals(bankid)){
					alipayRequest();
				}else if("2".endsWith(bankid)){
					wechatRequest();
				}
				break;
			case CREATEORDER_FAIL:
				dialog.dismiss();
				Toast.makeText(WifiBuy.this, "创建订单失败", Toast.LENGTH_SHORT).show();
				break;
			case SDK_PAY_FLAG:
				// The string comes from PayTask.pay in alipayRequest's thread.
				PayResult payResult = new PayResult((String) msg.obj);
				// 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
				String resultInfo = payResult.getResult();

				String resultStatus = payResult.getResultStatus();

				// 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
				if (TextUtils.equals(resultStatus, "9000")) {
					Toast.makeText(WifiBuy.this, "支付成功", Toast.LENGTH_SHORT).show();
				} else {
					// 判断resultStatus 为非"9000"则代表可能支付失败
					// "8000"代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
					if (TextUtils.equals(resultStatus, "8000")) {
						Toast.makeText(WifiBuy.this, "支付结果确认中", Toast.LENGTH_SHORT).show();

					} else if(TextUtils.equals(resultStatus, "6001")){
						Toast.makeText(WifiBuy.this, "放弃了付款", Toast.LENGTH_SHORT).show();
					}
					else {
						// 其他值判断为支付失败
						Toast.makeText(WifiBuy.this, "支付失败,"
								+ "错误代码:" + resultStatus + 
								",错误信息:"
								+ resultInfo, Toast.LENGTH_SHORT)
								.show();
					}
				}
				break;
			case CHANGE_OPID:
				// Edits made before the list has loaded are ignored; the later WIFI_LIST_SUCCESS
				// builds the grid instead.
				if (wifiListJson == null) {
					break;
				}
				// The grid is rebuilt from the cached list rather than refetched, with opId passed
				// as it stands after validateOperator.
				adapter = new FlowBuyGridViewAdapter(WifiBuy.this, wifiListJson,opId,"2");
				gridview.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				if(FlowBuyGridViewAdapter.data != null && FlowBuyGridViewAdapter.data.size() >0){
					amount = FlowBuyGridViewAdapter.data.get(0).get("amount");
					tcid = FlowBuyGridViewAdapter.data.get(0).get("tcid");
					name = FlowBuyGridViewAdapter.data.get(0).get("name");
				}
				break;
			}
		}
	}
	/**
	 *校验运营商
	 */
	private void validateOperator(String kind){
		// The matched operator's tile gets color_d95e40 and the other two get color_529ecc; an
		// unrecognised kind leaves all three in color_529ecc.
		if(Contants.ChinaMobile.equals(kind)){
			opId = "1";
			chinaMobile.setBackgroundColor(getResources().getColor(R.color.color_d95e40));
			chinaUnicom.setBackgroundColor(getResources().getColor(R.color.color_529ecc));
			chinaTelecom.setBackgroundColor(getResources().getColor(R.color.color_529ecc));
		}else if(Contants.ChinaUnicom.equals(kind)){
			opId = "2";
			chinaMobile.setBackgroundColor(getResources().getColor(R.color.color_529ecc));
			chinaUnicom.setBackgroundColor(getResources().getColor(R.color.color_d95e40));
			chinaTelecom.setBackgroundColor(getResources().getColor(R.color.color_529ecc));
		}else if(Contants.ChinaTelecom.equals(kind)){
			opId = "3";
			chinaMobile.setBackgroundColor(getResources().getColor(R.color.color_529ecc));
			chinaUnicom.setBackgroundColor(getResources().getColor(R.color.color_529ecc));
			chinaTelecom.setBackgroundColor(getResources().getColor(R.color.color_d95e40));
		}else{
			opId = "0";
			chinaMobile.setBackgroundColor(getResources().getColor(R.color.color_529ecc));
			chinaUnicom.setBackgroundColor(getResources().getColor(R.color.color_529ecc));
			chinaTelecom.setBackgroundColor(getResources().getColor(R.color.color_529ecc));
		}
		opId = "0";
	}
	/**
	 * 充值wifi时长套餐查询
	 */
	private void wifiListRequest(){
		// The network call runs off the UI thread; results come back only as handler messages.
		new Thread(){
			@Override
			public void run() {
				List<KeyValueCollection>list = new ArrayList<KeyValueCollection>();
				list.add(new KeyValueCollection("mobile", BusinessTool.getUser().getPhoneNumber()));
				list.add(new KeyValueCollection("uid", BusinessTool.getUser().getUid()));
				// Type "2" is the same value passed to the adapter and sent when creating the
				// order.
				list.add(new KeyValueCollection("type", "2"));
				String result = null;
				try {
					// The stored user's number, not the edited field, identifies the request, with
					// action "taocan".
					result = HttpTool.sendRequest("https://pay.service.example/pay/",list,BusinessTool.getUser().getPhoneNumber(),"taocan");
				} catch (Exception e) {
					e.printStackTrace();
				}
				if(result != null){
					try{
						wifiListJson = new JSONObject(result).optJSONObject("data");
						// If "data" is absent, wifiListJson is null and optInt throws, so the
						// catch below posts WIFI_LIST_FAILED.
						if(wifiListJson.optInt("num") > 0 ){
							// The worker thread stores wifiListJson before posting, so the handler
							// reads it after it is set. A "num" of zero or missing counts as
							// failure, as does a failed request or JSON parsing.
							handler.sendEmptyMessageDelayed(WIFI_LIST_SUCCESS, 1000);
						}else{
							// Every outcome is posted with a 1000 ms delay, so the loading dialog
							// stays up at least that long.
							handler.sendEmptyMessageDelayed(WIFI_LIST_FAILED, 1000);
						}
					}catch(Exception e){
						e.printStackTrace();
						handler.sendEmptyMessageDelayed(WIFI_LIST_FAILED, 1000);
					}
				}else{
					handler.sendEmptyMessageDelayed(WIFI_LIST_FAILED, 1000);
				}
			}
		}.start();
	}
	
	/**
	 * 根据支付方式创建不同的订单
	 */
	private void createOrderRequest(){
		// The fields read here were last set on the UI thread by the list result, a grid tap or
		// the pay tap.
		new Thread(){
			@Override
			public void run() {
				List<KeyValueCollection>list = new ArrayList<KeyValueCollection>();
				list.add(new KeyValueCollection("uid", BusinessTool.getUser().getUid()));
				list.add(new KeyValueCollection("mobile", BusinessTool.getUser().getPhoneNumber()));
				list.add(new KeyValueCollection("phone", phoneNoString));
				list.add(new KeyValueCollection("amount", amount));
				list.add(new KeyValueCollection("bankid", bankid));
				list.add(new KeyValueCollection("type", "2"));
				list.add(new KeyValueCollection("tcid", tcid));
				// Example: amount "10" and name "X" give the subject "10元购买X".
				list.add(new KeyValueCollection("subject", amount + "元购买" + name));
				list.add(new KeyValueCollection("os", "android"));
				String result = null;
				try {
					result = HttpTool.sendRequest("https://pay.service.example/pay/",list,BusinessTool.getUser().getPhoneNumber(),"createorder");
				} catch (Exception e) {
					e.printStackTrace();
				}
				if(result != null){
					try{
						// Only action "ok" counts as created. data.paydata is kept for the payment
						// SDK. A failed request or JSON error posts CREATEORDER_FAIL.
						if("ok".equals(new JSONObject(result).optString("action"))){
							// The response is parsed a second time to get "data"; a missing data
							// object makes optString throw, which is caught as CREATEORDER_FAIL.
							orderJson = new JSONObject(result).optJSONObject("data");
							payData = orderJson.optString("paydata");
							handler.sendEmptyMessage(CREATEORDER_SUCCESS);
						}else{
							handler.sendEmptyMessage(CREATEORDER_FAIL);
						}
					}catch(Exception e){
						e.printStackTrace();
						handler.sendEmptyMessage(CREATEORDER_FAIL);
					}
				}else{
					handler.sendEmptyMessage(CREATEORDER_FAIL);
				}
			}
		}.start();
	}
	/**
	 * 支付宝支付请求
	 */
	private void alipayRequest(){
		// PayTask.pay blocks until the Alipay flow ends, so it runs on its own thread and its
		// result string returns through SDK_PAY_FLAG.
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				PayTask alipay = new PayTask(WifiBuy.this);
				String result = alipay.pay(payData);

				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		};

		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}
	
	/**
	 * 微信支付请求
	 */
	private void wechatRequest(){
		// Each field re-parses payData with convertString2Map and takes the keys prepayid,
		// package, noncestr, timestamp and sign. The single PayReq is overwritten on every call.
		msgApi.registerApp("YOUR_WECHAT_APP_ID");
		request.appId = "YOUR_WECHAT_APP_ID";
		request.partnerId = "YOUR_WECHAT_PARTNER_ID";
		request.prepayId = JBLTools.convertString2Map(payData).get("prepayid");
		request.packageValue = JBLTools.convertString2Map(payData).get("package");
		request.nonceStr = JBLTools.convertString2Map(payData).get("noncestr");
		request.timeStamp = JBLTools.convertString2Map(payData).get("timestamp");
		request.sign = JBLTools.convertString2Map(payData).get("sign");
		msgApi.sendReq(request);
	}
}
