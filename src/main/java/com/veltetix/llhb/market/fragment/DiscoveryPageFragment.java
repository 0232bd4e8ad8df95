/*
 * Inflates the discovery screen, keeps the Wi-Fi switch in step with WifiManager, and picks which
 * region helpers to build by testing whether Contants.storyprovince contains any name in the
 * activity's edu and web lists. DiscoveryPagePublic is built first and passed to every helper, and
 * all of them share one inflated view. Each helper exposes an onLineChecker Handler, which the
 * fragment copies into its own fields. Button taps, startconn and updateWifiClickDiscover then
 * reach whichever helpers exist: they cancel and re-post message 0 on the checkers and call login,
 * logout or checkNetConn. onDestroy unbinds each helper's serviceConnection and clears its queued
 * messages.
 */
package com.veltetix.llhb.market.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.veltetix.llhb.JBLApplication;
import com.veltetix.llhb.R;
import com.veltetix.llhb.market.activity.MainFragActivity;
import com.veltetix.llhb.market.activity.me.KeyValueCollection;
import com.veltetix.llhb.market.activity.me.WifiBuy;
import com.veltetix.llhb.market.activity.me.WifiExchange;
import com.veltetix.llhb.market.fragment.DiscoveryPage.DiscoveryPageForEDUOfAnH;
import com.veltetix.llhb.market.fragment.DiscoveryPage.DiscoveryPageForEDUOfHuN;
import com.veltetix.llhb.market.fragment.DiscoveryPage.DiscoveryPageForWEBOfJiangX;
import com.veltetix.llhb.market.fragment.DiscoveryPage.DiscoveryPagePublic;
import com.veltetix.llhb.tools.BusinessTool;
import com.veltetix.llhb.tools.Contants;
import com.veltetix.llhb.tools.WIFITool;
import com.veltetix.llhb.wifi.IState;

import java.util.ArrayList;
import java.util.List;

public class DiscoveryPageFragment extends SherlockFragment implements android.view.View.OnClickListener {
	public static String TAG = "DiscoveryPageFragment_Market";
	public MainFragActivity mainActivity ;
	/**
	 * Message codes handled by WifiHandler; any other what value falls through the switch and is
	 * ignored.
	 */
	public static final int USERINFO_SUCCESS = 200;
	public static final int USERINFO_FAIL = 404;
	/**
	 * Inflated once and kept, so later onCreateView calls return the same tree that
	 * DiscoveryPagePublic and the helpers were built on.
	 */
	View view;
	MainFragActivity activity; 
	public JBLApplication application;

	public WifiManager wifiManager;
	/**
	 * Built before any helper and passed to each helper's constructor; onClick and startconn use
	 * its views and infoDialog.
	 */
	private DiscoveryPagePublic discoveryPagePublic;
	public DiscoveryPageForEDUOfHuN discoveryPageForEDUOfHuN;
	public DiscoveryPageForEDUOfAnH discoveryPageForEDUOfAnH;
	public DiscoveryPageForWEBOfJiangX discoveryPageForWEBOfJiangX;
	public static Long log_time_current = 0L;
	/**
	 * Set by the offline button; each helper also has its own isLogOut flag, which startconn and
	 * updateWifiClickDiscover clear.
	 */
	boolean isLogOut ;
	public void setMainActivity(MainFragActivity mainActivity ){
		this.mainActivity = mainActivity;
	}
	
	public  AlertDialog wifiDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if(view == null){
			view = inflater.inflate(R.layout.market_fragment_main_discovery,
					container, false);
		}
		// The cast requires the host activity to be a MainFragActivity; any other host throws
		// ClassCastException.
		if(activity == null){
			activity = (MainFragActivity) getActivity();
		}
		
		application = (JBLApplication) activity.getApplication();
		if (wifiManager == null) {
			wifiManager = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
		}
		// Rebuilt on every onCreateView call, unlike the view and helpers; its ProgressBar content
		// gives an open-ended spinner while Wi-Fi turns on.
		wifiDialog = new AlertDialog.Builder(activity)
		.setTitle("开启Wifi中")
		.setView(new ProgressBar(activity))
		.create();
		
		// The WifiHandler passed here is constructed on the UI thread, so its messages are handled
		// on the main looper.
		if(discoveryPagePublic == null){
			discoveryPagePublic = new DiscoveryPagePublic(this, view, new WifiHandler(), wifiManager);
		}
		if(Contants.storyprovince != null){
			discoveryPagePublic.locationTextView.setText(Contants.storyprovince);
		}
		int i;
		
		// The first edu-list name contained in storyprovince selects the edu branch, and the break
		// below ends the loop; each earlier name that does not match resets the edu layouts.
		// Inside, an M1 match builds the HuN helper and stops. Each M1 entry that does not match
		// triggers a scan of the M2 list, and the first M2 match builds the AnH helper. Example:
		// if only the second edu name matches, index 0 calls cmcc_edu_alllayoutinit and index 1
		// runs the M1 and M2 checks.
		if(activity.cmcc_eduArray.length() != 0){
		for (i=0;i<activity.cmcc_eduArray.length();i++) {
			// An exception at one index, such as a null storyprovince, is printed and the loop
			// moves on to the next index.
			try {
				if(Contants.storyprovince.contains(activity.cmcc_eduArray.getString(i))){
					if(activity.cmcc_edu_M1_Array.length() != 0){
						for (int m1Index=0;m1Index<activity.cmcc_edu_M1_Array.length();m1Index++) {
							if(Contants.storyprovince.contains(activity.cmcc_edu_M1_Array.getString(m1Index))){
								discoveryPagePublic.cmcc_edu_onlinelayotShow();
								// Each helper binds its service when built, so it is built once, on the
								// kept view, and onDestroy unbinds it.
								if(discoveryPageForEDUOfHuN == null){
									discoveryPageForEDUOfHuN = new DiscoveryPageForEDUOfHuN(this, view, discoveryPagePublic);
								}
								// Kept in a fragment field so startconn and
								// updateWifiClickDiscover can restart this checker.
								onLineCheckerCmccEDUOfHuN = discoveryPageForEDUOfHuN.onLineChecker;
								break;
							} else {
								if(activity.cmcc_edu_M2_Array.length() != 0){
									for (int m2Index=0;m2Index<activity.cmcc_edu_M2_Array.length();m2Index++) {
										if(Contants.storyprovince.contains(activity.cmcc_edu_M2_Array.getString(m2Index))){
											discoveryPagePublic.cmcc_edu_onlinelayotShow();
											if(discoveryPageForEDUOfAnH == null){
												discoveryPageForEDUOfAnH = new DiscoveryPageForEDUOfAnH(this, view, discoveryPagePublic);
											}
											onLineCheckerCmccEDUOfAnH = discoveryPageForEDUOfAnH.onLineChecker;
											break;
										}
									}
								}
							}
						}
					}
					// Leaves the edu loop after the first matching name, whatever the M1 and M2
					// scans found.
					break;
				} else {
					discoveryPagePublic.cmcc_edu_alllayoutinit();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		}
		
		// Same first-match rule for the web list: each name that does not match hides the web
		// layout, and a match shows it and builds the JiangX helper.
		if(activity.cmcc_webArray.length() != 0){
			for (i=0;i<activity.cmcc_webArray.length();i++) {
				try {
					if(Contants.storyprovince.contains(activity.cmcc_webArray.getString(i))){
						discoveryPagePublic.cmcc_web_onlinelayot.setVisibility(View.VISIBLE);
							if(discoveryPageForWEBOfJiangX == null){
								discoveryPageForWEBOfJiangX = new DiscoveryPageForWEBOfJiangX(this, view, discoveryPagePublic);
							}
							onLineCheckerCmccWEB = discoveryPageForWEBOfJiangX.onLineChecker;
							break;
					} else {
						discoveryPagePublic.cmcc_web_onlinelayot.setVisibility(View.GONE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		discoveryPagePublic.getUserInfo();
		// The button image is set from the current Wi-Fi state each time the view is created.
		if (wifiManager.isWifiEnabled()) {//查看Wifi是否打开
			discoveryPagePublic.wifi_button.setBackgroundResource(R.drawable.menuset_open);
		} else {
			discoveryPagePublic.wifi_button.setBackgroundResource(R.drawable.menuset_closed);
		}
		if(application.getWifiInfo() != null){			
			// getLog_time() is divided by 60 with integer division, so 150 shows as 2 and 59 as 0;
			// when getWifiInfo() is null, no text is set.
			discoveryPagePublic.log_time.setText("您还有"+( application.getWifiInfo().getLog_time() / 60 )+"分钟免费时长");
		}
		return view;
	}
	
	public interface ReloadHomeURL{
		public void setReloadHomeUrl(boolean reload);
	}

    /**
     * A Handler built without a Looper binds to the thread that constructs it. Both constructions
     * here run on the UI thread (onCreateView and a runOnUiThread block), so handleMessage may
     * touch views.
     */
    @SuppressLint("HandlerLeak")  
    public class WifiHandler extends Handler {
    	@Override
    	public void handleMessage(Message msg) {
    		super.handleMessage(msg);
    		switch (msg.what) {
    		case USERINFO_SUCCESS:
    			// The "times" string is trimmed, parsed and divided by 60 with integer division,
    			// so " 3725 " gives 62; a null or non-numeric value makes this throw.
    			discoveryPagePublic.remainingTime.setText(Integer.parseInt(msg.getData().getString("times").trim())/60 + "");
    			break;
    		
    		case USERINFO_FAIL:
    			Toast.makeText(getActivity(), "获取剩余时长失败", Toast.LENGTH_SHORT).show();
    			break;
    		}
    	}
    }

   
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.wifi_button:// Wifi开关
			// The image changes before setWifiEnabled is called, so it shows the requested state,
			// not a confirmed one.
			if (wifiManager.isWifiEnabled()) {//查看Wifi是否打开
				discoveryPagePublic.wifi_button.setBackgroundResource(R.drawable.menuset_closed);
				wifiManager.setWifiEnabled(false);//关闭
			} else {
				// Turning Wi-Fi on shows the spinner and asks each EDU helper that exists to
				// recheck the connection; the web helper is not asked here.
				wifiDialog.show();
				discoveryPagePublic.wifi_button.setBackgroundResource(R.drawable.menuset_open);
				wifiManager.setWifiEnabled(true);//打开
				if(discoveryPageForEDUOfHuN != null){
					discoveryPageForEDUOfHuN.checkNetConn();
				}
				if(discoveryPageForEDUOfAnH != null){
					discoveryPageForEDUOfAnH.checkNetConn();
				}
			}
			break;
		case R.id.wifi_getTime:
			Intent exchangeIntent = new Intent(getActivity(),
					WifiExchange.class);
			startActivity(exchangeIntent);
			break;
		case R.id.wifi_buyTime:
			Intent buyIntent = new Intent(getActivity(), WifiBuy.class);
			startActivity(buyIntent);
			break;
		case R.id.cmcc_edu_onlinebutton:
			// Looks up the stored "isclickcheckbox" value under the fragment's class-name key. A
			// null value shows the notice dialog, and any stored value goes straight to startconn.
			// Each returned entry triggers one of these, and an empty result does nothing.
			List<KeyValueCollection> listto = new ArrayList<KeyValueCollection>();
			KeyValueCollection kv = new KeyValueCollection();
			kv.setKey("isclickcheckbox");
			listto.add(kv);
			List<KeyValueCollection> listrt = BusinessTool.getKV(
					"com.veltetix.llhb.market.fragment.DiscoveryPageFragment",
					listto);
			for (KeyValueCollection kvrt : listrt) {
				if(kvrt.getValue() == null){
					showFlowSwitchDialog("温馨提示", "连接过程中需消耗少量流量查询wifi热点信息，为避免连接失败，请确认您已经打开数据流量开关及权限！","不再提示", "确定连接", "取消");
				} else {
					startconn();
				}
			}
			
			break;
			
		case R.id.cmcc_edu_offlinebutton:
			// Each built helper gets isLogOut set before its countTime and CmccLogout run; helpers
			// that were never built are skipped.
			isLogOut = true;
			if(discoveryPageForEDUOfHuN != null){
				discoveryPageForEDUOfHuN.isLogOut = true;
				discoveryPageForEDUOfHuN.countTime();
				discoveryPageForEDUOfHuN.CmccLogout();
			}
			if(discoveryPageForEDUOfAnH != null){
				discoveryPageForEDUOfAnH.isLogOut = true;
				discoveryPageForEDUOfAnH.countTime();
				discoveryPageForEDUOfAnH.CmccLogout();
			}
			if(discoveryPageForWEBOfJiangX != null){
				discoveryPageForWEBOfJiangX.isLogOut = true;
				discoveryPageForWEBOfJiangX.countTime();
				discoveryPageForWEBOfJiangX.CmccLogout();
			}
			break;
		}
	}
	
	/**
	 * Starts a login on each helper that exists, in the order HuN, AnH, JiangX, and shows the
	 * shared infoDialog unless it is already showing.
	 */
	private void startconn(){
		if(discoveryPageForEDUOfHuN != null){
			try {
				if(onLineCheckerCmccEDUOfHuN != null){
					// All queued message 0 entries are removed before one new one is sent, so
					// repeated taps leave a single queued check. The global eduOnlineCheckRunning
					// flag and the helper's isLogOut are set before the send.
					onLineCheckerCmccEDUOfHuN.removeMessages(0);
					Contants.eduOnlineCheckRunning = true;
					discoveryPageForEDUOfHuN.isLogOut = false;
					onLineCheckerCmccEDUOfHuN.sendEmptyMessage(0);
				}
				discoveryPageForEDUOfHuN.countTime();
				discoveryPageForEDUOfHuN.CmccLogin();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			if (!discoveryPagePublic.infoDialog.isShowing()) {
				discoveryPagePublic.infoDialog.show();
			}
		}
		
		if(discoveryPageForEDUOfAnH != null){
			try {
				if(onLineCheckerCmccEDUOfAnH != null){
					onLineCheckerCmccEDUOfAnH.removeMessages(0);
					Contants.eduOnlineCheckRunning = true;
					discoveryPageForEDUOfAnH.isLogOut = false;
					onLineCheckerCmccEDUOfAnH.sendEmptyMessage(0);
				}
				discoveryPageForEDUOfAnH.countTime();
				discoveryPageForEDUOfAnH.CmccLogin();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			if (!discoveryPagePublic.infoDialog.isShowing()) {
				discoveryPagePublic.infoDialog.show();
			}
		}

		// The web page logs in through the HuN service; its checker polls all the time once
		// updateWifiClickDiscover has started it, until the page is destroyed.
		if(discoveryPageForWEBOfJiangX != null){
			// These calls are not wrapped like the EDU ones, so an exception here leaves startconn
			// before the dialog is shown.
			discoveryPageForWEBOfJiangX.isLogOut = false;
			discoveryPageForWEBOfJiangX.countTime();
			discoveryPageForWEBOfJiangX.CmccLogin();
			if (!discoveryPagePublic.infoDialog.isShowing()) {
				discoveryPagePublic.infoDialog.show();
			}
		}
	}
	IState state;
	public void updateWifiClickDiscover(){
		if(discoveryPageForEDUOfHuN != null){
			discoveryPageForEDUOfHuN.checkNetConn();
			if(onLineCheckerCmccEDUOfHuN != null){
				onLineCheckerCmccEDUOfHuN.removeMessages(0);
				Contants.eduOnlineCheckRunning = true;
				discoveryPageForEDUOfHuN.isLogOut = false;
				onLineCheckerCmccEDUOfHuN.sendEmptyMessage(0);
			}
		} else {
			// Runs only when the HuN helper does not exist; the thread started below repeats the
			// same probe on every call.
			new Thread(){
				public void run() {
					// Static counter, reset to 0 before each probe; the second thread below writes
					// it too.
					Contants.timeoutcount = 0;
					if(WIFITool.isHadNet(Contants.validurl, Contants.timeoutcountcount)){
						if (wifiManager == null) {
							if(activity == null){
								activity = (MainFragActivity) getActivity();
							}
							wifiManager = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
						}
						WifiInfo mWifiInfo = wifiManager.getConnectionInfo();
						// The SSID is upper-cased, so the match ignores case, and contains also
						// accepts the quotes Android puts around SSIDs; a null BSSID means no
						// access point is associated.
						if (mWifiInfo.getSSID().toUpperCase().contains("CMCC-EDU") && mWifiInfo.getBSSID() != null) {
							// The page helper builds Handlers and binds views, so it is built on the UI thread.
							activity.runOnUiThread(new Runnable() {
								public void run() {
									// When onCreateView has not run yet, the layout is inflated
									// without a parent so DiscoveryPagePublic has views to bind.
									if(view == null){
										LayoutInflater inflater = (LayoutInflater) getActivity()
												.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
										view = inflater.inflate(R.layout.market_fragment_main_discovery, null);
									} 
									if(discoveryPagePublic == null){
										discoveryPagePublic = new DiscoveryPagePublic(
										DiscoveryPageFragment.this, view, new WifiHandler(),wifiManager);
										discoveryPagePublic.publicHandler.sendEmptyMessage(0x01);
									}
								}
							});
						}
					}
				};
			}.start();
		}
		
		if(discoveryPageForEDUOfAnH != null){
			discoveryPageForEDUOfAnH.checkNetConn();
			if(onLineCheckerCmccEDUOfAnH != null){
				onLineCheckerCmccEDUOfAnH.removeMessages(0);
				Contants.eduOnlineCheckRunning = true;
				discoveryPageForEDUOfAnH.isLogOut = false;
				onLineCheckerCmccEDUOfAnH.sendEmptyMessage(0);
			}
		}
		if(discoveryPageForWEBOfJiangX != null){
			discoveryPageForWEBOfJiangX.checkNetConn();
			// onLineCheckerCmccWEB is assigned whenever onCreateView builds the web helper, so it
			// is non-null here.
			onLineCheckerCmccWEB.removeMessages(0);
			onLineCheckerCmccWEB.sendEmptyMessage(0);
		}
		// Runs on every call, whichever helpers exist. Both runnables execute on the UI thread one
		// after another, so whichever arrives first builds DiscoveryPagePublic and the other finds
		// it non-null.
		new Thread(){
			public void run() {
				Contants.timeoutcount = 0;
				if(WIFITool.isHadNet(Contants.validurl, Contants.timeoutcountcount)){
					if (wifiManager == null) {
						if(activity == null){
							activity = (MainFragActivity) getActivity();
						}
						wifiManager = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
					}
					WifiInfo mWifiInfo = wifiManager.getConnectionInfo();
					if (mWifiInfo.getSSID().toUpperCase().contains("CMCC-EDU") && mWifiInfo.getBSSID() != null) {
						activity.runOnUiThread(new Runnable() {
							public void run() {
								if(view == null){
									LayoutInflater inflater = (LayoutInflater) getActivity()
											.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
									view = inflater.inflate(R.layout.market_fragment_main_discovery, null);
								} 
								if(discoveryPagePublic == null){
									discoveryPagePublic = new DiscoveryPagePublic(
									DiscoveryPageFragment.this, view, new WifiHandler(),wifiManager);
									discoveryPagePublic.publicHandler.sendEmptyMessage(0x01);
								}
							}
						});
					}
				}
			};
		}.start();
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The page's checkers re-post themselves, so their queued checks go with the page.
		if(discoveryPagePublic != null){
			discoveryPagePublic.publicHandler.removeCallbacksAndMessages(null);
		}
		if(discoveryPageForEDUOfHuN != null){
			// unbindService needs this connection to be bound on the same activity and throws
			// IllegalArgumentException otherwise. activity is set, because helpers are only built
			// in onCreateView after it is assigned.
			activity.unbindService(discoveryPageForEDUOfHuN.serviceConnection);
			discoveryPageForEDUOfHuN.onLineChecker.removeCallbacksAndMessages(null);
		}
		if(discoveryPageForEDUOfAnH != null){
			activity.unbindService(discoveryPageForEDUOfAnH.serviceConnection);
			discoveryPageForEDUOfAnH.onLineChecker.removeCallbacksAndMessages(null);
		}
		if(discoveryPageForWEBOfJiangX != null){
			activity.unbindService(discoveryPageForWEBOfJiangX.serviceConnection);
			discoveryPageForWEBOfJiangX.onLineChecker.removeCallbacksAndMessages(null);
		}
	}
	
	/**
	 * Copies of each helper's onLineChecker, set in onCreateView; startconn and
	 * updateWifiClickDiscover use them to replace queued message 0.
	 */
	Handler onLineCheckerCmccEDUOfHuN;
	Handler onLineCheckerCmccEDUOfAnH;
	Handler onLineCheckerCmccWEB;
	/**
	 * Set true by any change of the dialog checkbox, whether checked or unchecked; it decides
	 * whether either button stores the "isclickcheckbox" flag.
	 */
	boolean isclickcheckbox;
	int numberShowCancel;
	/**
	 * Builds the notice dialog from a custom layout, and every text argument goes through
	 * Html.fromHtml, so markup in it is rendered. The local view hides the fragment's view field.
	 */
	public void showFlowSwitchDialog(String setTitle , String setMessage,String checkboxtextshow , String positive, String negative){
		final AlertDialog dialog = new AlertDialog.Builder(getActivity())  
        .create();
		
		View view = LayoutInflater.from(activity).inflate(R.layout.market_activity_discovery_flowswitchxml, null);  
	    dialog.setView(view);
		
	    TextView title = (TextView) view.findViewById(R.id.title);
	    title.setText(Html.fromHtml(setTitle));
	    TextView message = (TextView) view.findViewById(R.id.message);
	    message.setText(Html.fromHtml(setMessage));
	    
	    TextView checkboxtext = (TextView) view.findViewById(R.id.checkboxtext);
	    checkboxtext.setText(Html.fromHtml(checkboxtextshow));
	    
	    CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkBox);
	    checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				isclickcheckbox = true;
			}
		});
	    
	    // Confirm stores the flag, then connects, then closes; once the flag is stored, the online
	    // button's lookup returns a value and calls startconn without this dialog.
	    Button sure = (Button) view.findViewById(R.id.sure);
        sure.setText(Html.fromHtml(positive));
        sure.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
            	if(isclickcheckbox){
            		List<KeyValueCollection> listto = new ArrayList<KeyValueCollection>();
    				KeyValueCollection kv = new KeyValueCollection();
    				kv.setKey("isclickcheckbox");
    				kv.setValue("true");
    				listto.add(kv);
    				BusinessTool.putKV("com.veltetix.llhb.market.fragment.DiscoveryPageFragment", listto);
            	}
            	startconn();
                dialog.dismiss();
            }
        });
	    // Cancel stores the flag the same way but closes without connecting.
	    Button cancel = (Button) view.findViewById(R.id.cancel);
	   cancel.setText(Html.fromHtml(negative));
       cancel.setOnClickListener(new View.OnClickListener() {

           public void onClick(View v) {
        	   if(isclickcheckbox){
        		   List<KeyValueCollection> listto = new ArrayList<KeyValueCollection>();
        		   KeyValueCollection kv = new KeyValueCollection();
        		   kv.setKey("isclickcheckbox");
        		   kv.setValue("true");
        		   listto.add(kv);
        		   BusinessTool.putKV("com.veltetix.llhb.market.fragment.DiscoveryPageFragment", listto);
        	   }
           	dialog.dismiss();
           }
       });
       dialog.show();
	}
}
