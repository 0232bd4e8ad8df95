/*
 * Runs the CMCC-EDU Wi-Fi login panel of the discovery page by binding to WIFIServiceEDUForHuN,
 * asking its binder to start or stop the connection, and mirroring the service's current IState in
 * shared views held by DiscoveryPagePublic. OnLineChecker, a Handler, handles message codes 0 to 4
 * posted from the timer, the network probe thread and itself. Message 0 polls the service state
 * and re-posts itself each second while Contants.eduOnlineCheckRunning stays true. countTime runs
 * a daemon timer that reveals the cancel button when progress stalls and restores the default view
 * after a logout. iWifiService stays null until the bind completes, so early calls rely on its
 * null checks.
 */
package com.veltetix.llhb.market.fragment.DiscoveryPage;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Service;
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
import com.veltetix.llhb.wifi.TrafficMannerProblem;
import com.veltetix.llhb.wifi.WifiMannerDefaultShow;
import com.veltetix.llhb.wifi.WifiMannerProblem;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class DiscoveryPageForEDUOfHuN {
	public WifiManager wifiManager;
	public OnLineChecker onLineChecker;
	/**
	 * Seconds since progress was last seen: advancing states reset it to 0, so the cancel button
	 * appears only once progress stalls past Contants.discoveryPageFragmentStatusTime.
	 */
	int numberShowCancel;
	DiscoveryPageFragment discoveryPageFragment;
	DiscoveryPagePublic discoveryPagePublic;
	/**
	 * Seconds counted by the timer while isLogOut is true; reset by countTime.
	 */
	int logoutTime;
	Button cmcc_edu_offlinebutton;
	TimerTask task;
	Timer timer;
	/**
	 * Makes the home URL reload be requested once per login; CmccLogin sets it back to true.
	 */
	private boolean reloadHome = true;
	private List<ScanResult> wifiList;
	/**
	 * Service instance fetched by message 0 from the binder and handed to every new state object.
	 */
	public WIFIServiceEDUForHuN wifiService;
	/**
	 * Binder interface: null until onServiceConnected runs and again after a disconnect.
	 */
	public WIFIServiceEDUForHuN.IWifiService iWifiService;
	/**
	 * Last state read by message 0; checkNetConn also reads it from its probe thread.
	 */
	public IState state;
	public boolean isLogOut = false;
	public AlertDialog showdialognonav;
	/**
	 * Accumulated progress text: CmccLogin clears it, and each state that has infoUpdate set
	 * appends one paragraph.
	 */
	String info = "";

	public DiscoveryPageForEDUOfHuN(DiscoveryPageFragment discoveryPageFragment,
			View discoveryPageFragmentView,
			DiscoveryPagePublic discoveryPagePublic) {
		// Binding is asynchronous, so iWifiService is still null when the constructor returns.
		discoveryPageFragment.getActivity().bindService(
				new Intent(discoveryPageFragment.getActivity(),
						WIFIServiceEDUForHuN.class), serviceConnection,
				Service.BIND_AUTO_CREATE);
		this.discoveryPageFragment = discoveryPageFragment;
		onLineChecker = new OnLineChecker();
		this.discoveryPagePublic = discoveryPagePublic;
		if (wifiManager == null)
			wifiManager = (WifiManager) discoveryPageFragment.getActivity()
					.getSystemService(Context.WIFI_SERVICE);
		initCmcc_eduView(discoveryPageFragment, discoveryPageFragmentView);

	}

	private void initCmcc_eduView(DiscoveryPageFragment discoveryPageFragment,
			View discoveryPageFragmentView) {
		cmcc_edu_offlinebutton = (Button) discoveryPageFragmentView
				.findViewById(R.id.cmcc_edu_offlinebutton);
		// Clicks on the offline button go to the fragment, which acts as the listener.
		cmcc_edu_offlinebutton.setOnClickListener(discoveryPageFragment);

	}

	/*
	 * 计时：超时后显示取消按钮；下线超时后恢复默认界面
	 */
	public void countTime() {
		// Both counters restart and any running timer is cancelled, so only one task ticks; a
		// cancelled Timer cannot be reused, so a new one is made below.
		numberShowCancel = 0;
		logoutTime = 0;
		if (timer != null) {
			timer.cancel();
			timer.purge();
		}

		task = new TimerTask() {

			@Override
			public void run() {
				// The count rises while it is at most the limit N, so message 3 goes out on tick
				// N+2. For N = 30 the cancel button shows about 32 seconds after the last reset,
				// and cancelling the timer also ends the logout count.
				if (numberShowCancel <= Contants.discoveryPageFragmentStatusTime)
					numberShowCancel++;
				else {
					if (timer != null) {
						timer.cancel();
						timer.purge();
					}
					onLineChecker.sendEmptyMessage(3);
				}
				// The logout count runs only while isLogOut is set. Once it reaches
				// discoveryPageFragmentLogOutTime, message 4 restores the default view.
				if (isLogOut)
					if (logoutTime < Contants.discoveryPageFragmentLogOutTime)
						logoutTime++;
					else if (isLogOut) {
						if (timer != null) {
							timer.cancel();
							timer.purge();
						}
						onLineChecker.sendEmptyMessage(4);
					}

			}
		};
		// Daemon timer: the first tick comes after one second, then one tick per second, on the
		// timer's own thread, which is why it only posts messages.
		timer = new Timer(true);

		timer.schedule(task, 1000, 1000);

	}

	/*
	 * cmcc登录
	 */
	public void CmccLogin() {
		// Clears the text and re-arms reloadHome, then installs NormalWifiState before
		// startConnection so the first poll sees the starting state; if the service is not yet
		// bound, nothing is started.
		info = "";
		reloadHome = true;
		discoveryPagePublic.cancel.setVisibility(View.GONE);
		if (iWifiService != null) {
			iWifiService.setWifiStatus(new NormalWifiState(iWifiService.getWIFIService()));
			info += "正在打开WIFI...";
			discoveryPagePublic.infoTextView.setText(info);
			iWifiService.startConnection();
		}

	}

	/*
	 * cmcc退出
	 */
	public void CmccLogout() {
		// The dialog stays open until StopHeartBeatSyncSuccessState or message 4 dismisses it.
		showDialogLogout("下线请求", "正在为您下线中...");
		iWifiService.stopConnection();
	}

	public void showDialogLogout(String setTitle, String setMessage) {
		// Each call replaces the field, so only the newest dialog can be dismissed later.
		showdialognonav = new AlertDialog.Builder(
				discoveryPageFragment.getActivity()).setTitle(setTitle)
				.setMessage(setMessage).create();
		showdialognonav.show();
	}

	public ServiceConnection serviceConnection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Clearing the binder makes the guarded callers skip their service calls.
			iWifiService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			iWifiService = (WIFIServiceEDUForHuN.IWifiService) service;
		}
	};

	/*
	 * 检查是否已经连接指定网络
	 */
	public void checkNetConn() {
		if (wifiManager == null)
			wifiManager = (WifiManager) discoveryPageFragment.getActivity()
					.getSystemService(Context.WIFI_SERVICE);
		final WifiInfo connectionInfo = wifiManager.getConnectionInfo();
		// The SSID test is a case-insensitive substring match, and a non-null BSSID is also
		// required.
		if (connectionInfo.getSSID().toUpperCase().contains("CMCC-EDU")&& connectionInfo.getBSSID()!=null) {
			new Thread() {
				public void run() {
					// The reachability probe runs on a new thread, and its result reaches the
					// views only through messages 1 and 2.
					Contants.timeoutcount = 0;
					boolean hadNet = WIFITool.isHadNet(Contants.validurl,
							Contants.timeoutcountcount);
					// If reachable and already in a heart-beat state, message 2 shows the
					// logged-in layout; if reachable otherwise, message 1 shows the connected
					// layout and IsHadConnState is recorded.
					if (hadNet
							&& (state instanceof HeartBeatSuccessState
									|| state instanceof HeartBeatState || (state instanceof HeartBeatFaileState))) {
						onLineChecker.sendEmptyMessage(2);
					} else if (hadNet) {
						onLineChecker.sendEmptyMessage(1);
						if (iWifiService != null)
							iWifiService
									.setWifiStatus(new IsHadConnState(wifiService));
					}
				};
			}.start();

		} else if (state instanceof HeartBeatSuccessState
				|| state instanceof HeartBeatState
				|| state instanceof HeartBeatFaileState) {

		} else {
			// Off the EDU network and outside any heart-beat state, the panel falls back to the
			// default state.
			if (iWifiService != null)
				iWifiService.setWifiStatus(new WifiMannerDefaultShow(
						wifiService));
		}
	}

	/*
	 * 根据连接状态刷新界面
	 */
	@SuppressLint("HandlerLeak")
	public class OnLineChecker extends Handler {
		/**
		 * True only on the first poll after the state class changes, so each progress line is
		 * appended once and not once a second.
		 */
		boolean infoUpdate = false;
		/**
		 * Starts at WifiMannerDefaultShow, so a first poll that finds that state does not count as
		 * a change.
		 */
		Class previousState = WifiMannerDefaultShow.class;

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// 显示状态
				if (wifiService == null) {
					if (iWifiService != null)
						wifiService = iWifiService.getWIFIService();
					break;
				}
				state = iWifiService.getWifiStatus();
				if (state != null) {
					infoUpdate = previousState != state.getClass();
					previousState = state.getClass();
				} else {
					iWifiService
							.setWifiStatus(new WifiMannerDefaultShow(wifiService));
					state = iWifiService.getWifiStatus();
				}

				// States that show progress reset numberShowCancel, while the failure branches
				// leave it alone so the timer can reveal the cancel button.
				if (state instanceof NormalWifiState) {

					numberShowCancel = 0;
				} else if (state instanceof NormalWifiFailedState) {

				} else if (state instanceof ConWifiState) {
					numberShowCancel = 0;
				} else if (state instanceof ConWifiFaileState) {

				} else if (state instanceof CMCCState) {
					if (infoUpdate) {
						info += "\n\n正在连接EDU...";
						discoveryPagePublic.infoTextView.setText(info);
					}
					numberShowCancel = 0;
				} else if (state instanceof CMCCFaileState) {

				} else if (state instanceof InitState) {
					if (infoUpdate) {
						info += "\n\n正在执行登录，将使用少量数据流量...";
						discoveryPagePublic.infoTextView.setText(info);
					}
					numberShowCancel = 0;
				} else if (state instanceof InitStateFaile) {

				} else if (state instanceof MobileDataState) {
					numberShowCancel = 0;
				} else if (state instanceof MobileExceptionState) {

				} else if (state instanceof NormalWifiState2) {
					if (infoUpdate) {
						info += "\n\n正在重新打开Wfii...";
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
					// During logout the logged-in layout stays visible.
					discoveryPagePublic.cmcc_edu_offlinelayoutShow();
					numberShowCancel = 0;
				} else if (state instanceof StopHeartBeatSyncSuccessState) {
					// Logout has finished: the dialog closes, and the next poll sees the default
					// state and stops polling.
					if (showdialognonav != null)
						showdialognonav.dismiss();
					iWifiService
							.setWifiStatus(new WifiMannerDefaultShow(wifiService));
				} else if (state instanceof HeartBeatState) {
					// The home reload is asked for only on the first heart-beat after CmccLogin; a
					// failure there is only printed.
					if (reloadHome) {
						reloadHome = false;
						try {
							discoveryPageFragment.mainActivity
									.setReloadHomeUrl(true);
						} catch (Exception e) {
							e.printStackTrace();
						}

					}

					discoveryPagePublic.cmcc_edu_offlinelayoutShow();
					if (discoveryPagePublic.infoDialog != null
							&& discoveryPagePublic.infoDialog.isShowing())
						discoveryPagePublic.infoDialog.dismiss();
				} else if (state instanceof MobileSuccessState) {
					if (infoUpdate) {
						info += "\n\n验证完成...";
						discoveryPagePublic.infoTextView.setText(info);
					}
					numberShowCancel = 0;
				} else if (state instanceof HeartBeatSuccessState) {

					if (infoUpdate) {
						info += "\n\n验证成功...";
						discoveryPagePublic.infoTextView.setText(info);
						// getLog_time is in seconds, so for example 5400 shows as 90 minutes.
						if (discoveryPageFragment.application.getWifiInfo() != null)
							discoveryPagePublic.log_time.setText("您还有"
									+ discoveryPageFragment.application
											.getWifiInfo().getLog_time() / 60
									+ "分钟免费时长");
					}
					// Clearing the flag ends the polling loop after this message; IsHadConnState
					// and the default state do the same.
					Contants.eduOnlineCheckRunning = false;
					discoveryPagePublic.cmcc_edu_offlinelayoutShow();
					if (discoveryPagePublic.infoDialog != null
							&& discoveryPagePublic.infoDialog.isShowing())
						discoveryPagePublic.infoDialog.dismiss();
				} else if (state instanceof OfflineState) {
					if (infoUpdate) {
						// The dialog and the reset to the default state happen on the first poll
						// only; the next poll then sees the default state and stops.
						discoveryPagePublic.showDialog("剩余时长",
								"你的时长已经用完,亲！！！做任务可以获得时长哦", "OfflineState");

						iWifiService
								.setWifiStatus(new WifiMannerDefaultShow(wifiService));
					}
					numberShowCancel = 0;

				} else if (state instanceof IsHadConnState) {
					if (discoveryPagePublic.infoDialog != null
							&& discoveryPagePublic.infoDialog.isShowing())
						discoveryPagePublic.infoDialog.dismiss();
					Contants.eduOnlineCheckRunning = false;
					discoveryPagePublic.cancel.setVisibility(View.VISIBLE);
					discoveryPagePublic.cmcc_edu_isconnlayoutShow();

				} else if (state instanceof WifiMannerDefaultShow) {
					discoveryPagePublic.cancel.setVisibility(View.VISIBLE);
					Contants.eduOnlineCheckRunning = false;
					discoveryPagePublic.cmcc_edu_onlinelayotShow();
					if (discoveryPagePublic.infoDialog != null
							&& discoveryPagePublic.infoDialog.isShowing())
						discoveryPagePublic.infoDialog.dismiss();
				} else if (state instanceof TrafficMannerProblem) {
					discoveryPagePublic.cancel.setVisibility(View.VISIBLE);
					// Wi-Fi is turned back on if it is off, and the state is reset to the default
					// so the next poll ends the loop.
					if (!wifiManager.isWifiEnabled())
						wifiManager.setWifiEnabled(true);
					iWifiService
							.setWifiStatus(new WifiMannerDefaultShow(wifiService));
					discoveryPagePublic.cmcc_edu_onlinelayotShow();
					discoveryPagePublic.infoDialog.dismiss();
					discoveryPagePublic.showDialogCancel(
							"网络异常",
							"连接过程中需消耗少量流量查询wifi热点信息，为避免连接失败，请确认您已经打开数据流量开关及权限！",
							"关闭");
				} else if (state instanceof WifiMannerProblem) {
					discoveryPagePublic.cancel.setVisibility(View.VISIBLE);
					// Handled like the traffic case, but with a dialog about a Wi-Fi fault.
					if (!wifiManager.isWifiEnabled())
						wifiManager.setWifiEnabled(true);
					iWifiService
							.setWifiStatus(new WifiMannerDefaultShow(wifiService));
					discoveryPagePublic.cmcc_edu_onlinelayotShow();
					discoveryPagePublic.infoDialog.dismiss();
					discoveryPagePublic.showDialogCancelWifiProblem("网络异常",
							"当前WIFI网络状态异常，可尝试重新连接", "确定");
				}
				break;
			case 1:
				// Posted by the probe thread when the network is reachable outside a heart-beat.
				discoveryPagePublic.cmcc_edu_isconnlayoutShow();
				break;
			case 2:
				discoveryPagePublic.cmcc_edu_offlinelayoutShow();
				break;

			case 3:
				// Posted by the timer once the progress count passes its limit.
				discoveryPagePublic.cancel.setVisibility(View.VISIBLE);
				break;
			case 4:
				// Logout timeout: the default view is forced even if the service never reported
				// that the logout succeeded.
				if (showdialognonav != null)
					showdialognonav.dismiss();
				discoveryPagePublic.cmcc_edu_onlinelayotShow();
				iWifiService
						.setWifiStatus(new WifiMannerDefaultShow(wifiService));
				break;

			default:
				break;
			}
			// Only message 0 re-posts itself, once a second, and only while eduOnlineCheckRunning
			// stays true.
			if (Contants.eduOnlineCheckRunning) {
				if (msg.what == 0)
					onLineChecker.sendEmptyMessageDelayed(0, 1000);
			}

		}
	}

}
