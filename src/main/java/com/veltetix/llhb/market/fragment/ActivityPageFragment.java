/*
 * Builds the activity page and loads it in two chained background requests. onCreateView shows the
 * user's cached gold and experience, opens the loading dialog and starts getUserInfo. Its thread
 * posts USERINFO_SUCCESS or USERINFO_FAIL to ActivityHandler, and either one starts
 * activityListRequest. That result is stored in activityListJson, and the handler then builds the
 * adapter and closes the dialog. Pull-to-refresh repeats the list request and ends with
 * REFRESH_COMPLETE. activityListJson and userinfoJson are written on worker threads and read only
 * in the handler after the matching message arrives.
 */
package com.veltetix.llhb.market.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.veltetix.llhb.R;
import com.veltetix.llhb.market.activity.HtmlActivity;
import com.veltetix.llhb.market.activity.base.BaseProgressDialog;
import com.veltetix.llhb.market.activity.base.RefreshableView;
import com.veltetix.llhb.market.activity.me.KeyValueCollection;
import com.veltetix.llhb.market.adapter.ActivityListAdapter;
import com.veltetix.llhb.tools.BusinessTool;
import com.veltetix.llhb.tools.Contants;
import com.veltetix.llhb.tools.HttpTool;
import com.veltetix.llhb.tools.JBLTools;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 活动列表
 */
public class ActivityPageFragment extends SherlockFragment implements View.OnClickListener {
	//activity fragment TAG
	public static final String TAG = "ActivityPageFragment_Market";
	//返回结果
	private static final int ACTIVITY_SUCCESS = 1;
	private static final int ACTIVITY_LIST_SUCCESS = 2;
	private static final int ACTIVITY_SIGN_SUCCESS = 3;
	private static final int ACTIVITY_FAILED = -1;//活动失败
	private static final int ACTIVITY_LIST_FAILED = -2;//活动列表
	private static final int ACTIVITY_SIGN_FAILED = -3;//签到
	private static final int USERINFO_FAIL = -4;//用户信息
	private static final int USERINFO_SUCCESS = 4;//成功
	private static final int REFRESH_COMPLETE = 0X110;

	private JSONObject activityListJson;//活动列表
	private JSONObject userinfoJson;//用户信息

	private View view;
	/**
	 * A Handler made with no arguments is bound to the looper of the thread that builds the
	 * fragment, so handleMessage runs there and may touch views.
	 */
	private Handler handler = new ActivityHandler();

	private ImageView lucky;//幸运大转盘
	private ImageView sign;//每日签到
	private TextView  niubi;//牛币
	private TextView  exp;//用户经验
	@SuppressWarnings("unused")
	private TextView  voucher;//优惠券
	private ListView listview;
	/**
	 * 自定义刷新
	 */
	private RefreshableView refreshableView;
	/**
	 * 适配器
	 */
	private ActivityListAdapter listAdapter;
	private BaseProgressDialog loadingDialog; // 进度提示对话框

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated root is kept in a field because initView looks every widget up through it,
		// so initView must run after this assignment.
		view = inflater.inflate(R.layout.market_fragment_main_activity, container, false);
		// 初始化控件
		initView();
		initData();
		// 获取用户信息
		getUserInfo();
		return view;
	}

	/**
	 * 初始化相关控件
	 */
	private void initView() {
		sign = (ImageView) view.findViewById(R.id.activity_sign);
		lucky = (ImageView) view.findViewById(R.id.activity_lucky);
		refreshableView = (RefreshableView)view.findViewById(R.id.refreshable_view);
		listview = (ListView) view.findViewById(R.id.activity_listview);
		niubi = (TextView) view.findViewById(R.id.activity_niubi);
		exp = (TextView) view.findViewById(R.id.activity_exp);
		voucher = (TextView) view.findViewById(R.id.activity_voucher);
		//注册点击事件
		lucky.setOnClickListener(this);
		sign.setOnClickListener(this);
		loadingDialog = new BaseProgressDialog(getActivity(), "活动加载中");

		// The listener only starts activityListRequest, which runs on its own thread, so this
		// try/catch covers starting the thread and not the network call; the refresh ends when
		// REFRESH_COMPLETE reaches the handler.
		refreshableView.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {
			@Override
			public void onRefresh() {
				try {
					activityListRequest();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, 0);
	}

	/**
	 * 初始化数据
	 */
	private void initData(){
		// Gold is shown only when the cached value is non-null, while experience is always
		// written; the server values from getUserInfo replace both later.
		if (BusinessTool.getUser().getGold() != null) {
			niubi.setText("¥" + BusinessTool.getUser().getGold());
		}
		exp.setText(BusinessTool.getUser().getExperience() + "经验值");
		// The dialog stays up until the handler gets ACTIVITY_LIST_SUCCESS or
		// ACTIVITY_LIST_FAILED, which are posted only after getUserInfo has finished and started
		// the list request.
		loadingDialog.show();
	}

	/**
	 * 显示listview
	 * @param json
	 */
	private void showActivityList(final JSONObject json) {
		listAdapter = new ActivityListAdapter(getActivity(), json);
		listview.setAdapter(listAdapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getActivity(), HtmlActivity.class);
				// Item keys are 1-based while positions are 0-based, so position 0 reads "title1"
				// and "hdurl1"; optString gives an empty string when a key is missing.
				intent.putExtra("title", json.optString("title" + (position + 1)));
				intent.putExtra("webUrl", json.optString("hdurl" + (position + 1)));
				startActivity(intent);
			}
		});
	}

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.activity_sign://每日签到
			Intent intent = new Intent(getActivity(), HtmlActivity.class);
			intent.putExtra("title", "签到");
			intent.putExtra("webUrl", Contants.ACTIVITY_SIGN);
			startActivity(intent);
			break;
		case R.id.activity_lucky://幸运大转盘
			Intent intent_lucky = new Intent(getActivity(), HtmlActivity.class);
			intent_lucky.putExtra("title", "幸运大转盘");
			intent_lucky.putExtra("webUrl", Contants.ACTIVITY_LUCK);
			startActivity(intent_lucky);
			break;
		default:
			break;
		}
	}


	/**
	 * 数据请求
	 */
	private void activityRequest() {
		// Sends a "regist" request with uid, mobile, a URL-encoded province and a wifi name; the
		// reply counts as success only when data.result is "1". If parsing throws, no message is
		// posted, and the handler does nothing for either outcome.
		Thread thread = new Thread() {
			public void run() {
				List<KeyValueCollection> kvs = new ArrayList<KeyValueCollection>();
				kvs.add(new KeyValueCollection("uid", BusinessTool.getUser().getUid()));
				kvs.add(new KeyValueCollection("mobile", BusinessTool.getUser().getPhoneNumber()));
				try {
					kvs.add(new KeyValueCollection("province", URLEncoder.encode("湖南省", "UTF-8")));
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				kvs.add(new KeyValueCollection("wifiname", "cmcc-edu"));				
				kvs.add(new KeyValueCollection("type", "regist"));
				String result = null;
				try {
					result = HttpTool.sendRequest("http://m.api-host.example/api/?v=1.2", 
							kvs, BusinessTool.getUser().getPhoneNumber(),"activity");
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (result != null) {
					try {
						JSONObject json = new JSONObject(result).optJSONObject("data");
						if (null == json){
							handler.sendEmptyMessageDelayed(ACTIVITY_FAILED, 1000);
						} else {
							if ("1".equals(json.optString("result"))) {
								handler.sendEmptyMessageDelayed(ACTIVITY_SUCCESS, 1000);
							} else {
								handler.sendEmptyMessageDelayed(ACTIVITY_FAILED, 1000);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		};
		thread.start();
	}

	/**
	 * 活动列表
	 */
	private void activityListRequest() {
		Thread thread = new Thread() {
			@Override
			public void run() {
				List<KeyValueCollection> kvs = new ArrayList<KeyValueCollection>();
				kvs.add(new KeyValueCollection("mobile", BusinessTool.getUser().getPhoneNumber()));
				kvs.add(new KeyValueCollection("level", "4"));
				String result = null;

				try {
					result = HttpTool.sendRequest("http://m.api-host.example/api/?v=1.2", 
							kvs, BusinessTool.getUser().getPhoneNumber(),"activity_list");
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Each path below posts one list outcome and then REFRESH_COMPLETE with the same
				// 1000 ms delay. They are queued in that order, so the adapter exists before
				// notifyDataSetChanged runs. The catch also covers a missing "data" object, whose
				// null dereference throws.
				if (result != null) {
					try {
						activityListJson = new JSONObject(result).optJSONObject("data");
						// optInt returns 0 when "num" is absent, so a reply without it is treated
						// as an empty list.
						if (activityListJson.optInt("num") > 0) {//成功
							handler.sendEmptyMessageDelayed(ACTIVITY_LIST_SUCCESS, 1000);
						} else {
							handler.sendEmptyMessageDelayed(ACTIVITY_LIST_FAILED, 1000);
						}
						handler.sendEmptyMessageDelayed(REFRESH_COMPLETE, 1000);
					} catch (Exception e) {
						e.printStackTrace();
						handler.sendEmptyMessageDelayed(ACTIVITY_LIST_FAILED, 1000);
						handler.sendEmptyMessageDelayed(REFRESH_COMPLETE, 1000);
					}
				} else {
					handler.sendEmptyMessageDelayed(ACTIVITY_LIST_FAILED, 1000);
					handler.sendEmptyMessageDelayed(REFRESH_COMPLETE, 1000);
				}
			}
		};
		thread.start();
	}

	/**
	 * 每日签到请求
	 */
	private void activitySignRequest() {
		Thread thread = new Thread() {
			@Override
			public void run() {
				List<KeyValueCollection> kvs = new ArrayList<KeyValueCollection>();
				kvs.add(new KeyValueCollection("mobile", BusinessTool.getUser().getPhoneNumber()));
				kvs.add(new KeyValueCollection("uid", BusinessTool.getUser().getUid()));
				kvs.add(new KeyValueCollection("type", "user_sign"));
				kvs.add(new KeyValueCollection("ip", JBLTools.getIpAddress(getActivity())));
				String result = null;

				try {
					result = HttpTool.sendRequest("http://m.api-host.example/api/?v=1.2", 
							kvs, BusinessTool.getUser().getPhoneNumber(),"userinfo");
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (result != null) {
					try {
						activityListJson = new JSONObject(result).optJSONObject("data");
						// Any result other than "1" is reported with the already-signed toast; a
						// parse exception posts nothing.
						if ("1".equals(activityListJson.optString("result"))) {// 成功
							handler.sendEmptyMessageDelayed(ACTIVITY_SIGN_SUCCESS, 500);
						} else {//失败
							handler.sendEmptyMessageDelayed(ACTIVITY_SIGN_FAILED, 500);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		};
		thread.start();
	}

	/**
	 * 获取用户信息
	 */
	private void getUserInfo(){
		Thread thread = new Thread(){
			public void run(){
				List<KeyValueCollection> kvs = new ArrayList<KeyValueCollection>();
				// stime is whole seconds since the epoch, for example 12345678 ms becomes 12345.
				// The same value goes into the form and is passed to getUserUid.
				Long stime = System.currentTimeMillis()/1000 ;
				String mobile = BusinessTool.getUser().getPhoneNumber();
				kvs.add(new KeyValueCollection("stime", stime + ""));
				kvs.add(new KeyValueCollection("chid", "1"));
				kvs.add(new KeyValueCollection("mobile", 
						mobile));
				kvs.add(new KeyValueCollection("type", "get_userinfo"));
				String requestUserInfo = null;
				try {
					requestUserInfo = HttpTool.getInstance().
							getUserUid("http://m.api-host.example/api/?v=1.2",kvs, mobile, stime);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if(requestUserInfo != null){
					try {
						userinfoJson = new JSONObject(requestUserInfo).optJSONObject("data");
						// 验证是否能获取到用户信息
						if (userinfoJson.optString("gold").length() != 0) {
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
		};
		thread.start();
	}

	/**
	 * 消息处理
	 */
	@SuppressLint("HandlerLeak") 
	class ActivityHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case ACTIVITY_SUCCESS://成功
				break;
			case ACTIVITY_FAILED://失败
				break;
			case ACTIVITY_LIST_SUCCESS://活动列表成功
				// activityListJson was assigned on the worker thread before this message was
				// posted, so it holds the reply that produced this message.
				showActivityList(activityListJson);
				loadingDialog.dismiss();
				break;
			case ACTIVITY_SIGN_SUCCESS://签到请求成功
				Toast.makeText(getActivity(), "签到成功", Toast.LENGTH_SHORT).show();
				break;
			case ACTIVITY_SIGN_FAILED://签到请求失败
				Toast.makeText(getActivity(), "您今天已经签到过了哦", Toast.LENGTH_SHORT).show();
				break;
			case ACTIVITY_LIST_FAILED://活动列表失败
				loadingDialog.dismiss();
				break;
			case USERINFO_SUCCESS:// 成功
				DecimalFormat df=new DecimalFormat("#0.00");  
				// The server sends gold in hundredths, so "1234" becomes 12.34 and shows as
				// "¥12.34", and "500" shows as "¥5.00". Zero or negative values show "¥0".
				Double gold = Double.parseDouble(userinfoJson.optString("gold"))  / 100 ;
				if (gold <= 0) {
					niubi.setText("¥0");	
				} else {
					niubi.setText("¥" + df.format(gold));
				}
				exp.setText(userinfoJson.optString("exp") + "经验值");
				// The list is requested whether or not user info loaded, because only the list
				// outcome closes the loading dialog.
				activityListRequest();
				break;
			case USERINFO_FAIL:// 获取用户信息失败，重新发送请求
				activityListRequest();
				break;
			case REFRESH_COMPLETE:     //成功刷新
				// 列表为空时适配器尚未创建
				if (listAdapter != null) {
					listAdapter.notifyDataSetChanged();
				}
				refreshableView.finishRefreshing();
				break;
			}
		}
	}

}
