/*
 * Runs the campus Wi-Fi login screen by binding to WIFIServiceEDUForAnH and mirroring the
 * service's current IState onto the shared widgets in DiscoveryPagePublic. OnLineChecker is a
 * Handler: message 0 polls the service state, appends progress text when the state class changes,
 * and switches layouts and dialogs. Messages 1 and 2 come from the background connectivity probe
 * in checkNetConn, and messages 3 and 4 come from the one-second countdown in countTime. CmccLogin
 * and CmccLogout push the service to start or stop its connection. iWifiService stays null until
 * onServiceConnected runs, so nothing can be driven before binding completes.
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
import com.veltetix.llhb.market.activity.service.WIFIServiceEDUForAnH;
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
import com.veltetix.llhb.wifi.TrafficMannerProblem;
import com.veltetix.llhb.wifi.WifiMannerDefaultShow;
import com.veltetix.llhb.wifi.WifiMannerProblem;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * EDU WIFI页面与其控制
 */
public class DiscoveryPageForEDUOfAnH {
	Button cmcc_edu_offlinebutton;
	DiscoveryPageFragment discoveryPageFragment;
	/**
	 * Filled in by the first message 0 that runs after binding, and passed as the constructor
	 * argument to every state object created here.
	 */
	public WIFIServiceEDUForAnH wifiService;
	/**
	 * Binder interface set in onServiceConnected and cleared in onServiceDisconnected.
	 */
	public WIFIServiceEDUForAnH.IWifiService iWifiService;

	// 用于监测连接EDU
	public	OnLineChecker onLineChecker;

	/**
	 * Last state read by message 0; checkNetConn reads it from a worker thread to choose between
	 * messages 1 and 2.
	 */
	public IState state;

	private List<ScanResult> wifiList;

	public AlertDialog showdialognonav;// 下线时的提示
	/**
	 * Timer ticks since the last sign of progress; the handler branches for in-progress states
	 * reset it to 0, which postpones the cancel button.
	 */
	int numberShowCancel;// 出现cancel的计数
	Timer timer;
	TimerTask task;
	/**
	 * Counts timer ticks only while isLogOut is true; once it reaches
	 * Contants.discoveryPageFragmentLogOutTime, message 4 restores the default screen. Both
	 * counters share one Timer, so whichever limit is reached first cancels it and also ends the
	 * other count.
	 */
	int logoutTime;// logout后生效时间的计数

	/**
	 * Makes setReloadHomeUrl fire only once per login; CmccLogin sets it back to true.
	 */
	private boolean reloadHome = true;// 重新加载主页

	DiscoveryPagePublic discoveryPagePublic;// 公共结构层
	
	public WifiManager wifiManager;// 在当前Activity中做个常用的辅助类
	public boolean isLogOut=false;
	/**
	 * Accumulated progress text shown in infoTextView; CmccLogin resets it and message 0 appends
	 * one line per state transition.
	 */
	String info="";
	
	/**
	 * bindService is asynchronous, so iWifiService is still null when this constructor returns.
	 */
	public DiscoveryPageForEDUOfAnH(DiscoveryPageFragment discoveryPageFragment,View view,DiscoveryPagePublic discoveryPagePublic) {
		//绑定WIFI服务
		discoveryPageFragment.getActivity().bindService(new Intent(discoveryPageFragment.getActivity(), WIFIServiceEDUForAnH.class),
				serviceConnection, Context.BIND_AUTO_CREATE);
		
		this.discoveryPageFragment=discoveryPageFragment;
		this.onLineChecker = new OnLineChecker();
		this.discoveryPagePublic=discoveryPagePublic;
		if (wifiManager == null) {
			wifiManager = (WifiManager) discoveryPageFragment.getActivity().getSystemService(
					Context.WIFI_SERVICE);
		}
		initCmcc_eduView(discoveryPageFragment,view);
	}
	
	/**
	 * The fragment itself receives clicks on the offline button.
	 */
	private void initCmcc_eduView(DiscoveryPageFragment discoveryPageFragment,View view){
		cmcc_edu_offlinebutton=(Button) view.findViewById(R.id.cmcc_edu_offlinebutton);
		cmcc_edu_offlinebutton.setOnClickListener(discoveryPageFragment);
	}

	
	/**
	 * 倒计时
	 */
	public void countTime() {
		// Both counters restart, so a new countdown always begins from zero.
		numberShowCancel = 0;
		logoutTime = 0;
		// 2.在每次施行倒计时之前,注销原有的timer
		if (timer != null) {
			timer.cancel(); // timer已经退出
			timer.purge();
		}

		// 3.开始倒计时进程
		task = new TimerTask() {
			@SuppressWarnings("static-access")
			@Override
			public void run() {
				// With a limit N the counter climbs from 0 to N+1, then the next tick sends
				// message 3. For N = 3, ticks at 1–4 s increment it and the tick at 5 s shows
				// cancel, so the delay is N+2 seconds after the last reset.
				if (numberShowCancel <= Contants.discoveryPageFragmentStatusTime) {
					numberShowCancel++;
				} else {
					if (timer != null) {
						timer.cancel(); // timer已经退出
						timer.purge();
					}
					// run executes on the Timer's own thread, so the UI change is posted to the
					// handler instead of done here.
					onLineChecker.sendEmptyMessage(3);
				}

				// 添加logout时间的倒计时
				if (isLogOut
						&& logoutTime < Contants.discoveryPageFragmentLogOutTime) {
					logoutTime++;
				} else if (isLogOut) {
					if (timer != null) {
						timer.cancel(); // timer已经退出
						timer.purge();
					}
					// The same tick can send both message 3 and message 4 before the cancelled
					// timer stops.
					onLineChecker.sendEmptyMessage(4);
				}
			}
		};
		// 初始化一个倒计时器
		timer = new Timer(true);
		timer.schedule(task, 1000, 1000);
	}
	
	/**
	 * 重新启动eduwifi
	 */
	public void CmccLogin() {
		// The progress text is cleared and cancel is hidden before anything else. Without a bound
		// service, nothing further happens.
		info="";
		reloadHome = true;
		discoveryPagePublic.cancel.setVisibility(View.GONE);

		if (iWifiService != null) {
			// The state is set to NormalWifiState before startConnection; later states are picked
			// up by message 0 polling.
			iWifiService
					.setWifiStatus(new NormalWifiState(
							iWifiService.getWIFIService()));
			info += "正在打开WIFI...";
			discoveryPagePublic.infoTextView.setText(info);
			iWifiService.startConnection();
		}
	}
	
	/**
	 * 下线中的按钮功能实现
	 */
	public void CmccLogout() {
		// The dialog remains open until the StopHeartBeatSyncSuccessState branch or message 4
		// dismisses it; isLogOut is not changed here.
		showDialogLogout("下线请求", "正在为您下线中...");// 请求下线中
		iWifiService.stopConnection();
	}
	
	
	public void showDialogLogout(String setTitle, String setMessage) {
		// Each call replaces the dialog stored in showdialognonav, and only that stored dialog is
		// dismissed later.
		showdialognonav = new AlertDialog.Builder(
				discoveryPageFragment.getActivity())
				.setTitle(setTitle)
				.setMessage(setMessage)
				.create();
		showdialognonav.show();
	}
	
	/**
	 * 检测当前是否已连接CMCC-EDU并可以上网
	 */
	public void checkNetConn() {
		if (wifiManager == null) {
			wifiManager = (WifiManager) discoveryPageFragment.getActivity().getSystemService(
					Context.WIFI_SERVICE);
		}
		WifiInfo wifiInfo = null;
		wifiInfo = wifiManager.getConnectionInfo();

		// The device counts as being on the campus network when the SSID contains CMCC-EDU in any
		// letter case and a BSSID is present.
		if (wifiInfo.getSSID().toUpperCase().contains("CMCC-EDU")
				&& wifiInfo.getBSSID() != null) {
			// The reachability probe runs on a new thread, and its result reaches the UI only
			// through handler messages.
			new Thread() {
				public void run() {
					// Resets the shared timeout counter before each probe.
					Contants.timeoutcount = 0;
					boolean isHad = WIFITool.isHadNet(Contants.validurl,
							Contants.timeoutcountcount);
					// Reachable while a heartbeat state is active means already logged in, so the
					// offline layout is shown. Reachable in any other state means connected
					// without this login, so IsHadConnState is set. If the probe fails, nothing is
					// sent.
					if (isHad
							&& (state instanceof HeartBeatSuccessState
									|| state instanceof HeartBeatState || state instanceof HeartBeatFaileState)) {
						onLineChecker.sendEmptyMessage(2);

					} else if (isHad) {
						onLineChecker.sendEmptyMessage(1);
						if (iWifiService != null) {
							iWifiService
									.setWifiStatus(new IsHadConnState(
											wifiService));
						}
					}
				}
			}.start();
		} else if (!(state instanceof HeartBeatSuccessState
				|| state instanceof HeartBeatState || state instanceof HeartBeatFaileState)
				&& iWifiService != null) {
			iWifiService.setWifiStatus(new WifiMannerDefaultShow(wifiService));
		}
	}
	
	/**
	 * 设置service的ServiceConnection
	 */
	public ServiceConnection serviceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The cast requires the bound service to return its IWifiService binder.
			iWifiService = (WIFIServiceEDUForAnH.IWifiService) service;
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			iWifiService = null;
		}
	};
	
	/**
	 * 监测wifi连接的handler
	 */
	@SuppressLint("HandlerLeak")
	public class OnLineChecker extends Handler {
		/**
		 * True only on the poll where the state class differs from the previous poll, so each
		 * progress line is appended once per transition; for example, InitState seen on two polls
		 * in a row adds its line once.
		 */
		boolean infoUpdate=false;
		/**
		 * Starting as WifiMannerDefaultShow means an initial default state does not count as a
		 * change.
		 */
		Class previousState=WifiMannerDefaultShow.class;
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// The first poll after binding only caches wifiService; state handling begins on
				// the next poll.
				if (wifiService == null) {
					if (iWifiService != null) {
						wifiService = iWifiService.getWIFIService();
					}
				} else {
					state = iWifiService.getWifiStatus();
					if (state != null) {
						infoUpdate=(!(previousState==state.getClass()));
						previousState=state.getClass();
					} else {
						// A null state is replaced by the default state; previousState is not
						// updated on this path, so infoUpdate keeps its last value.
						iWifiService
								.setWifiStatus(new WifiMannerDefaultShow(
										wifiService));
						state = iWifiService.getWifiStatus();
					}
					// Failure branches leave numberShowCancel running so that cancel eventually
					// appears, while progress branches reset it.
					if (state instanceof NormalWifiState) {// 开启eduwifi
						numberShowCancel = 0;

					} else if (state instanceof NormalWifiFailedState) {// 开启eduwifi失败

					} else if (state instanceof ConWifiState) {// 连接eduwifi
						numberShowCancel = 0;

					} else if (state instanceof ConWifiFaileState) {// 连接edu失败

					} else if (state instanceof CMCCState) {// 正在连接EDU
						if(infoUpdate){
							info+="\n\n正在连接EDU...";
							discoveryPagePublic.infoTextView.setText(info);
						}
						numberShowCancel = 0;
					} else if (state instanceof CMCCFaileState) {// 与验证cmcc失败

					} else if (state instanceof InitState) {// 最开始的初始状态
						if(infoUpdate){
							info+="\n\n正在执行登录，将使用少量数据流量...";
							discoveryPagePublic.infoTextView.setText(info);
						}
						numberShowCancel = 0;
						
					} else if (state instanceof InitStateFaile) {

					} else if (state instanceof MobileDataState) {// 已开启移动流量

						numberShowCancel = 0;
					} else if (state instanceof MobileExceptionState) {// 打开移动

					} else if (state instanceof NormalWifiState2) {
						// 正在重新打开wifi连接
						if(infoUpdate){
							info+="\n\n正在重新打开Wfii...";
							discoveryPagePublic.infoTextView.setText(info);
						}
						numberShowCancel = 0;

					} else if (state instanceof NormalWifiFailedState2) {

					} else if (state instanceof ConWifiState2) {
						numberShowCancel = 0;

					} else if (state instanceof ConWifiFaileState2) {

					} else if (state instanceof ConWifiSuccessState2) {
						numberShowCancel = 0;

					} else if (state instanceof StopHeartBeatSyncState) {
						discoveryPagePublic.cmcc_edu_offlinelayoutShow();
						numberShowCancel = 0;

					} else if (state instanceof StopHeartBeatSyncSuccessState) {
						// 心跳同步退出成功界面
						if (showdialognonav != null) {
							showdialognonav.dismiss();
						}
						iWifiService
								.setWifiStatus(new WifiMannerDefaultShow(
										wifiService));
					} else if (state instanceof HeartBeatState) {// 心跳包同步进行中的界面(不显示cancel)

						// Asks the main activity to reload its home page once per login when the
						// heartbeat starts.
						if (reloadHome) {
							reloadHome = false;
							try {
								discoveryPageFragment.mainActivity.setReloadHomeUrl(true);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						discoveryPagePublic.cmcc_edu_offlinelayoutShow();
						if (discoveryPagePublic.infoDialog!= null
								&& discoveryPagePublic.infoDialog.isShowing()) {
							discoveryPagePublic.infoDialog.dismiss();

						}
					} else if (state instanceof MobileSuccessState) {
						// 验证完成
						if(infoUpdate){
							info+="\n\n验证完成...";
							discoveryPagePublic.infoTextView.setText(info);
						}
						numberShowCancel = 0;

					} else if (state instanceof HeartBeatSuccessState) {
						// 验证成功
						if(infoUpdate){
							info+="\n\n验证成功...";
							discoveryPagePublic.infoTextView.setText(info);
							if(discoveryPageFragment.application.getWifiInfo()!=null){
								// Integer division by 60, so a log_time of 150 shows 2 minutes.
								discoveryPagePublic.log_time.setText("您还有"+discoveryPageFragment.application.getWifiInfo().getLog_time() / 60+"分钟免费时长");
							}						
						}
						// Clearing this flag stops the polling loop after this message.
						Contants.eduOnlineCheckRunning = false;
						discoveryPagePublic.cmcc_edu_offlinelayoutShow();
						if (discoveryPagePublic.infoDialog!= null
								&& discoveryPagePublic.infoDialog.isShowing()) {
							
							discoveryPagePublic.infoDialog.dismiss();

						}

					}else if (state instanceof OfflineState) {
						// 时长已用完
						if(infoUpdate){
							// Shown only on transition; resetting to the default state lets the
							// next poll, if one comes, show the default layout, which also ends
							// polling.
							discoveryPagePublic.showDialog("剩余时长", "你的时长已经用完,亲！！！做任务可以获得时长哦", "OfflineState");
							iWifiService.setWifiStatus(new WifiMannerDefaultShow(
									wifiService));
						}
						numberShowCancel = 0;

					}else if (state instanceof IsHadConnState) {
						// 主动显示的已经有网络提示
						if (discoveryPagePublic.infoDialog!= null
								&& discoveryPagePublic.infoDialog.isShowing()) {
							discoveryPagePublic.infoDialog.dismiss();
						}
						Contants.eduOnlineCheckRunning = false;
						discoveryPagePublic.cancel.setVisibility(View.VISIBLE);
						discoveryPagePublic.cmcc_edu_isconnlayoutShow();
					} else if (state instanceof WifiMannerDefaultShow) {
						// 默认的显示提示
						discoveryPagePublic.cancel.setVisibility(View.VISIBLE);
						Contants.eduOnlineCheckRunning = false;
						discoveryPagePublic.cmcc_edu_onlinelayotShow();
						if (discoveryPagePublic.infoDialog!= null
								&& discoveryPagePublic.infoDialog.isShowing()) {
							discoveryPagePublic.infoDialog.dismiss();
						}
					} else if (state instanceof TrafficMannerProblem) {
						discoveryPagePublic.cancel.setVisibility(View.VISIBLE);
						// Wi-Fi is turned back on and the state is reset before the explanatory
						// dialog opens.
						if (!wifiManager.isWifiEnabled()) {
							wifiManager.setWifiEnabled(true);
						}
						iWifiService.setWifiStatus(new WifiMannerDefaultShow(
								wifiService));
						discoveryPagePublic.cmcc_edu_onlinelayotShow();
						discoveryPagePublic.infoDialog.dismiss();
						discoveryPagePublic.showDialogCancel("网络异常", "连接过程中需消耗少量流量查询wifi热点信息，为避免连接失败，请确认您已经打开数据流量开关及权限！","关闭");
					} else if (state instanceof WifiMannerProblem) {
						discoveryPagePublic.cancel.setVisibility(View.VISIBLE);
						if (!wifiManager.isWifiEnabled()) {
							wifiManager.setWifiEnabled(true);
						}
						iWifiService.setWifiStatus(new WifiMannerDefaultShow(
								wifiService));
						discoveryPagePublic.cmcc_edu_onlinelayotShow();
						discoveryPagePublic.infoDialog.dismiss();
						discoveryPagePublic.showDialogCancelWifiProblem("网络异常", "当前WIFI网络状态异常，可尝试重新连接","确定");
					} 
				}
				break;

			case 1:
				// wifi已连接网络,可以上网
				discoveryPagePublic.cmcc_edu_isconnlayoutShow();
				break;
			case 2:
				discoveryPagePublic.cmcc_edu_offlinelayoutShow();
				break;

			case 3:
				discoveryPagePublic.cancel.setVisibility(View.VISIBLE);
				break;
			case 4:
				// 下线计时结束,恢复默认界面
				if (showdialognonav != null) {
					showdialognonav.dismiss();
				}
				discoveryPagePublic.cmcc_edu_onlinelayotShow();
				// Falls through into default, which only breaks.
				iWifiService.setWifiStatus(new WifiMannerDefaultShow(wifiService));
			default:
				break;
			}

			// Polling is self-sustaining: each message 0 queues the next one 1 s later, but only
			// while Contants.eduOnlineCheckRunning is true. The HeartBeatSuccessState,
			// IsHadConnState and WifiMannerDefaultShow branches clear that flag, which ends the
			// loop.
			if (Contants.eduOnlineCheckRunning && msg.what == 0) {// 如果点击等通知才发送handler
				onLineChecker.sendEmptyMessageDelayed(0, 1000); // 每隔1s重新检查一次状态
			}
		};
	}
}
