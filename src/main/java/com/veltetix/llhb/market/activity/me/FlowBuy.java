/*
 * Lets the user buy a mobile data package for a phone number and pay for it with the Alipay or
 * WeChat SDK. onCreate fills in the account's number, marks its operator and fetches the package
 * list on a worker thread. FlowBuyHandler, on the main thread, then builds the grid and preselects
 * the first package. The pay button starts a second worker that creates the order; on success the
 * handler hands the returned payData to Alipay or WeChat according to bankid. The fields amount,
 * tcid, name, selected, bankid, opId and payData are shared by click handlers, the worker threads
 * and the handler, which passes results between them.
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

/**
 * 流量充值
 */

public class FlowBuy extends BaseFragActivity implements View.OnClickListener{

	private ImageView back;
	private EditText phoneNo;
	private LinearLayout chinaMobile,chinaUnicom,chinaTelecom;
	private GridView gridview;
	private RelativeLayout layout_alipay,layout_wechat;
	private ImageView alipay_check,wechat_check;
	private Button goToPay;
	private BaseProgressDialog dialog;

	/**
	 * The field initializer runs while the activity is constructed on the main thread, so the
	 * handler is bound to the main looper and every message from the worker threads is handled on
	 * the UI thread.
	 */
	private Handler handler = new FlowBuyHandler();
	/**
	 * Message codes posted by the worker threads and the Alipay thread; the negative values mark
	 * the failure outcome of the matching request.
	 */
	private static final int CREATEORDER_SUCCESS = 1;
	private static final int CREATEORDER_FAIL =-1;
	private static final int FLOW_LIST_SUCCESS =3;
	private static final int FLOW_LIST_FAILED =-3;
	private static final int SDK_PAY_FLAG = 2;
	/**
	 * All message codes share one switch in FlowBuyHandler, so each value must stay distinct.
	 */
	private static final int CHANGE_OPID = 4;

	
	/**
	 * The JSON results and payData are written on worker threads before the message is sent, and
	 * are read only in the handler after it arrives.
	 */
	private JSONObject orderJson;
	private JSONObject flowListJson;
	private FlowBuyGridViewAdapter adapter;
	private String payData;
	private PayReq request;
	private String paymentString;
	
	/**
	 * Selected-package, payment and operator state; amount, tcid, name and selected stay null
	 * until a package list is loaded or a cell is clicked.
	 */
	private String amount,tcid,bankid,opId,name,selected,phoneNoString;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.market_activity_me_flowbuy);
		initView();
		initData();
		// Runs after initData, so the progress dialog is showing and opId is set before
		// FLOW_LIST_SUCCESS uses them.
		flowListRequest();
		
	}

	 private void initView(){
		 back = (ImageView) findViewById(R.id.back);
		 phoneNo = (EditText) findViewById(R.id.flowBuy_edittext_phoneNo);
		 chinaMobile= (LinearLayout) findViewById(R.id.layout_chinaMobile);
		 chinaUnicom=(LinearLayout) findViewById(R.id.layout_chinaUnicom);
		 chinaTelecom = (LinearLayout) findViewById(R.id.layout_chinaTelecom);
	 	 gridview =(GridView)findViewById(R.id.flowBuy_gridview);
		 layout_alipay =(RelativeLayout)findViewById(R.id.layout_alipay);
		 layout_wechat =(RelativeLayout)findViewById(R.id.layout_wechatPay);
		 alipay_check=(ImageView)findViewById(R.id.alipay_check);
		 wechat_check =(ImageView)findViewById(R.id.wechat_check);
		 goToPay =(Button)findViewById(R.id.flowBuy_pay);
		 
		 // The three operator layouts get no listener; they only show which operator
		 // validateOperator detected.
		 layout_alipay.setOnClickListener(this);
		 layout_wechat.setOnClickListener(this);
		 goToPay.setOnClickListener(this);
		 back.setOnClickListener(this);
		
	 }

	private void initData() {
		// Shown here and dismissed by FLOW_LIST_SUCCESS or FLOW_LIST_FAILED.
		dialog = new BaseProgressDialog(this, "数据加载中");
		dialog.show();
		// If the user or their number is missing, the exception is caught and the field keeps its
		// current text.
		try {
			phoneNo.setText(BusinessTool.getUser().getPhoneNumber());
			phoneNo.setSelection(BusinessTool.getUser().getPhoneNumber().length());//设置光标位置
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Called before the watcher is attached, so the setText above does not post a CHANGE_OPID
		// message.
		validateOperator(JBLTools.validatePhoneNo(phoneNo.getText().toString().trim()));
		
		phoneNo.addTextChangedListener(new TextWatcher(){

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String phoneNoString = phoneNo.getText().toString().trim();
				// Input shorter than three characters leaves opId and the grid as they were;
				// typing "13", for example, keeps the previous operator.
				if (phoneNoString.length()>=3) {
					validateOperator(JBLTools.validatePhoneNo(phoneNoString));
					// validateOperator has already set opId, so the handler rebuilds the package
					// list for the new operator once the list is loaded.
					handler.sendEmptyMessage(CHANGE_OPID);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}

			@Override
			public void afterTextChanged(Editable s) {}});

		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// 刷新GridView
				adapter.setSelection(position);
				adapter.notifyDataSetChanged();
				// Copies the clicked package's fields from the adapter's static data list into the
				// fields that createOrderRequest sends.
				if (FlowBuyGridViewAdapter.data!=null && FlowBuyGridViewAdapter.data.size()>0) {
					amount = FlowBuyGridViewAdapter.data.get(position).get("amount");
					tcid = FlowBuyGridViewAdapter.data.get(position).get("tcid");
					name = FlowBuyGridViewAdapter.data.get(position).get("name");
					selected = "您选择了："+FlowBuyGridViewAdapter.data.get(position).get("name");
				}
			}
		});
		
		// One PayReq is reused for every WeChat payment and filled in again by wechatRequest.
		request = new PayReq(); 
		// Defaults to the same payment choice that clicking the Alipay layout sets.
		paymentString = ",支付方式为:支付宝";
		bankid ="1";
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back://返回
			finish();
			break;
		case R.id.flowBuy_pay://支付
			phoneNoString=phoneNo.getText().toString().trim();
			// The target number must be exactly 11 characters; a 10-character entry, for example,
			// only shows the toast and creates no order.
			if (phoneNoString.equals("") || phoneNoString.equals(null) || phoneNoString.length()!=11) {
				Toast.makeText(FlowBuy.this, "请输入11位手机号码", Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(FlowBuy.this, selected+paymentString, Toast.LENGTH_SHORT).show();
				// The dialog is shown after the worker starts and is dismissed by
				// CREATEORDER_SUCCESS or CREATEORDER_FAIL.
				createOrderRequest();
				dialog.show();
			}
			break;
		case R.id.layout_alipay://选中支付宝支付
			// Each payment layout swaps both check icons and sets bankid, which the handler reads
			// to choose the payment SDK.
			alipay_check.setImageResource(R.drawable.pay_checked);
			wechat_check.setImageResource(R.drawable.pay_unchecked);
			paymentString = ",支付方式为:支付宝";
			bankid ="1";
			break;
		case R.id.layout_wechatPay://选中微信支付
			alipay_check.setImageResource(R.drawable.pay_unchecked);
			wechat_check.setImageResource(R.drawable.pay_checked);
			paymentString = ",支付方式为:微信";
			bankid ="2";
			break;

		default:
			break;
		}
		
	}
	
	/**
	 *  选中运营商
	 */
	@SuppressLint("NewApi")
	private void validateOperator(String kind) {
		// Maps the operator kind to opId "1", "2" or "3", and any other value to "0", highlighting
		// the matching layout and resetting the other two. The NewApi suppression covers
		// View.setBackground, which needs API 16.
		if (Contants.ChinaMobile.equals(kind)) {
			//手机号码为移动号码
			opId ="1";
			chinaMobile.setBackground(getResources().getDrawable(R.drawable.shap_operator));
			chinaUnicom.setBackground(getResources().getDrawable(R.drawable.shap_person_gold));
			chinaTelecom.setBackground(getResources().getDrawable(R.drawable.shap_person_gold));
		}else if(Contants.ChinaUnicom.equals(kind)){
			//手机号码为联通号码
			opId ="2";
			chinaMobile.setBackground(getResources().getDrawable(R.drawable.shap_person_gold));
			chinaUnicom.setBackground(getResources().getDrawable(R.drawable.shap_operator));
			chinaTelecom.setBackground(getResources().getDrawable(R.drawable.shap_person_gold));
		}else if(Contants.ChinaTelecom.equals(kind)){
			//手机号码为电信号码
			opId ="3";
			chinaMobile.setBackground(getResources().getDrawable(R.drawable.shap_person_gold));
			chinaUnicom.setBackground(getResources().getDrawable(R.drawable.shap_person_gold));
			chinaTelecom.setBackground(getResources().getDrawable(R.drawable.shap_operator));
		}else{
			//手机号码为未知
			opId ="0";
			chinaMobile.setBackground(getResources().getDrawable(R.drawable.shap_person_gold));
			chinaUnicom.setBackground(getResources().getDrawable(R.drawable.shap_person_gold));
			chinaTelecom.setBackground(getResources().getDrawable(R.drawable.shap_person_gold));
		}
		
	}
		
	/**
	 * 流量充值套餐列表
	 */
	private void flowListRequest() {
		// The request runs on its own thread because Android forbids network calls on the main
		// thread.
		new Thread() {
			@Override
			public void run() {
				List<KeyValueCollection> params = new ArrayList<KeyValueCollection>();
				// The list is requested with the account's own number; the typed number only
				// affects the opId later passed to the adapter.
				params.add(new KeyValueCollection("mobile", BusinessTool.getUser().getPhoneNumber()));
				params.add(new KeyValueCollection("uid", BusinessTool.getUser().getUid()));
				params.add(new KeyValueCollection("type", "1"));
				String result = null;
				try {
					result = HttpTool.sendRequest("https://m.shop.example/pay/", params, BusinessTool.getUser().getPhoneNumber(),"taocan");
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (result != null) {
					try {
						// If "data" is missing, optJSONObject returns null and the optInt call
						// throws; the catch below turns that into FLOW_LIST_FAILED.
						flowListJson = new JSONObject(result).optJSONObject("data");
						int count = flowListJson.optInt("num");
						// A list is accepted only when "num" is above zero; each outcome posts a
						// message one second later so the handler can dismiss the dialog.
						if (count>0) {
							handler.sendEmptyMessageDelayed(FLOW_LIST_SUCCESS, 1000);
						}else{
							handler.sendEmptyMessageDelayed(FLOW_LIST_FAILED, 1000);
						}
					} catch (Exception e) {
						e.printStackTrace();
						handler.sendEmptyMessageDelayed(FLOW_LIST_FAILED, 1000);
					}
				}else{
					handler.sendEmptyMessageDelayed(FLOW_LIST_FAILED, 1000);
				}
			}
		}.start();
	}

	
	/**
	 * 创建充值订单
	 */
	private void createOrderRequest() {
		new Thread() {
			@Override
			public void run() {
				List<KeyValueCollection> params = new ArrayList<KeyValueCollection>();
				// "mobile" is the account's number and "phone" is the typed number that receives
				// the data.
				params.add(new KeyValueCollection("uid",BusinessTool.getUser().getUid()));
				params.add(new KeyValueCollection("mobile", BusinessTool.getUser().getPhoneNumber()));
				params.add(new KeyValueCollection("phone",phoneNoString));
				params.add(new KeyValueCollection("amount",amount));
				params.add(new KeyValueCollection("bankid",bankid));
				params.add(new KeyValueCollection("type","1"));
				params.add(new KeyValueCollection("tcid",tcid));
				// The subject joins amount and package name; amount "10" with name "100M", for
				// example, gives "10元购买100M".
				params.add(new KeyValueCollection("subject",amount+"元购买"+name));
				params.add(new KeyValueCollection("os","android"));
				
				String result = null;
				try {
					result = HttpTool.sendRequest("https://m.shop.example/pay/", params, BusinessTool.getUser().getPhoneNumber(),"createorder");
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (result != null) {
					try {
						String action = new JSONObject(result).optString("action");
						// An order counts as created only when "action" is "ok"; on success its
						// "paydata" string is kept for whichever payment SDK runs next.
						if ("ok".equals(action)) {
							orderJson = new JSONObject(result).optJSONObject("data");
							payData = orderJson.optString("paydata");
							handler.sendEmptyMessage(CREATEORDER_SUCCESS);
						}else{
							handler.sendEmptyMessage(CREATEORDER_FAIL);
						}
					} catch (Exception e) {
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
	 * 支付宝支付
	 */
	private void alipayRequest(){
		// PayTask.pay blocks until the Alipay flow ends, so it runs on its own thread and returns
		// the raw result string to the handler as msg.obj under SDK_PAY_FLAG.
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(FlowBuy.this);
				// 调用支付接口，获取支付结果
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
	 * 微信支付
	 */

	final IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);
	private void wechatRequest(){
		
		// payData is parsed into a map five times, once for each of the prepayid, package,
		// noncestr, timestamp and sign fields copied into the request.
		msgApi.registerApp("YOUR_WECHAT_APP_ID");
		request.appId = "YOUR_WECHAT_APP_ID";
		request.partnerId = "YOUR_WECHAT_PARTNER_ID";
		request.prepayId = JBLTools.convertString2Map(payData).get("prepayid");
		request.packageValue = JBLTools.convertString2Map(payData).get("package");
		request.nonceStr = JBLTools.convertString2Map(payData).get("noncestr");
		request.timeStamp = JBLTools.convertString2Map(payData).get("timestamp");
		request.sign = JBLTools.convertString2Map(payData).get("sign");
		// Only sends the request to WeChat; this class receives no WeChat payment result, unlike
		// the Alipay path.
		msgApi.sendReq(request);
		
	}
	
	@SuppressLint("HandlerLeak")
	class FlowBuyHandler extends Handler{

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case FLOW_LIST_SUCCESS://流量充值列表数据加载成功
				dialog.dismiss();
				// The adapter is built with the shared JSON, the current opId and type "1"; its
				// static data list is read only after construction, and the first entry becomes
				// the default selection.
				adapter = new FlowBuyGridViewAdapter(FlowBuy.this, flowListJson,opId,"1");
				gridview.setAdapter(adapter);
				if (FlowBuyGridViewAdapter.data!=null && FlowBuyGridViewAdapter.data.size()>0) {
					amount = FlowBuyGridViewAdapter.data.get(0).get("amount");
					tcid = FlowBuyGridViewAdapter.data.get(0).get("tcid");
					name = FlowBuyGridViewAdapter.data.get(0).get("name");
					selected = "您选择了："+FlowBuyGridViewAdapter.data.get(0).get("name");
				}
				break;
			case FLOW_LIST_FAILED://流量充值列表数据加载失败
				dialog.dismiss();
				Toast.makeText(FlowBuy.this, "流量套餐查询失败", Toast.LENGTH_SHORT).show();
				break;
			case CREATEORDER_SUCCESS://生成订单成功
				dialog.dismiss();
				// bankid is whatever the user picked when the order was created; the matching SDK
				// call consumes payData from that order.
				if ("1".equals(bankid)) {//支付宝
					alipayRequest();
				}else if ("2".endsWith(bankid)) {//微信
					wechatRequest();
				}
				break;
			case CREATEORDER_FAIL://生成订单失败
				dialog.dismiss();
				Toast.makeText(FlowBuy.this, "创建订单失败", Toast.LENGTH_SHORT).show();
				break;
			case SDK_PAY_FLAG: {
				// The Alipay result only leads to a toast; nothing here confirms the order or
				// refreshes the list.
				PayResult payResult = new PayResult((String) msg.obj);
				String resultInfo = payResult.getResult();
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为“9000”则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					Toast.makeText(FlowBuy.this, "支付成功", Toast.LENGTH_SHORT).show();
				} else {
					// “8000”代表支付结果确认中
					if (TextUtils.equals(resultStatus, "8000")) {
						Toast.makeText(FlowBuy.this, "支付结果确认中", Toast.LENGTH_SHORT).show();

					} else {
						if (TextUtils.equals(resultStatus, "6001")) {
							Toast.makeText(FlowBuy.this, "放弃了付款", Toast.LENGTH_SHORT).show();
						} else {
							// 其他值判断为支付失败
							Toast.makeText(FlowBuy.this, "支付失败,错误代码:"+resultStatus+",错误信息:"+resultInfo, Toast.LENGTH_SHORT).show();
						}
					}
				}
				break;
			}
			case CHANGE_OPID://修改选中运营商
				// Changing the operator discards the current selection and falls back to the first
				// package of the newly filtered list; before the list is loaded FLOW_LIST_SUCCESS
				// builds it with the current opId.
				if (flowListJson == null) {
					break;
				}
				adapter = new FlowBuyGridViewAdapter(FlowBuy.this, flowListJson,opId,"1");
				gridview.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				if (FlowBuyGridViewAdapter.data!=null && FlowBuyGridViewAdapter.data.size()>0) {
					amount = FlowBuyGridViewAdapter.data.get(0).get("amount");
					tcid = FlowBuyGridViewAdapter.data.get(0).get("tcid");
					name = FlowBuyGridViewAdapter.data.get(0).get("name");
					selected = "您选择了："+FlowBuyGridViewAdapter.data.get(0).get("name");
				}
				break;
			}	
			
		}
		
	}
	
}
