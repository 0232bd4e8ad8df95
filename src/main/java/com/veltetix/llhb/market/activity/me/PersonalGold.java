/*
 * Recharge screen for coin packages paid through the Alipay SDK. onCreate shows a progress dialog
 * and starts a worker thread to fetch the package list; the result reaches PerGoldHandler, which
 * fills the grid and preselects the first package. Tapping a grid cell updates amount, tcid and
 * name. Recharge checks the phone input, creates an order on a second thread, then hands the
 * returned paydata to PayTask on a third thread. Worker threads write goldListJson, orderJson and
 * payData before sending a message, and the handler reads them on the main thread.
 */
package com.veltetix.llhb.market.activity.me;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.veltetix.llhb.R;
import com.veltetix.llhb.market.activity.BaseFragActivity;
import com.veltetix.llhb.market.activity.adapter.FlowBuyGridViewAdapter;
import com.veltetix.llhb.market.activity.base.BaseProgressDialog;
import com.veltetix.llhb.market.activity.tools.PayResult;
import com.veltetix.llhb.tools.BusinessTool;
import com.veltetix.llhb.tools.HttpTool;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 牛币
 */
public class PersonalGold extends BaseFragActivity implements View.OnClickListener {

	private ImageView back_image;
	private Button rechargeBtn;
	private EditText phoneNo;
	private GridView gridview;
	private RadioGroup radioGroup;
	private JSONObject goldListJson;
	/**
	 * The chosen package's fields, taken from the adapter's data and sent with the order; empty
	 * until the list loads or a cell is tapped.
	 */
	private String amount, tcid, name;
	private FlowBuyGridViewAdapter adapter;
	private String bankid;
	private String phoneNoString;
	/**
	 * Created during field initialisation on the main thread, so the handler is bound to the main
	 * looper and can update views and show toasts.
	 */
	private Handler handler=new PerGoldHandler();
	/**
	 * Message codes for PerGoldHandler: positive values are successes, negative values are
	 * failures, and SDK_PAY_FLAG carries the payment result string.
	 */
	private static final int GOLD_LIST_SUCCESS=1;
	private static final int GOLD_LIST_FAILED=-1;
	private static final int CREATEORDER_SUCCESS=2;
	private static final int CREATEORDER_FAIL=-2;
	private static final int SDK_PAY_FLAG = 3;
	private JSONObject orderJson;
	private String payData;
	private BaseProgressDialog dialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.market_activity_me_personalgold);
		
		initView();
		initData();
		goldListRequest();
	}

	/*
	 * 控件初始化
	 */
	private void initView() {
		back_image = (ImageView) findViewById(R.id.back);
		rechargeBtn = (Button) findViewById(R.id.per_rechrage);
		phoneNo=(EditText)findViewById(R.id.pergold_edittext_phoneNo);
		gridview=(GridView)findViewById(R.id.pergold_gridview);
		radioGroup=(RadioGroup)findViewById(R.id.radioGroup_payment);
		rechargeBtn.setOnClickListener(this);
		back_image.setOnClickListener(this);
	}

	private void initData() {
		// The same dialog is reused: shown here for the list load and again for order creation,
		// and dismissed in every list and order branch of the handler.
		dialog=new BaseProgressDialog(this,"数据加载中");
		dialog.show();
		phoneNo.setText(BusinessTool.getUser().getPhoneNumber());
		// Puts the cursor after the prefilled number.
		phoneNo.setSelection(BusinessTool.getUser().getPhoneNumber().length());
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				adapter.setSelection(position);
				adapter.notifyDataSetChanged();
				// The selection is read from FlowBuyGridViewAdapter's static data list. Each entry
				// is a map whose "amount", "tcid" and "name" become the order fields.
				if(FlowBuyGridViewAdapter.data != null && FlowBuyGridViewAdapter.data.size() > 0){
					amount=FlowBuyGridViewAdapter.data.get(position).get("amount");
					tcid=FlowBuyGridViewAdapter.data.get(position).get("tcid");
					name=FlowBuyGridViewAdapter.data.get(position).get("name");
				}
			}
		});
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
				// The checked button's label text is stored in bankid.
				int radioButtonId = radioGroup.getCheckedRadioButtonId();
                RadioButton rb = (RadioButton) PersonalGold.this.findViewById(radioButtonId);
                bankid=rb.getText().toString();
			}
		});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId())
		{
		case R.id.back:
			finish();
			break;
		case R.id.per_rechrage:
			phoneNoString=phoneNo.getText().toString().trim();
			// Only an 11-character trimmed input passes. A 10-character entry, or an empty one,
			// gets a toast and no request is made.
			if(phoneNoString.equals("")||phoneNoString.equals(null)||phoneNoString.length()!=11){
                Toast.makeText(this, "请输入11位手机号码", Toast.LENGTH_SHORT).show();
				
			}else{
				createOrderRequest();
				// The dialog is shown after the worker thread starts; it is dismissed when
				// CREATEORDER_SUCCESS or CREATEORDER_FAIL arrives.
				dialog.show();
			}
			break;
		default:
			break;
		}
	}

	private void goldListRequest() {
		new Thread(){
			public void run() {
				List<KeyValueCollection> list=new ArrayList<KeyValueCollection>();
				list.add(new KeyValueCollection("mobile", BusinessTool.getUser().getPhoneNumber()));
				list.add(new KeyValueCollection("uid",BusinessTool.getUser().getUid()));
				list.add(new KeyValueCollection("type","3"));
				String result=null;
				try {
					result=HttpTool.sendRequest("https://m.app-host.example/pay/", list,BusinessTool.getUser().getPhoneNumber(),"taocan");
				} catch (Exception e) {
					e.printStackTrace();
				}
				if(result!=null){
					try {
						goldListJson=new JSONObject(result).optJSONObject("data");
						// The list counts as loaded only if "data" exists and its "num" is above
						// zero. Success, failure, a null response and a parse error are all
						// reported after a 1000 ms delay.
						if(goldListJson!=null&&goldListJson.optInt("num")>0){
							handler.sendEmptyMessageDelayed(GOLD_LIST_SUCCESS, 1000);
						}else{
							handler.sendEmptyMessageDelayed(GOLD_LIST_FAILED, 1000);
						}
					} catch (Exception e) {
						e.printStackTrace();
						handler.sendEmptyMessageDelayed(GOLD_LIST_FAILED, 1000);
					}
				}else{
					handler.sendEmptyMessageDelayed(GOLD_LIST_FAILED, 1000);
				}
			}
		}.start();
	}
	
	private void createOrderRequest() {
		new Thread(){
			public void run() {
				List<KeyValueCollection> list=new ArrayList<KeyValueCollection>();
				list.add(new KeyValueCollection("uid", BusinessTool.getUser().getUid()));
				list.add(new KeyValueCollection("mobile", BusinessTool.getUser().getPhoneNumber()));
				list.add(new KeyValueCollection("phone", phoneNoString));
				list.add(new KeyValueCollection("amount", amount));
				list.add(new KeyValueCollection("bankid", "1"));
				list.add(new KeyValueCollection("type", "3"));
				list.add(new KeyValueCollection("tcid", tcid));
				// The subject joins the amount, a fixed phrase and the package name. For example,
				// amount "10" and name "X" give "10元购买X".
				list.add(new KeyValueCollection("subject", amount+"元购买"+name));
				list.add(new KeyValueCollection("os","android"));
				String result=null;
				try {
					result=HttpTool.sendRequest("https://m.app-host.example/pay/", list, BusinessTool.getUser().getPhoneNumber(),"createorder");
				} catch (Exception e) {
					e.printStackTrace();
				}
				if(result!=null){
					try {
						// The body is parsed twice. If "action" is "ok" but "data" is absent,
						// orderJson is null, the next line throws, and the catch reports
						// CREATEORDER_FAIL.
						if("ok".equals(new JSONObject(result).optString("action"))){
							orderJson=new JSONObject(result).optJSONObject("data");
							payData=orderJson.optString("paydata");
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
	   * call alipay sdk pay. 调用SDK支付
	   * 
	   */
	 private void alipayRequest() {
	        // PayTask.pay blocks until the payment flow ends, so it runs on its own thread, and
	        // the raw result string travels back in msg.obj.
	        Runnable payRunnable = new Runnable() {

			@Override
	            public void run() {
	                PayTask alipay = new PayTask(PersonalGold.this);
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
	 
	@SuppressLint("HandlerLeak")
	class PerGoldHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case GOLD_LIST_FAILED:
				dialog.dismiss();
				Toast.makeText(PersonalGold.this, "牛币套餐查询失败", Toast.LENGTH_SHORT).show();
				break;
			case GOLD_LIST_SUCCESS:
				dialog.dismiss();
				adapter=new FlowBuyGridViewAdapter(PersonalGold.this, goldListJson,"0","3");
				gridview.setAdapter(adapter);
				// Entry 0 becomes the default selection, so recharging without tapping a cell
				// orders the first package.
				if(FlowBuyGridViewAdapter.data != null && FlowBuyGridViewAdapter.data.size() > 0){
					amount=FlowBuyGridViewAdapter.data.get(0).get("amount");
					tcid=FlowBuyGridViewAdapter.data.get(0).get("tcid");
					name=FlowBuyGridViewAdapter.data.get(0).get("name");
				}
				break;
			case CREATEORDER_FAIL:
				dialog.dismiss();
				Toast.makeText(PersonalGold.this, "创建订单失败", Toast.LENGTH_SHORT).show();
				break;
			case CREATEORDER_SUCCESS:
				dialog.dismiss();
				// Called on the main thread once payData has been written by the order thread.
				alipayRequest();
				break;
			case SDK_PAY_FLAG: {
                // PayResult wraps the raw string from PayTask; its status code selects the toast
                // below.
                PayResult payResult = new PayResult((String) msg.obj);
                /**
                 * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                 */
                String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                String resultStatus = payResult.getResultStatus();
                // 判断resultStatus 为9000则代表支付成功
                if (TextUtils.equals(resultStatus, "9000")) {
                    // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
    				Toast.makeText(PersonalGold.this, "支付成功", Toast.LENGTH_SHORT).show();
                } else {
                    // 该笔订单真实的支付结果，需要依赖服务端的异步通知。
                	if(TextUtils.equals(resultStatus, "8000")){
                		Toast.makeText(PersonalGold.this, "支付结果确认中", Toast.LENGTH_SHORT).show();
                	}
                	else if (TextUtils.equals(resultStatus, "6001")) {  
                        // 放弃了付款  
                		Toast.makeText(PersonalGold.this, "放弃了付款", Toast.LENGTH_SHORT).show();
                    }  
                	else{
                		// Any status other than the three handled codes shows the code and the
                		// result text together.
                		Toast.makeText(PersonalGold.this, "支付失败,错误代码:"+resultStatus+",错误信息:"+resultInfo, Toast.LENGTH_SHORT).show();
                	}
                }
                break;
            }
			default:
				break;
			}
		}
	}

}
