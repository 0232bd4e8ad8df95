/*
 * Drives a connection to an open Wi-Fi network whose SSID contains "CMCC-EDU" through a chain of
 * states held in a WifiMachine, and statusHandler advances it one step for each message it
 * handles. Each step method sets the next success or failure state and usually queues another poll
 * with statusLooping; the handler then picks the next action from the state's type. The path runs
 * as follows: join the network, confirm the link, run CMCC auth, disable Wi-Fi and request account
 * data, join and confirm again, then send heartbeats until the session goes offline or is stopped.
 * Bound clients drive it through WifiBinder. The handler, the request callbacks and the background
 * threads all share the retry counters and the session fields.
 */
package com.veltetix.llhb.market.activity.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.veltetix.llhb.JBLApplication;
import com.game.jinjuzigame.util.ErrorInfo;
import com.veltetix.llhb.tools.BusinessCallback;
import com.veltetix.llhb.tools.BusinessTool;
import com.veltetix.llhb.tools.Contants;
import com.veltetix.llhb.tools.WIFITool;
import com.veltetix.llhb.wifi.CMCCFaileState;
import com.veltetix.llhb.wifi.CMCCState;
import com.veltetix.llhb.wifi.CMCCSuccesstate;
import com.veltetix.llhb.wifi.ConWifiFaileState;
import com.veltetix.llhb.wifi.ConWifiFaileState2;
import com.veltetix.llhb.wifi.ConWifiState;
import com.veltetix.llhb.wifi.ConWifiState2;
import com.veltetix.llhb.wifi.ConWifiSuccessState;
import com.veltetix.llhb.wifi.ConWifiSuccessState2;
import com.veltetix.llhb.wifi.HeartBeatFaileState;
import com.veltetix.llhb.wifi.HeartBeatState;
import com.veltetix.llhb.wifi.HeartBeatSuccessState;
import com.veltetix.llhb.wifi.IState;
import com.veltetix.llhb.wifi.InitStateFaile;
import com.veltetix.llhb.wifi.InitStateSuccess;
import com.veltetix.llhb.wifi.IsHadConnState;
import com.veltetix.llhb.wifi.MobileDataState;
import com.veltetix.llhb.wifi.MobileExceptionState;
import com.veltetix.llhb.wifi.MobileSuccessState;
import com.veltetix.llhb.wifi.NormalWifiFailedState;
import com.veltetix.llhb.wifi.NormalWifiFailedState2;
import com.veltetix.llhb.wifi.NormalWifiState;
import com.veltetix.llhb.wifi.NormalWifiState2;
import com.veltetix.llhb.wifi.NormalWifiSuccessState;
import com.veltetix.llhb.wifi.NormalWifiSuccessState2;
import com.veltetix.llhb.wifi.OfflineState;
import com.veltetix.llhb.wifi.StopHeartBeatSyncFaileState;
import com.veltetix.llhb.wifi.StopHeartBeatSyncState;
import com.veltetix.llhb.wifi.StopHeartBeatSyncSuccessState;
import com.veltetix.llhb.wifi.TrafficMannerProblem;
import com.veltetix.llhb.wifi.WifiMachine;
import com.veltetix.llhb.wifi.WifiMannerDefaultShow;
import com.veltetix.llhb.wifi.WifiMannerProblem;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WIFIServiceEDUForHuN extends WIFIService{
	JBLApplication application;
	/**
	 * Retry counter for the current failure state. Each attempt state resets it to 0, each failure
	 * pass raises it, and the handler compares it with a Contants limit to decide between retrying
	 * and giving up.
	 */
	public int countime;
	/**
	 * Holds "autologin" from the account reply, or 2 when that value is not 1. Heartbeat replies
	 * later overwrite it with "autologout". In MobileExceptionState, the value 2 selects
	 * WifiMannerProblem instead of TrafficMannerProblem.
	 */
	int autologin;
	WifiInfo info;
	private WifiManager wifiManager;
	private ConnectivityManager mConnectivityManager;
	private TelephonyManager mTelephonyManager;
	private List<String> passableHotsPot = null;
	private List<ScanResult> wifiList = null;
	String wifiId;
	NetworkInfo wifi;
	public WifiMachine stateMachine;
	/**
	 * Set to the gap between the last two accepted heartbeat replies and sent with the next
	 * heartbeat. It stays 0 until the first reply is accepted.
	 */
	private long countDownTime = 0;// 心跳包秒数
	/**
	 * Measured in epoch seconds, not milliseconds, because every writer divides currentTimeMillis
	 * by 1000.
	 */
	private long lastHeartBeatTime;// 最后一次心跳的时间
	/**
	 * Comes from the "times" field. A value of 60 or less after the account request, or 30 or less
	 * on a heartbeat, sends the machine to OfflineState.
	 */
	private long log_time = 0;// 剩余流量
	private String uid;// 用户的uid
	private String wifichid;
	private String wifi_id;
	private String cmcc_account;// 移动账户
	private String cmcc_passwd;// 移动的密码
	private long startHeartBeatTime;// 心跳信息开始时间
	private String logonsessid;
	/**
	 * 3600000 ms is one hour.
	 */
	private long maxTime = 3600000L;

	private long stime;
	/**
	 * onBind returns this binder. Every method acts on the enclosing service's single
	 * stateMachine, so all bound clients share one connection flow.
	 */
	public class WifiBinder extends Binder implements IWifiService {

		@Override
		public IState getWifiStatus() {
			return stateMachine.getState();
		}

		@Override
		public void startConnection() {
			countime=0;
			stateMachine.changeState(new NormalWifiState(WIFIServiceEDUForHuN.this));
			statusLooping(0);
		}

		@Override
		public void changeState(Class className) {
			try {
				stateMachine
						.changeState((IState) className.getDeclaredConstructor(WIFIServiceEDUForHuN.class).newInstance(
								WIFIServiceEDUForHuN.this));
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void stopConnection() {
			countime=0;
			// One second later the handler sees StopHeartBeatSyncState and sends the "stop" sync,
			// and it keeps resending until the stop succeeds.
			stateMachine.setState(new StopHeartBeatSyncState(getWIFIService()));
			statusLooping(1000);
		}

		@Override
		public long getOnlineTime() {
			// Always reports 0.
			return 0l;
		}

		public void setWifiStatus(IState status) {
			stateMachine.setState(status);
		}

		@Override
		public WIFIServiceEDUForHuN getWIFIService() {
			return WIFIServiceEDUForHuN.this;
		}
	}

	// 绑定服务
	public WifiBinder mWifiBinder = new WifiBinder();

	// 监听wifi状态
	@SuppressLint("HandlerLeak")
	Handler statusHandler = new Handler() {
		// Holds the state read at the start of each pass. Only message code 0 is handled, and
		// every poll from statusLooping uses that code.
		IState state;
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				state = stateMachine.getState();
				// 连接wifi
				if (state instanceof NormalWifiState) {
					countime=0;
					connectCMCCWifi("NormalWifiState");
				} else if (state instanceof NormalWifiFailedState) {// 连接wifi失败
					countime++;
					if (countime>=Contants.Wifiservicetimeout) {
						stateMachine.changeState(new WifiMannerDefaultShow(WIFIServiceEDUForHuN.this));
					} else {
						connectCMCCWifi("NormalWifiState");
					}
				}
				else if (state instanceof NormalWifiSuccessState) {
					stateMachine.changeState(new ConWifiState(WIFIServiceEDUForHuN.this));
					statusLooping(1000);
				} else if (state instanceof ConWifiState) {
					countime=0;
					getWifiInfo("ConWifiState");
				} else if (state instanceof ConWifiFaileState) {
					countime++;
					if (countime>=Contants.Wifiservicetimeout) {
						stateMachine.changeState(new WifiMannerProblem(WIFIServiceEDUForHuN.this));
					} else {
						getWifiInfo("ConWifiState");
					}
				} else if (state instanceof ConWifiSuccessState) {
					stateMachine.changeState(new CMCCState(WIFIServiceEDUForHuN.this));
					statusLooping(1000);
				}
				//CMCC	
				
				else if(state instanceof CMCCState){
					countime=0;
					sendCMCCAuth();
				}
				else if(state instanceof CMCCFaileState){
					countime++;
					if(countime>=Contants.Wifiservicetimeout1){
						stateMachine.changeState(new WifiMannerDefaultShow(WIFIServiceEDUForHuN.this));	
					}else{
						sendCMCCAuth();
					}
				}
				else if(state instanceof CMCCSuccesstate){
					// Wi-Fi is turned off only after the poll is queued, so the next pass finds
					// MobileDataState and requests the account with Wi-Fi disabled.
					stateMachine.changeState(new MobileDataState(WIFIServiceEDUForHuN.this));
					statusLooping(1000);
					wifiManager.setWifiEnabled(false);
				}
				// 请求数据
				else if (state instanceof MobileDataState) {// 开启移动网络
					// Both account retry counters are reset here before the first request:
					// countime for this handler and Contants.timegetlogin for requestAccount.
					countime=0;
					Contants.timegetlogin=0;
					autologin=0;
					requestAccount();
				} else if (state instanceof MobileExceptionState) {// 开启移动网络异常
					// The counter rises by 2 and is compared with > instead of >=. With a limit L,
					// the handler gives up on the failure pass that takes countime above L, which
					// is after floor(L/2)+1 failures. requestAccount also enforces its own limit
					// through timegetlogin.
					countime += 2;
					if (countime>Contants.Wifiservicetimeout1) {
						if (autologin==2) {
							stateMachine.changeState(new WifiMannerProblem(WIFIServiceEDUForHuN.this));
						} else {
							stateMachine.changeState(new TrafficMannerProblem(WIFIServiceEDUForHuN.this));
						}
					} else {
						requestAccount();
					}
				} else if (state instanceof MobileSuccessState) {// 开启移动网络完成
					// Account data has arrived, so a second join-and-confirm round starts. It
					// reuses the same step methods with the "2" state names.
					stateMachine.changeState(new NormalWifiState2(WIFIServiceEDUForHuN.this));
					statusLooping(1000);
				}
				// 连接wifi
				else if (state instanceof NormalWifiState2) {// 连接wifi
					countime=0;
					connectCMCCWifi("NormalWifiState2");
				} else if (state instanceof NormalWifiFailedState2) {// 连接wifi失败
					countime++;
					if (countime>=Contants.Wifiservicetimeout) {
						stateMachine.changeState(new WifiMannerDefaultShow(WIFIServiceEDUForHuN.this));
					} else {
						connectCMCCWifi("NormalWifiState2");
					}
				} else if (state instanceof NormalWifiSuccessState2) {// 连接wifi完成
					stateMachine.changeState(new ConWifiState2(WIFIServiceEDUForHuN.this));
					statusLooping(1000);
				} else if (state instanceof ConWifiState2) {// 获得数据
					countime=0;
					getWifiInfo("ConWifiState2");
				} else if (state instanceof ConWifiFaileState2) {// 获得数据失败
					countime++;
					if (countime>=Contants.Wifiservicetimeout) {
						stateMachine.changeState(new WifiMannerProblem(WIFIServiceEDUForHuN.this));
					} else {
						getWifiInfo("ConWifiState2");
					}
				} else if (state instanceof ConWifiSuccessState2) {// 获得数据成功
					stateMachine.changeState(new HeartBeatState(WIFIServiceEDUForHuN.this));
					statusLooping(1000);
				} else if (state instanceof HeartBeatState) {// 开始心跳
					heartbeatHeartBeatSync("heartbeat");
					// The reply check measures its 110-second gap from this stamp, and it also
					// feeds countDownTime.
					lastHeartBeatTime = System.currentTimeMillis() / 1000;
					statusLooping(Contants.Wifiservicehearttimeerror);
				} else if (state instanceof HeartBeatFaileState) {// 开始心跳失败
					// The heartbeat callbacks queue no polls of their own. This poll, queued
					// whatever the SSID, is what keeps the heartbeat loop running, and a retry is
					// sent only while the device is still on a CMCC-EDU network.
					String nowssid = wifiManager.getConnectionInfo()
							.getSSID();
					if (nowssid.toUpperCase().contains("CMCC-EDU")) {
						heartbeatHeartBeatSync("heartbeat");
					}
					statusLooping(Contants.Wifiservicehearttimeerror);
				} else if (state instanceof HeartBeatSuccessState) {// 开始心跳完成
					String nowssid = wifiManager.getConnectionInfo()
							.getSSID();
					if (nowssid.toUpperCase().contains("CMCC-EDU")) {
						heartbeatHeartBeatSync("heartbeat");
					}
					// After a successful heartbeat, the next one waits the normal interval rather
					// than the error interval.
					statusLooping(Contants.Wifiservicehearttime);
				} else if (state instanceof StopHeartBeatSyncState) {// 停止同步
					stopHeartBeatSync("stop");
				} else if (state instanceof StopHeartBeatSyncFaileState) {// 停止同步失败
					stopHeartBeatSync("stop");
				} else if (state instanceof StopHeartBeatSyncSuccessState) {// 停止同步完成

				} else if (state instanceof OfflineState) {// 掉线
					// Going offline runs the same stop sequence as a client calling
					// stopConnection.
					mWifiBinder.stopConnection();
				}
				break;
			}
		}
	};
	
	// 是否已经通网线程
		public void getInitState() {
			// Wi-Fi is disabled first, so that an outside connection is detected without the CMCC
			// Wi-Fi. The branches below then choose between probing, immediate success, failure
			// and a plain re-poll.
			if (wifiManager.isWifiEnabled()) {
				wifiManager.setWifiEnabled(false);
			}
			NetworkInfo	mMobNetInfo = mConnectivityManager
						.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				
			if (!wifiManager.isWifiEnabled()&&!mMobNetInfo.isConnected()) {
				Contants.timeoutcount=0;
				// run and ishaveconn call each other until a probe succeeds or
				// Contants.timeoutcount, reset to 0 just above, reaches timeoutcountcount2. On
				// giving up, the thread reports a traffic problem and turns Wi-Fi back on.
				new Thread(){
					// Becomes true once a probe succeeds, which closes the probing branch of run.
					boolean haok=false;
					@Override
					public void run() {							
						
						// This body runs again after each failed probe. While the timeout count is
						// under the limit it probes connectivity; otherwise it reports a traffic
						// problem and turns Wi-Fi back on.
						if (Contants.timeoutcount<Contants.timeoutcountcount2&&!haok) {
							ishaveconn();
						} else {
							stateMachine.changeState(new TrafficMannerProblem(WIFIServiceEDUForHuN.this));
							if (!wifiManager.isWifiEnabled()) {
								wifiManager.setWifiEnabled(true);
							}
							
						}
						
					}
					
					private void ishaveconn() {
						// A failed probe goes back to run(), which checks the timeout count again. It
						// moves to InitStateSuccess only when the probe of validurl succeeds.
						if (WIFITool.isHadNet(Contants.validurl,Contants.timeoutcountcount2)) {
							haok=true;
							stateMachine.changeState(new  InitStateSuccess(WIFIServiceEDUForHuN.this));
							statusLooping(1000);
						}else{
							run();
						} 
					}
				}.start();				
			} else if(mMobNetInfo.isConnected()){ 
					// Mobile data is already connected, so initialisation succeeds without
					// probing.
					stateMachine.changeState(new  InitStateSuccess(WIFIServiceEDUForHuN.this));
					statusLooping(1000);
			} else if (!wifiManager.isWifiEnabled()) {
				stateMachine.changeState(new InitStateFaile(WIFIServiceEDUForHuN.this));
				statusLooping(2000);
			} else {
				statusLooping(1000);
			}
		}

	// 获取wifi当前链接状态
	public boolean getWifiInfo(String stateName) {
		try {			
				 // Creates the manager and the machine if they are missing, because this method
				 // can run before onCreate has set them.
				 if (wifiManager == null) {
						wifiManager = (WifiManager) getSystemService(Service.WIFI_SERVICE);
					}
					if (stateMachine == null) {
						stateMachine = new WifiMachine();
					}
					info = wifiManager.getConnectionInfo();
					wifiId = info != null ? info.getSSID() : null;
					wifi = mConnectivityManager
							.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				 if (!wifiManager.isWifiEnabled()) {
					wifiManager.setWifiEnabled(true);
				 }
				 if (wifiId.toUpperCase()!=null&&wifiId.toUpperCase().contains("CMCC-EDU")
					&&wifiManager.pingSupplicant()&&wifi.isAvailable()
					&&wifi.isConnected()) {
						if (stateName.equals("ConWifiState")) {
							stateMachine.changeState(new ConWifiSuccessState(this));
							statusLooping(1000);
						} else if (stateName.equals("ConWifiState2")) {
							stateMachine.changeState(new ConWifiSuccessState2(this));
							statusLooping(3000);
						}
					return true;
				} else {
					if (stateName.equals("ConWifiState")) {
						stateMachine.changeState(new ConWifiFaileState(this));
					} else if (stateName.equals("ConWifiState2")) {
						stateMachine.changeState(new ConWifiFaileState2(this));
					}
					statusLooping(1000);
				}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	// 调用onCreate方法创建服务
	public void onCreate() {
		// The system services are fetched before super.onCreate, so the fields are ready for
		// anything the parent class does during creation.
		this.application = ((JBLApplication) getApplication());
		if (wifiManager == null) {
			wifiManager = (WifiManager) getSystemService(Service.WIFI_SERVICE);
		}
		mConnectivityManager = (ConnectivityManager) getSystemService(Service.CONNECTIVITY_SERVICE);
		mTelephonyManager = (TelephonyManager) getSystemService(Service.TELEPHONY_SERVICE);
		if (stateMachine == null) {
			stateMachine = new WifiMachine();
		}
		super.onCreate();
	}

	
	
	// 接收连接复写onStartCommand()方法
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);

	}

	// 绑定服务
	public IBinder onBind(Intent intent) {
		return mWifiBinder;// 传回mWifiBinder对象
	}

	// 取消绑定，解绑服务
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	// 销毁服务
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/** 打开移动数据流量 */
	public void startMobileData() {
		// 打开移动网络
		try {
			// Calls the hidden setMobileDataEnabled(true) through reflection. If the method is
			// missing or the call is refused, the catch shows a toast asking the user to turn on
			// mobile data in system settings, moves to WifiMannerDefaultShow and re-enables Wi-Fi.
			Method mMethod = ConnectivityManager.class.getDeclaredMethod(
					"setMobileDataEnabled", boolean.class);
			mMethod.invoke(mConnectivityManager, true);

		} catch (Exception e) {
			Toast.makeText(this, "请到系统设置中打开流量开关", Toast.LENGTH_SHORT).show();
			stateMachine.changeState(new WifiMannerDefaultShow(WIFIServiceEDUForHuN.this));	
			wifiManager.setWifiEnabled(true);
		}
	}

	/** 获取手机能连上的CMCC-EDU的热点列表.没有符合要求的热点则返回null */
	public List<String> startCMCCWifi() {
		// Uses the last scan results without starting a new scan. A name matches
		// case-insensitively and is inserted at index 0, so the list is in reverse scan order and
		// keeps duplicates. For example, scan [CMCC-EDU, home, cmcc-edu-2] gives [cmcc-edu-2,
		// CMCC-EDU]. The method returns null when the scan is empty or nothing matches.
		wifiList = wifiManager.getScanResults();
		if (wifiList == null || wifiList.size() == 0) {
			return null;
		}
		passableHotsPot = new ArrayList<String>();
		for (ScanResult sr : wifiList) {
			if (sr.SSID.toUpperCase().contains("CMCC-EDU")) {
				passableHotsPot.add(0, sr.SSID);
			}
		}
		return (passableHotsPot.size() < 1 ? null : passableHotsPot);
	}

	/** 能过初始化后自动链接一个CMCC的wifi */
	public void connectCMCCWifi(String stateName) {
		if (!wifiManager.isWifiEnabled()) {
			wifiManager.setWifiEnabled(true);
		}
		
		// A new configuration is added on every attempt. addNetwork returns -1 on failure,
		// enableNetwork then returns false, and the failure state is chosen. Passing true disables
		// other saved networks so the device joins this one.
		int wcgID = wifiManager
				.addNetwork(setWifiParams());
		boolean flag = wifiManager.enableNetwork(wcgID, true);
		if (flag) {
			if (stateName.equals("NormalWifiState")) {
				stateMachine.changeState(new NormalWifiSuccessState(this));	
			} else if (stateName.equals("NormalWifiState2")) {
				stateMachine.changeState(new NormalWifiSuccessState2(this));
			}
			statusLooping(1000);
		} else {
			if (stateName.equals("NormalWifiState")) {
				stateMachine.changeState(new NormalWifiFailedState(this));
			} else if (stateName.equals("NormalWifiState2")) {
				stateMachine.changeState(new NormalWifiFailedState2(this));
			}
			statusLooping(5000);
		}
	}

	public WifiConfiguration setWifiParams() {
		WifiConfiguration config = new WifiConfiguration();
		config.allowedAuthAlgorithms.clear();
		config.allowedGroupCiphers.clear();
		config.allowedKeyManagement.clear();
		config.allowedPairwiseCiphers.clear();
		config.allowedProtocols.clear();
		// WifiConfiguration expects a plain-text SSID wrapped in double quotes.
		config.SSID = ("\"" + "CMCC-EDU" + "\"");
		// KeyMgmt.NONE makes this an open network with no key.
		config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		return config;
	}

	/** 启动handler 轮询wifi状态 */
	public void statusLooping(int delay) {
        // Each call queues its own message and none are removed, so every queued message later
        // produces its own handler pass.
        statusHandler.sendEmptyMessageDelayed(0, delay);
	}

	// 打开wifi链接
	public void startWifiConnection() {
			wifiManager.setWifiEnabled(true);
	}
	
	// 请求数据
	public void requestAccount() {
			// Contants.timegetlogin counts requests since MobileDataState reset it. Once it passes
			// timegetlogincount, the machine moves to TrafficMannerProblem and no request is sent.
			Contants.timegetlogin++;
			if (Contants.timegetlogin > Contants.timegetlogincount) {
				stateMachine.changeState(new TrafficMannerProblem(WIFIServiceEDUForHuN.this));		
			} else {
				BusinessTool.getInstance().getWifiAccount(
						new BusinessCallback() {

							@Override
							public void fail(ErrorInfo e) {
								stateMachine.changeState(new MobileExceptionState(WIFIServiceEDUForHuN.this));
								statusLooping(2000);
							}

							@Override
							public void error(ErrorInfo e) {
								stateMachine.changeState(new MobileExceptionState(WIFIServiceEDUForHuN.this));
								statusLooping(2000);
							}

							@Override
							public void complete(Bundle values) {
								try {
									// The payload is nested: the Bundle's "data" string holds a
									// JSON object whose own "data" object carries the fields. A
									// missing key or malformed JSON lands in the catch and is
									// treated like a failed request.
									JSONObject o = new JSONObject(values
											.getString("data"))
											.getJSONObject("data");
									autologin = o.getInt("autologin");
									if (autologin == 1) {
										wifi_id = o.getString("wifiid");
										uid = o.getString("uid");
										logonsessid=o.getString("logonsessid");
										stime= o.getLong("stime");
										log_time = o.getLong("times");
										wifichid = o.getString("wifichid");
										// The application-wide WifiInfo bean is created on first
										// use. It is then updated in place, so other readers of
										// the application see the new session values.
										if (application.getWifiInfo() == null) {
											com.veltetix.llhb.bean.WifiInfo wifiInfo = new com.veltetix.llhb.bean.WifiInfo();
											application.setWifiInfo(wifiInfo);
										}
										com.veltetix.llhb.bean.WifiInfo info = application.getWifiInfo();
										info.setWifi_id(wifi_id);
										info.setUid(uid);
										info.setMobile(o.getString("mobile"));
										info.setLog_time(log_time);
										info.setWifichid(wifichid);
										info.setLogonsessid(logonsessid);
										// For example, times=45 gives OfflineState with no poll
										// queued here, while times=300 gives MobileSuccessState
										// and a poll after 2 s.
										if (log_time <= 60) {
											stateMachine.changeState(new OfflineState(WIFIServiceEDUForHuN.this));
										} else {
											stateMachine.changeState(new MobileSuccessState(WIFIServiceEDUForHuN.this));
											statusLooping(2000);
										}
									} else {	
										// Recording 2 tells the MobileExceptionState handler to
										// end with WifiMannerProblem instead of
										// TrafficMannerProblem once retries run out.
										autologin = 2;
										stateMachine.changeState(new MobileExceptionState(WIFIServiceEDUForHuN.this));
										statusLooping(2000);
									}
								} catch (Exception e) {
									e.printStackTrace();
									stateMachine.changeState(new MobileExceptionState(WIFIServiceEDUForHuN.this));
									statusLooping(2000);
								}

							}
						}, BusinessTool.getUser().getPhoneNumber(),
						System.currentTimeMillis() / 1000, application
								.getWifiInfo());
			}				
		
	}

	// cmcc验证
	public void sendCMCCAuth() {
		// When login fails, a background thread probes validurl. If the network is reachable
		// anyway, it moves to IsHadConnState and queues no poll. If not, it sets CMCCFaileState
		// and polls at once, and the handler retries until countime reaches Wifiservicetimeout1.
		BusinessTool.getInstance().getLogin(new BusinessCallback() {

			@Override
			public void fail(ErrorInfo e) {
				
				new Thread(){
					@Override
					public void run() {							
					Contants.timeoutcount=0;
					if(WIFITool.isHadNet(Contants.validurl,Contants.timeoutcountcount)){
						stateMachine.changeState(new IsHadConnState(WIFIServiceEDUForHuN.this));
					}else{																
						stateMachine.changeState(new CMCCFaileState(WIFIServiceEDUForHuN.this));
						statusLooping(0);					
					}
					}			
			}.start();
			}

			@Override
			public void error(ErrorInfo e) {
				new Thread(){
					@Override
					public void run() {							
					Contants.timeoutcount=0;
					if(WIFITool.isHadNet(Contants.validurl,Contants.timeoutcountcount)){
						stateMachine.changeState(new IsHadConnState(WIFIServiceEDUForHuN.this));
					}else{						
						stateMachine.changeState(new CMCCFaileState(WIFIServiceEDUForHuN.this));
						statusLooping(0);
					}
					}			
				}.start();
			}

			@Override
			public void complete(Bundle values) {
				stateMachine.changeState(new CMCCSuccesstate(WIFIServiceEDUForHuN.this));
				statusLooping(1000);
			}
		}, this);
	}
	
	
	/** 心跳信息 */
	public void heartbeatHeartBeatSync(String type) {
		// The request sends the current epoch seconds and the previous gap in countDownTime. fail
		// and error only set HeartBeatFaileState, and the next pass relies on the poll queued by
		// the handler.
		BusinessTool.getInstance().sendHeartBeatSync(new BusinessCallback() {
			@Override
			public void fail(ErrorInfo e) {	
				stateMachine.changeState(new HeartBeatFaileState(WIFIServiceEDUForHuN.this));
			}
			@Override
			public void error(ErrorInfo e) {		
				stateMachine.changeState(new HeartBeatFaileState(WIFIServiceEDUForHuN.this));
			}

			@Override
			public void complete(Bundle values) {			
				long currentTime = System.currentTimeMillis() / 1000;
				// A reply arriving more than 110 s after the last stamp counts as a dropped
				// session. For example, last=1000 and now=1115 gives 115 > 110, so OfflineState.
				if (currentTime - lastHeartBeatTime > 110) {
					stateMachine.changeState(new OfflineState(WIFIServiceEDUForHuN.this));
					statusLooping(1000);
				} else {
					try {
						JSONObject o = new JSONObject(values
								.getString("data")).getJSONObject("data");
						// The value is discarded, but getString throws when "type" is absent,
						// which sends the reply to HeartBeatFaileState.
						o.getString("type");
						autologin = o.getInt("autologout");

						// The gap is recorded before the stamp moves on. For example, stamps 1000
						// then 1060 give countDownTime=60.
						countDownTime = currentTime - lastHeartBeatTime;
						lastHeartBeatTime = currentTime;
						log_time = o.getLong("times");
						if (application.getWifiInfo() == null) {
							com.veltetix.llhb.bean.WifiInfo wifiInfo = new com.veltetix.llhb.bean.WifiInfo();
							application.setWifiInfo(wifiInfo);
						}
						Contants.heartbacklongtime=log_time;
						com.veltetix.llhb.bean.WifiInfo info = application.getWifiInfo();
						info.setLog_time(log_time);
						info.setLasttime(lastHeartBeatTime);
						// The session stays up only while more than 30 remain and autologout is
						// not 1. For example, times=31 with autologout=0 keeps heartbeating, while
						// times=30 goes offline.
						if (log_time > 30 && autologin != 1) {
							stateMachine.changeState(new HeartBeatSuccessState(WIFIServiceEDUForHuN.this));
						} else {
							stateMachine.changeState(new OfflineState(WIFIServiceEDUForHuN.this));
							statusLooping(1000);
						}
					} catch (JSONException e) {							
						stateMachine.changeState(new HeartBeatFaileState(WIFIServiceEDUForHuN.this));
					} 
				}
			}
		}, type, wifi_id, uid, BusinessTool.getUser().getPhoneNumber(),
				System.currentTimeMillis() / 1000, countDownTime,
				application.getWifiInfo());
	}

	// 停止心跳同步
	public void stopHeartBeatSync(String type) {
		// Uses the same endpoint as the heartbeat with type "stop". The elapsed seconds are
		// computed inline instead of taken from countDownTime. Each outcome polls after 1 s, and
		// the handler resends the stop after a failure.
		BusinessTool.getInstance().sendHeartBeatSync(new BusinessCallback() {

			@Override
			public void fail(ErrorInfo e) {
				stateMachine.changeState(new StopHeartBeatSyncFaileState(WIFIServiceEDUForHuN.this));
				statusLooping(1000);
			}

			@Override
			public void error(ErrorInfo e) {
				stateMachine.changeState(new StopHeartBeatSyncFaileState(WIFIServiceEDUForHuN.this));
				statusLooping(1000);
			}

			@Override
			public void complete(Bundle values) {
				stateMachine.changeState(new StopHeartBeatSyncSuccessState(WIFIServiceEDUForHuN.this));
				statusLooping(1000);
			}
		}, type, wifi_id, uid, BusinessTool.getUser().getPhoneNumber(),
				System.currentTimeMillis() / 1000,
				(System.currentTimeMillis() / 1000 - lastHeartBeatTime), application
						.getWifiInfo());
	}

	/**
	 * The contract that bound clients use. getWIFIService hands out the service object itself, so
	 * callers can reach its public step methods directly.
	 */
	public interface IWifiService {

		public IState getWifiStatus();

		public void startConnection();

		public void changeState(Class className);

		public void stopConnection();

		public long getOnlineTime();

		public void setWifiStatus(IState status);

		public WIFIServiceEDUForHuN getWIFIService();
	}
}
