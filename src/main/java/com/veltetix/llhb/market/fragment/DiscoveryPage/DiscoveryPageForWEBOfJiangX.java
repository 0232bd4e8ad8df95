/*
 * Drives the CMCC-EDU Wi-Fi login page: it binds to WIFIServiceEDUForHuN, then the OnLineChecker
 * handler polls the service's current state object every 1.5 s and maps each state class onto the
 * layouts, progress text and dialogs held by DiscoveryPagePublic. CmccLogin seeds the service with
 * NormalWifiState and starts connecting. CmccLogout shows a blocking dialog and stops the
 * connection. checkNetConn probes an existing connection on a background thread. A daemon Timer
 * started by countTime counts seconds and, through handler messages 3 and 4, reveals the cancel
 * button or forces the default state.
 */
package com.veltetix.llhb.market.fragment.DiscoveryPage;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import com.veltetix.llhb.R;
import com.veltetix.llhb.market.activity.service.WIFIServiceEDUForHuN;
import com.veltetix.llhb.market.fragment.DiscoveryPageFragment;
import com.veltetix.llhb.tools.Contants;
import com.veltetix.llhb.tools.WIFITool;
import com.veltetix.llhb.wifi.CMCCFaileState;
import com.veltetix.llhb.wifi.CMCCState;
import com.veltetix.llhb.wifi.ConWifiFaileState;
import com.veltetix.llhb.wifi.ConWifiFaileState2;
import com.veltetix.llhb.wifi.ConWifiState;
import com.veltetix.llhb.wifi.ConWifiState2;
import com.veltetix.llhb.wifi.ConWifiSuccessState2;
import com.veltetix.llhb.wifi.HeartBeatFaileState;
import com.veltetix.llhb.wifi.HeartBeatState;
import com.veltetix.llhb.wifi.HeartBeatSuccessState;
import com.veltetix.llhb.wifi.IState;
import com.veltetix.llhb.wifi.InitState;
import com.veltetix.llhb.wifi.InitStateFaile;
import com.veltetix.llhb.wifi.IsHadConnState;
import com.veltetix.llhb.wifi.MobileDataState;
import com.veltetix.llhb.wifi.MobileExceptionState;
import com.veltetix.llhb.wifi.MobileSuccessState;
import com.veltetix.llhb.wifi.NormalWifiFailedState;
import com.veltetix.llhb.wifi.NormalWifiFailedState2;
import com.veltetix.llhb.wifi.NormalWifiState;
import com.veltetix.llhb.wifi.NormalWifiState2;
import com.veltetix.llhb.wifi.OfflineState;
import com.veltetix.llhb.wifi.StopHeartBeatSyncState;
import com.veltetix.llhb.wifi.StopHeartBeatSyncSuccessState;
import com.veltetix.llhb.wifi.WifiMannerDefaultShow;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class DiscoveryPageForWEBOfJiangX {
	
	/**
	 * Latest state read from the service by the message-0 poll; the probe thread in checkNetConn
	 * also reads it to tell whether heartbeats are already running.
	 */
	IState state;
	public WifiManager wifiManager;
	private List<ScanResult> wifiList;
	/**
	 * One-shot flag: set by CmccLogin and cleared on the first HeartBeatState poll, so the main
	 * activity is told to reload its home URL once per login.
	 */
	private boolean reloadHome = true;
	
	/**
	 * Binder set in onServiceConnected; it is null before binding completes and after a
	 * disconnect, which is why most calls check it.
	 */
	WIFIServiceEDUForHuN.IWifiService iWifiService;
	/**
	 * Fetched from the binder on the first poll after binding; until it is set, polls only try to
	 * fetch it and read no state.
	 */
	WIFIServiceEDUForHuN wifiService;
	Timer timer;
	TimerTask task;
	/**
	 * Non-cancelable logout dialog; it is dismissed when the service reports
	 * StopHeartBeatSyncSuccessState or when message 4 forces the default state.
	 */
	public AlertDialog showdialognonav;
	/**
	 * While true, each timer tick advances logoutTime toward the logout timeout.
	 */
	public boolean isLogOut;
	int logoutTime;
	/**
	 * Seconds counted by the timer; the poll zeroes it in every in-progress state, so the cancel
	 * button appears only once the state stays in a failure or idle class long enough.
	 */
	int numberShowCancel;
	
	Button cmcc_edu_offlinebutton;
	
	
	/**
	 * Accumulated progress text for infoTextView; CmccLogin clears it and state changes append to
	 * it.
	 */
	String info = "";
	public OnLineChecker onLineChecker;
	/**
	 * Runs on the thread that created it. It polls the service on what 0 and applies the UI
	 * changes that the timer and probe threads request with what 1 to 4, since those threads must
	 * not touch views.
	 */
	@SuppressLint("HandlerLeak")
	public class OnLineChecker extends Handler{
		boolean infoUpdate = false;
		/**
		 * Starts as the default class, so an initial default state does not count as a change.
		 */
		Class previousState = WifiMannerDefaultShow.class;
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				/**************************************wifi管理器*****************************************/
				if(wifiService == null){
					if(iWifiService != null){
						wifiService = iWifiService.getWIFIService();
					}
				}else{
					//定时检测wifi连接状况
					state = iWifiService.getWifiStatus();
				
					// infoUpdate is true only on the first poll after the state class changes, so
					// each progress line is appended once rather than every 1.5 s. A null state
					// leaves the previous flag in place and, as on the EDU pages, is replaced with
					// the default state, so the page shows its connect button.
					if(state != null){
						//状态变化时infoUpdate置为true，否则为false
						if(previousState != state.getClass()){
							infoUpdate = true;
						}else{
							infoUpdate = false;
						}
						previousState = state.getClass();
					}else{
						iWifiService.setWifiStatus(new WifiMannerDefaultShow(wifiService));
						state = iWifiService.getWifiStatus();
					}
					
					//按键使用状态
					if(state instanceof NormalWifiState){
						//如果是wifi正在开启阶段
						numberShowCancel = 0;
					}else if(state instanceof NormalWifiFailedState){
						//wifi开启失败
					}else if(state instanceof ConWifiState){
						//wifi开启成功,wifi正在连接中
						numberShowCancel = 0;
					}else if(state instanceof ConWifiFaileState){
						//wifi开启成功,wifi连接失败
					}else if(state instanceof CMCCState){
						//wifi状态成功,cmccwifi正在启用
						if(infoUpdate){
							info += "\n\n正在连接EDU...";
							discoveryPagePublic.infoTextView.setText(info);
						}
						numberShowCancel = 0;
					}else if(state instanceof CMCCFaileState){
						//wifi状态成功,cmccwifi启用失败
					}	else if(state instanceof InitState){
						//wifi状态成功,cmccwifi启用正常,正在尝试执行初始化
						if(infoUpdate){
							info += "\n\n正在执行登录，将使用少量数据流量...";
							discoveryPagePublic.infoTextView.setText(info);
						}
						numberShowCancel = 0;
					}else if(state instanceof InitStateFaile){
						//wifi状态成功,cmccwifi启用正常,尝试执行初始化失败
					}else if(state instanceof MobileDataState){
						//开启手机流量进行登录
						numberShowCancel = 0;
					}else if(state instanceof MobileExceptionState){
						//手机流量登录异常
					}else if(state instanceof NormalWifiState2){
						//wifi状态成功,cmccwifi启用正常,已经执行过初始化成功,正在重新开启wifi
						if(infoUpdate){
							info += "\n\n正在重新打开Wfii...";
							discoveryPagePublic.infoTextView.setText(info);
						}
						numberShowCancel = 0;
					}else if(state instanceof NormalWifiFailedState2){
						//wifi状态成功,cmccwifi启用正常,尝试重新启用wifi返回结果为失败
					}else if(state instanceof ConWifiState2){
						//wifi状态成功,cmccwifi启用正常,已经执行过初始化成功,正在连接中
						numberShowCancel = 0;
					}else if(state instanceof ConWifiFaileState2){
						//wifi状态成功,cmccwifi启用正常,已经执行过初始化成功,正在连接失败
					}else if(state instanceof ConWifiSuccessState2){
						//wifi状态成功,cmccwifi启用正常,已经执行过初始化成功,连接成功
						discoveryPagePublic.cmcc_edu_offlinelayoutShow();
						if(infoUpdate){
							info +="\n\n登录成功...";
							discoveryPagePublic.infoTextView.setText(info);
						}
						if(discoveryPageFragment.application.getWifiInfo() != null){
							// getLog_time()/60 is integer division, so 150 gives 2 and the text
							// shows whole minutes rounded down.
							discoveryPagePublic.log_time.setText("您还有" + discoveryPageFragment.application.getWifiInfo().getLog_time()/60+"分钟免费时长");
						}
						if(discoveryPagePublic.infoDialog != null && discoveryPagePublic.infoDialog.isShowing()){
							discoveryPagePublic.infoDialog.dismiss();
						}
						
						numberShowCancel = 0;
					}else if(state instanceof StopHeartBeatSyncState){
						//wifi状态成功,cmccwifi已经关闭连接,停止心跳包过程中
						discoveryPagePublic.cmcc_edu_offlinelayoutShow();
						numberShowCancel = 0;
					}else if(state instanceof StopHeartBeatSyncSuccessState){
						//wifi状态成功,cmccwifi已经关闭连接,停止心跳包完毕
						if(showdialognonav != null){
							showdialognonav.dismiss();
						}
						// Returning to the default state makes the next poll restore the online
						// layout and the cancel button.
						iWifiService.setWifiStatus(new WifiMannerDefaultShow(wifiService));
					}else if(state instanceof HeartBeatState){
						//wifi状态成功,cmccwifi按键状态成功,循环发送心跳包中
						if(reloadHome){
							reloadHome = false;
							discoveryPageFragment.mainActivity.setReloadHomeUrl(true);
						}
						discoveryPagePublic.cmcc_edu_offlinelayoutShow();
						if(discoveryPagePublic.infoDialog != null && discoveryPagePublic.infoDialog.isShowing()){
							discoveryPagePublic.infoDialog.dismiss();
						}
					}else if(state instanceof MobileSuccessState){
						//手机流量验证完成
						if(infoUpdate){
							info +="\n\n验证完成...";
							discoveryPagePublic.infoTextView.setText(info);
						}
						numberShowCancel = 0;
					}else if(state instanceof HeartBeatSuccessState){
						//wifi状态成功,cmccwifi按键状态成功,循环发送心跳包成功
						if(infoUpdate){
							info +="\n\n验证成功...";
							discoveryPagePublic.infoTextView.setText(info);
							if(discoveryPageFragment.application.getWifiInfo() != null){
								discoveryPagePublic.log_time.setText("您还有" + discoveryPageFragment.application.getWifiInfo().getLog_time()/60+"分钟免费时长");
							}
						}
						discoveryPagePublic.cmcc_edu_offlinelayoutShow();
						if(discoveryPagePublic.infoDialog != null && discoveryPagePublic.infoDialog.isShowing()){
							discoveryPagePublic.infoDialog.dismiss();
						}
					}else if(state instanceof OfflineState){
						//WFFI状态成功,cmcc已用剩时长为零
						if(infoUpdate){
							// The dialog and the reset happen only on the first poll of this
							// state; after the reset the next poll sees WifiMannerDefaultShow, so
							// the dialog is not shown again.
							discoveryPagePublic.showDialog("剩余时长", "你的时长已经用完,亲！！！做任务可以获得时长哦", "OfflineState");
							iWifiService.setWifiStatus(new WifiMannerDefaultShow(wifiService));
						}
						numberShowCancel = 0;
					}else if(state instanceof IsHadConnState){
						//wifi已经连接
						if(discoveryPagePublic.infoDialog != null && discoveryPagePublic.infoDialog.isShowing()){
							discoveryPagePublic.infoDialog.dismiss();
						}
						discoveryPagePublic.cancel.setVisibility(View.VISIBLE);
						discoveryPagePublic.cmcc_edu_isconnlayoutShow();
					}else if(state instanceof WifiMannerDefaultShow){	
						//恢复默认
						discoveryPagePublic.cancel.setVisibility(View.VISIBLE);
						discoveryPagePublic.cmcc_edu_onlinelayotShow();
						if(discoveryPagePublic.infoDialog != null && discoveryPagePublic.infoDialog.isShowing()){
							discoveryPagePublic.infoDialog.dismiss();
						}
					}
				}
				break;
				/************************************************结束************************************************/
			case 1:
				//连接网络
				discoveryPagePublic.cmcc_edu_isconnlayoutShow();
				break;
			case 2:
				//已在线,显示下线界面
				discoveryPagePublic.cmcc_edu_offlinelayoutShow();
				break;
			case 3:
				//超时后显示取消按钮
				discoveryPagePublic.cancel.setVisibility(View.VISIBLE);
				break;
			case 4:
				//下线超时,强制恢复默认状态
				if(showdialognonav != null){
					showdialognonav.dismiss();
				}
				iWifiService.setWifiStatus(new WifiMannerDefaultShow(wifiService));
				break;

			default:
				break;
			}
			// Runs after every case, including 1 to 4, so each handled message re-arms the 1.5 s
			// poll.
			onLineChecker.sendEmptyMessageDelayed(0, 1500);
		}
	};
	/*******************************界面MVC调用******************************/
	DiscoveryPagePublic discoveryPagePublic;
	DiscoveryPageFragment discoveryPageFragment;
	/**
	 * Binding is asynchronous, so iWifiService stays null until onServiceConnected runs and calls
	 * made right after construction find no service.
	 */
	public DiscoveryPageForWEBOfJiangX(DiscoveryPageFragment discoveryPageFragment, View view,DiscoveryPagePublic discoveryPagePublic) {
		this.discoveryPageFragment = discoveryPageFragment;
		onLineChecker = new OnLineChecker();
		this.discoveryPagePublic = discoveryPagePublic;
		discoveryPageFragment.getActivity().bindService(new Intent(discoveryPageFragment.getActivity(),WIFIServiceEDUForHuN.class), serviceConnection, Context.BIND_AUTO_CREATE);
		initCmcc_eduView(discoveryPageFragment,view);
	}
	
	private void initCmcc_eduView(DiscoveryPageFragment discoveryPageFragment,View view){
		cmcc_edu_offlinebutton = (Button) view.findViewById(R.id.cmcc_edu_offlinebutton);
		// Clicks on the offline button are handled by the fragment as its OnClickListener.
		cmcc_edu_offlinebutton.setOnClickListener(discoveryPageFragment);
	}
	//进入EDU时调用，超过指定时间后显示取消按钮
	public void countTime(){
		// Resets both counters and replaces any running timer, so repeated calls leave only one
		// task ticking.
		numberShowCancel = 0;
		logoutTime = 0;
		if(timer != null){
			timer.cancel();
			timer.purge();
		}
		task = new TimerTask() {
			@Override
			public void run() {
				// With threshold N, the count climbs to N+1 and the next tick, about N+2 seconds
				// after the last reset, sends message 3; cancelling the timer here also stops the
				// logout countdown that runs in the same task.
				if( numberShowCancel <= Contants.discoveryPageFragmentStatusTime){
					numberShowCancel ++;
				}else{
					if(timer != null){
						timer.cancel();
						timer.purge();
					}
					// The timer thread cannot change views, so it asks the handler to show the
					// cancel button.
					onLineChecker.sendEmptyMessage(3);
				}
				// Counts only while isLogOut is set; when logoutTime reaches
				// discoveryPageFragmentLogOutTime, message 4 forces the default state.
				if( isLogOut && logoutTime < Contants.discoveryPageFragmentLogOutTime ){
					logoutTime ++;
				}else if(isLogOut){	//下线超时后直接恢复默认状态
					if(timer != null){
						timer.cancel();
						timer.purge();
					}
					onLineChecker.sendEmptyMessage(4);
				}
			}
		};
		// Daemon timer: the first tick comes after 1 s, then one every second.
		timer = new Timer(true);
		timer.schedule(task, 1000, 1000);
	}
	//EDU页面开始登录
	public void CmccLogin(){
		// Clearing info and re-arming reloadHome gives each login fresh progress text and one home
		// reload.
		info = "";
		reloadHome = true;
		// Cancel stays hidden until message 3 or an idle state shows it again.
		discoveryPagePublic.cancel.setVisibility(View.GONE);
		if(iWifiService != null){
			// Seeding NormalWifiState before startConnection makes the next poll show the Wi-Fi
			// opening stage; without a bound service, the method only hides the cancel button.
			iWifiService.setWifiStatus(new NormalWifiState(iWifiService.getWIFIService()));
			info += "正在打开WIFI...";
			discoveryPagePublic.infoTextView.setText(info);
			iWifiService.startConnection();
		}
	}
	
	//用于连接EDU完毕后取消连接_进行调用
	public void CmccLogout(){
		// The dialog goes up before stopConnection, so it is visible while the service stops the
		// heartbeat.
		showDialogLogout("下线请求", "正在为您下线中...");
		iWifiService.stopConnection();
	}
	//下线过程中显示不可取消的提示框
	public void showDialogLogout(String title,String message){
		showdialognonav = new AlertDialog.Builder(discoveryPageFragment.getActivity()).setTitle(title).setMessage(message).create();
		// Non-cancelable, so the user cannot dismiss it; only the poll or message 4 closes it.
		showdialognonav.setCancelable(false);
		showdialognonav.show();
	}
	
	//用于在应用开始时检测EDU连接情况
	public void checkNetConn(){
		// The system WifiManager is fetched lazily on first use.
		if(wifiManager == null){
			wifiManager = (WifiManager) discoveryPageFragment.getActivity().getSystemService(Context.WIFI_SERVICE);
		}
		WifiInfo info = wifiManager.getConnectionInfo();
		// Upper-casing makes the CMCC-EDU match case-insensitive, and contains tolerates the
		// quotes Android may put around the SSID.
		String ssid = info.getSSID().toUpperCase();
		String bssid = info.getBSSID();
		// The network is probed only when the SSID matches and a BSSID is present.
		if (ssid.contains("CMCC-EDU") && bssid != null) {
			// The probe does network I/O, so it runs off the main thread and reports back only
			// through handler messages 1 and 2.
			new Thread() {
				@Override
				public void run() {
					boolean isConnected = WIFITool.isHadNet(Contants.validurl,
							Contants.timeoutcountcount);
					// Online while heartbeat states are active shows the offline layout. Online in
					// any other state means the link is already up, so the service is marked
					// IsHadConnState. A failed probe changes nothing.
					if (isConnected && (state instanceof HeartBeatSuccessState
							|| state instanceof HeartBeatState || state instanceof HeartBeatFaileState)) {
						//已经连接上线
						onLineChecker.sendEmptyMessage(2);
					} else if (isConnected) {
						//启动EDU连接时如果连接成功那么取消连接需要提拉出来
						onLineChecker.sendEmptyMessage(1);
						if(iWifiService != null){
							iWifiService.setWifiStatus(new IsHadConnState(wifiService));
						}
					}
				}
			}.start();
		} else if(!(state instanceof HeartBeatSuccessState ||state instanceof HeartBeatState || state instanceof HeartBeatFaileState)){
			// Off CMCC-EDU and not in a heartbeat state, the service is reset to the default
			// state; an active heartbeat state is left alone.
			if(iWifiService != null){
				iWifiService.setWifiStatus(new WifiMannerDefaultShow(wifiService));
			}
		}
	}
	
	
	public ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The cast expects the service to return its IWifiService binder.
			iWifiService = (WIFIServiceEDUForHuN.IWifiService) service;
		}
		@Override
		public void onServiceDisconnected(ComponentName name) {
			iWifiService = null;
		}
	}; 
}
