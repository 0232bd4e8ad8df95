/*
 * Binds the discovery page's views and dialogs and keeps them updated from a self-rescheduling
 * handler. The constructor starts PublicHandler with message 0 and then binds the views. The
 * fragment is the click listener for the get-time, buy-time, Wi-Fi switch and connect buttons.
 * Each handled message schedules the next message 0, which refreshes the remaining-time labels and
 * enables the connect button only while Wi-Fi is on and a scan lists a CMCC-EDU SSID. getUserInfo
 * reports back through the fragment's WifiHandler, the layout methods switch among offline, online
 * and connected panels, and the dialog helpers build AlertDialogs, one of which saves the located
 * province.
 */
package com.veltetix.llhb.market.fragment.DiscoveryPage;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltetix.llhb.R;
import com.veltetix.llhb.market.activity.MainFragActivity;
import com.veltetix.llhb.market.activity.me.KeyValueCollection;
import com.veltetix.llhb.market.fragment.DiscoveryPageFragment;
import com.veltetix.llhb.tools.BusinessTool;
import com.veltetix.llhb.tools.Contants;
import com.veltetix.llhb.tools.HttpTool;
import com.veltetix.llhb.utils.UrlUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 用途：处理DiscoveryPageFragment界面中用到的一些公共的对象
 */
public class DiscoveryPagePublic {
	public TextView remainingTime;
	public WifiManager wifiManager;
	public Handler publicHandler;
	public TextView locationTextView;
	public Button cmcc_edu_onlinebutton;
	public View cmcc_edu_onlinelayot;
	public Button cancel;
	public LinearLayout cmcc_web_onlinelayot;
	public TextView log_time;
	public TextView infoTextView;
	public Button wifi_button;
	/**
	 * Built once in initPublic from the wifi_process_dialog layout; its cancel button and both
	 * buttons of showDialog are what close it.
	 */
	public AlertDialog infoDialog;

	LinearLayout buyTime;
	LinearLayout getTime;
	View wifi_offlinelayout;
	View wifi_isconnlayout;

	/**
	 * Written from getUserInfo's worker thread, not from the UI thread.
	 */
	private JSONObject userinfoJson;

	DiscoveryPageFragment discoveryPageFragment;
	DiscoveryPageFragment.WifiHandler wifiHandler;
	/**
	 * Last result of the startCMCCWifi() scan, refreshed on each message 0 while Wi-Fi is on; null
	 * means no matching hotspot.
	 */
	private List<String> startCMCCWifi;
	private List<String> passableHotsPot = null;
	private List<ScanResult> wifiList;

	/**
	 * 1:构造函数中完成全部参数的初始化
	 * 
	 * @param discoveryPageFragment
	 * @param view
	 * @param wifiHandler
	 * @param wifiManager
	 */
	public DiscoveryPagePublic(DiscoveryPageFragment discoveryPageFragment,
			View view, Handler wifiHandler, WifiManager wifiManager) {
		super();
		this.discoveryPageFragment = discoveryPageFragment;
		// The handler passed in must be a DiscoveryPageFragment.WifiHandler, or this cast throws
		// ClassCastException.
		this.wifiHandler = (DiscoveryPageFragment.WifiHandler) wifiHandler;
		this.wifiManager = wifiManager;
		publicHandler = new PublicHandler();
		// The message is queued rather than handled here, so when this runs on the UI thread case
		// 0 only executes after initPublic below has bound the views it touches.
		publicHandler.sendEmptyMessage(0);
		initPublic(discoveryPageFragment, view);
	}

	private void initPublic(DiscoveryPageFragment discoveryPageFragment,
			View view) {
		
		// 地区显示
		locationTextView = (TextView) view.findViewById(R.id.locationTextView);
		locationTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
                           // Both province names need at least two characters for substring(0, 2);
                           // for example a stored "广东省" and an online "广西" give "广东" and "广西",
                           // which do not match, so the change dialog appears.
                           if(Contants.storyprovince!=null&&Contants.onlineprovince!=null){
                                   if(!Contants.storyprovince.substring(0, 2).contains(
                                           Contants.onlineprovince.substring(0, 2))){
                                           showDialogNoNav("是否更改？","当前定位为"+Contants.onlineprovince);  
                                   }
                           }
			}
		});
		/*
		 * 本界面的一些通用TextView和Button的初始化，“上网剩余时间为多级”“wifi开关按钮”等 wifi已开启，已断开级联的界面中设备已连接历史和设备没连接历史图标功能内容初始化
		 * 已购买流量内容的初始化
		 */

		getTime = (LinearLayout) view.findViewById(R.id.wifi_getTime);
		// The fragment handles these clicks itself, so button logic lives in DiscoveryPageFragment
		// rather than here.
		getTime.setOnClickListener(discoveryPageFragment);
		buyTime = (LinearLayout) view.findViewById(R.id.wifi_buyTime);
		buyTime.setOnClickListener(discoveryPageFragment);
		remainingTime = (TextView) view.findViewById(R.id.wifi_remainingTime);
		wifi_button = (Button) view.findViewById(R.id.wifi_button);
		wifi_button.setOnClickListener(discoveryPageFragment);

		cmcc_edu_onlinelayot = (LinearLayout) view
				.findViewById(R.id.cmcc_edu_onlinelayot);
		cmcc_web_onlinelayot = (LinearLayout) view
				.findViewById(R.id.cmcc_web_onlinelayot);
		log_time = (TextView) view.findViewById(R.id.log_time);

		// 自定义dialog的实现
		LayoutInflater inflater = (LayoutInflater) discoveryPageFragment
				.getActivity().getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent, so the view's only home is the dialog created next.
		View loadingProcess = inflater.inflate(R.layout.wifi_process_dialog,
				null, false);
		infoTextView = (TextView) loadingProcess.findViewById(R.id.wifi_info);
		cancel = (Button) loadingProcess.findViewById(R.id.cancel);
		infoDialog = new AlertDialog.Builder(discoveryPageFragment
				.getActivity()).setTitle("连接网络").setView(loadingProcess)
				.create();
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (infoDialog != null && infoDialog.isShowing()) {
					infoDialog.dismiss();
				}
			}
		});

		// 如果处于在线状态显示下的处理步骤
		cmcc_edu_onlinebutton = (Button) view
				.findViewById(R.id.cmcc_edu_onlinebutton);
		cmcc_edu_onlinebutton.setOnClickListener(discoveryPageFragment);

		// setOnClickListener above makes the button clickable, so disabling must come after it;
		// the button stays off until PublicHandler finds a CMCC-EDU hotspot.
		cmcc_edu_onlinebutton.setClickable(false);

		cmcc_edu_onlinelayot = view.findViewById(R.id.cmcc_edu_onlinelayot);

		// These two panels and one of the online panels are the set the layout methods below
		// switch between.
		wifi_offlinelayout = view.findViewById(R.id.wifi_offlinelayout);
		wifi_isconnlayout = view.findViewById(R.id.wifi_isconnlayout);
	}

	/**
	 * 教育路由版逻辑优化
	 */

	// 教育路由 在线 离线 连接显示设置
	public void cmcc_edu_offlinelayoutShow() {
		wifi_offlinelayout.setVisibility(View.VISIBLE);
		cmcc_edu_onlinelayot.setVisibility(View.GONE);
		wifi_isconnlayout.setVisibility(View.GONE);
	}

	public void cmcc_edu_onlinelayotShow() {
		wifi_offlinelayout.setVisibility(View.GONE);
		cmcc_edu_onlinelayot.setVisibility(View.VISIBLE);
		wifi_isconnlayout.setVisibility(View.GONE);
	}

	public void cmcc_edu_isconnlayoutShow() {
		wifi_offlinelayout.setVisibility(View.GONE);
		cmcc_edu_onlinelayot.setVisibility(View.GONE);
		wifi_isconnlayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Hides all three education panels, e.g. before the state is known.
	 */
	public void cmcc_edu_alllayoutinit() {
		wifi_offlinelayout.setVisibility(View.GONE);
		cmcc_edu_onlinelayot.setVisibility(View.GONE);
		wifi_isconnlayout.setVisibility(View.GONE);
	}

	/**
	 * Web路由版逻辑优化
	 */
	public void cmcc_web_offlinelayoutShow() {
		wifi_offlinelayout.setVisibility(View.VISIBLE);
		cmcc_web_onlinelayot.setVisibility(View.GONE);
		wifi_isconnlayout.setVisibility(View.GONE);

	}

	public void cmcc_web_onlinelayotShow() {
		wifi_offlinelayout.setVisibility(View.GONE);
		cmcc_web_onlinelayot.setVisibility(View.VISIBLE);
		wifi_isconnlayout.setVisibility(View.GONE);
	}

	public void cmcc_web_isconnlayoutShow() {
		wifi_offlinelayout.setVisibility(View.GONE);
		cmcc_web_onlinelayot.setVisibility(View.GONE);
		wifi_isconnlayout.setVisibility(View.VISIBLE);
	}

	public void cmcc_web_alllayoutinit() {
		wifi_offlinelayout.setVisibility(View.GONE);
		cmcc_web_onlinelayot.setVisibility(View.GONE);
		wifi_isconnlayout.setVisibility(View.GONE);
	}

	/**
	 * 
	 * 获取用户信息其中你的剩余时间
	 * 
	 */
	public void getUserInfo() {
		// The request runs off the UI thread; results reach the screen only through wifiHandler
		// messages.
		Thread getuserinfothread = new Thread() {
			@Override
			public void run() {
				/* 获取用户的个人信息 start */
				List<KeyValueCollection> collections = new ArrayList<KeyValueCollection>();
				// Seconds since the epoch, sent both as the stime field and as a separate argument
				// to getUserUid.
				Long stime = System.currentTimeMillis() / 1000;
				String mobile = BusinessTool.getUser().getPhoneNumber();
				collections
						.add(new KeyValueCollection("stime", stime + "" + ""));
				collections.add(new KeyValueCollection("chid", "" + 1));
				collections.add(new KeyValueCollection("mobile", mobile));
				collections.add(new KeyValueCollection("type", "get_userinfo"));
				String userInfoResult = null;
				try {
					userInfoResult = HttpTool.getInstance().getUserUid(
							"http://m.example/api/?v=1.2", collections, mobile, stime);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				// A failed request leaves this null, and no message goes to wifiHandler, neither
				// USERINFO_SUCCESS nor USERINFO_FAIL.
				if (userInfoResult != null) {
					try {
						JSONObject userInfoResultJson = new JSONObject(
								userInfoResult);
						userinfoJson = userInfoResultJson
								.optJSONObject("data");
						// optString returns an empty string for a missing key, so a missing
						// "times" still goes out as USERINFO_SUCCESS with an empty value. A missing
						// "data" ends in the catch below and sends nothing.
						if (userinfoJson.optString("times") != null) {
							userinfoJson.optString("times");
							Message ms = new Message();
							ms.what = DiscoveryPageFragment.USERINFO_SUCCESS;
							Bundle bn = new Bundle();
							bn.putString("times",
									userinfoJson.optString("times"));
							ms.setData(bn);
							wifiHandler.sendMessage(ms);
						} else {
							wifiHandler.sendEmptyMessage(DiscoveryPageFragment.USERINFO_FAIL);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		};
		getuserinfothread.start();
	}

	/**
	 * 3:获取WIFI的信息列表 工园热点信息：CMCC-EDU
	 * 
	 * @return
	 */
	public List<String> startCMCCWifi() {
		// Reads the last scan the system holds; this does not start a new scan.
		wifiList = wifiManager.getScanResults();
		if (wifiList == null || wifiList.size() == 0) {
			return null;
		}
		passableHotsPot = new ArrayList<String>();
		for (ScanResult result : wifiList) {
			// Upper-casing the SSID makes the match case-insensitive, so "cmcc-edu-2" counts as
			// well.
			if (result.SSID.toUpperCase().contains("CMCC-EDU")) {
				// Inserting at index 0 reverses scan order: scanning "CMCC-EDU-A", "Home",
				// "cmcc-edu-b" yields ["cmcc-edu-b", "CMCC-EDU-A"]; duplicate SSIDs are all kept.
				passableHotsPot.add(0, result.SSID);
			}
		}
		// An empty list is turned into null, so callers only need the null check for both "no
		// scan" and "no match".
		if (passableHotsPot.size() >= 1) {
			return passableHotsPot;
		} else {
			return null;
		}
	}

	/**
	 * 弹出dialog
	 * 
	 * @param setTitle
	 * @param setMessage
	 *            退出登入吧
	 */
	public void showDialog(String setTitle, String setMessage,
			final String type) {

		AlertDialog.Builder dialog = new AlertDialog.Builder(
				discoveryPageFragment.getActivity());

		// Here "否" is the positive button and "是" the negative one; both clear the progress text.
		dialog.setTitle(setTitle)
				.setMessage(setMessage)
				.setPositiveButton("否", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						{
							infoTextView.setText("");
						}

						// Choosing 否 closes the progress dialog at once, whatever the type.
						if (infoDialog != null && infoDialog.isShowing()) {
							infoDialog.dismiss();
						}

					}
				})
				.setNegativeButton("是", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						{
							infoTextView.setText("");
						}
						// The OfflineState check is posted two seconds on, so the dismiss
						// comes that long after 是 without holding up the UI thread.
						publicHandler.postDelayed(new Runnable() {
							public void run() {
								// 用感叹号状态时过滤状态
								if (type.contains("OfflineState")) {
									infoDialog.dismiss();
								}
							}
						}, 2000);
					}
				});
		dialog.show();
	}
	
	/**
	 * Unlike showDialog, "是" is the positive button here; choosing it adopts the located province.
	 */
	public void showDialogNoNav(String setTitle, String setMessage) {

		AlertDialog.Builder dialog = new AlertDialog.Builder(
				discoveryPageFragment.getActivity());

		dialog.setTitle(setTitle)
				.setMessage(setMessage)
				.setPositiveButton("是", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Choosing 是 copies onlineprovince into the label, storyprovince and
						// UrlUtils.WIFI_LOCATION, so later taps find a match and show no dialog;
						// storyprovince is kept for the next start, which picks the page by it.
						locationTextView.setText(Contants.onlineprovince);
						Contants.storyprovince=Contants.onlineprovince;
						UrlUtils.WIFI_LOCATION =Contants.storyprovince ;
						// commit() writes the preference synchronously on the UI thread before the
						// click returns.
						discoveryPageFragment.getActivity().getSharedPreferences(MainFragActivity.PROVINCE_PREFS,
								Context.MODE_PRIVATE).edit().putString("storyprovince", Contants.storyprovince).commit();
					}
				})
				.setNegativeButton("否", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				});
		dialog.show();
	}

	public void showDialogCancelWifiProblem(String setTitle, String setMessage,
			String positive) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(
				discoveryPageFragment.getActivity());

		dialog.setTitle(setTitle)
				.setMessage(setMessage)
				.setPositiveButton(positive,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.dismiss();
							}
						});
		dialog.show();
	}

	/**
	 * Builds the same single-button dialog as showDialogCancelWifiProblem: the only button just
	 * closes it.
	 */
	public void showDialogCancel(String setTitle, String setMessage,
			String positive) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(
				discoveryPageFragment.getActivity());

		dialog.setTitle(setTitle)
				.setMessage(setMessage)
				.setPositiveButton(positive,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.dismiss();
							}
						});
		dialog.show();
	}

	/**
	 * 这个是作为公共的handle
	 */
	@SuppressLint("HandlerLeak")
	public class PublicHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Message 0 refreshes Wi-Fi state and message 1 shows the education online panel; any
			// other value only reschedules.
			switch (msg.what) {

			case 0:
				if (wifiManager.isWifiEnabled()) {
					// The value -400 leaves both labels untouched; otherwise both show
					// heartbacklongtime divided by 60, e.g. 3600 becomes 60.
					if (Contants.heartbacklongtime != -400) {
						remainingTime.setText(Contants.heartbacklongtime / 60
								+ "");
						log_time.setText(Contants.heartbacklongtime / 60 + "");
					}
					startCMCCWifi = startCMCCWifi();
					wifi_button.setBackgroundResource(R.drawable.menuset_open);
					// Once Wi-Fi is on, the fragment's Wi-Fi dialog is hidden, on every pass.
					if (discoveryPageFragment.wifiDialog != null) {
						discoveryPageFragment.wifiDialog.hide();
					}
					// The connect button becomes clickable only with Wi-Fi on and at least one
					// CMCC-EDU SSID in the latest scan.
					if (startCMCCWifi != null && startCMCCWifi.size() >= 1) {
						// wifi打开，且有CMCC-EDU工园热点，则存在上下文环境，可以进行本地与云端的交互
						cmcc_edu_onlinebutton.setClickable(true);
						cmcc_edu_onlinebutton
								.setBackgroundResource(R.drawable.canlink);
						cmcc_edu_onlinebutton.setText("连接");
					} else {
						// wifi打开，但是没有存在上下文环境，所以只是显示连接信息，但不能点击操作
						cmcc_edu_onlinebutton.setClickable(false);
						cmcc_edu_onlinebutton
								.setBackgroundResource(R.drawable.nosingnal);
						wifi_button.setBackgroundResource(R.drawable.menuset_open);
					}
				} else {
					cmcc_edu_onlinebutton.setClickable(false);
					cmcc_edu_onlinebutton
							.setBackgroundResource(R.drawable.nosingnal);
					wifi_button.setBackgroundResource(R.drawable.menuset_closed);
				}
				break;

			case 1:
				cmcc_edu_onlinelayotShow();
				break;

			}
			// Runs after every message, including 1, so each handled message keeps the refresh
			// loop going at Contants.handlertimePublicHandler intervals.
			publicHandler.sendEmptyMessageDelayed(0,
					Contants.handlertimePublicHandler);

		}
	}

}
