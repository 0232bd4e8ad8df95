/*
 * Runs an Android bound service that gets the device onto a "CMCC-EDU" hotspot and keeps the
 * session alive with periodic heartbeats to a server. Each step is a state object held in
 * stateMachine. A method sets the next state and calls statusLooping, which posts message 0 to
 * statusHandler, and the handler then picks the next action from the current state's class. The
 * flow joins the open network, checks the link, sends the access-point login, checks connectivity
 * over mobile data, rejoins the hotspot, fetches an account, heartbeats, and finally sends a stop
 * message. Clients drive it through WifiBinder, and the retry counter countime and several static
 * Contants counters are shared by the handler, server callbacks and worker threads.
 */
package com.veltetix.llhb.market.activity.service;

import android.annotation.SuppressLint;
import android.content.Context;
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
import com.veltetix.llhb.wifi.GetWifiFaileState;
import com.veltetix.llhb.wifi.GetWifiState;
import com.veltetix.llhb.wifi.GetWifiSuccessState;
import com.veltetix.llhb.wifi.HeartBeatFaileState;
import com.veltetix.llhb.wifi.HeartBeatState;
import com.veltetix.llhb.wifi.HeartBeatSuccessState;
import com.veltetix.llhb.wifi.IState;
import com.veltetix.llhb.wifi.InitStateFaile;
import com.veltetix.llhb.wifi.InitStateSuccess;
import com.veltetix.llhb.wifi.IsHadConnState;
import com.veltetix.llhb.wifi.MobileDataState;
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

/**
 * The Service lifecycle methods only fetch system managers and create the state machine; all
 * connection work starts from WifiBinder calls or getInitState.
 */
public class WIFIServiceEDUForAnH extends WIFIService {
    private String cmcc_account;
	private String cmcc_passwd;
	private String wifichid;
	/**
	 * wifi_id and uid come from the account reply in requestAccount and are sent with every
	 * heartbeat and stop message, so they must be set before the heartbeat states run.
	 */
	private String wifi_id;
	private String uid;
	
	/**
	 * Epoch seconds of the last heartbeat sent from HeartBeatState or the last accepted heartbeat
	 * reply; a reply arriving more than 110 seconds after it moves the service to OfflineState.
	 */
	private long lastHeartBeatTime;
	/**
	 * Filled from the "stime" field of an accepted account reply.
	 */
	private long stime;
    private String logonsessid;

   
    /**
     * Holds the "autologout" value of the last heartbeat reply; a value of 1 ends the session
     * through OfflineState.
     */
    int autologin;
    private WifiManager wifiManager;
    private ConnectivityManager mConnectivityManager;
    private TelephonyManager mTelephonyManager;
    private List<ScanResult> wifiList;
    JBLApplication application;
    public WifiMachine stateMachine;
	/**
	 * Rebuilt by each startCMCCWifi call that finds scan results, so earlier contents are dropped.
	 */
	private List<String> passableHotsPot = null;
    NetworkInfo wifi;
    WifiInfo info;
    /**
     * SSID of the current connection as WifiInfo reports it, which may be wrapped in quotes; the
     * match uses contains, so "\"CMCC-EDU\"" still matches.
     */
    String wifiId;
    /**
     * Retry counter shared by all handler branches: action states reset it to 0 and failure states
     * add 1 and compare it with a Contants limit.
     */
    public int countime;
    /**
     * Loop flag for the mobile-data worker thread; the handler sets it true before starting the
     * thread and the thread clears it after its first successful check.
     */
    boolean haok=true;

    /**
     * Seconds between the last two accepted heartbeat replies, sent with the next heartbeat; it
     * stays 0 until a reply has been accepted.
     */
    private long countDownTime=0;
    /**
     * Remaining session time from the server's "times" field; values of 60 or less at account
     * time, or 30 or less at heartbeat time, end the session.
     */
    private long log_time=0;
    private long maxTime=3600*1000;

    /**
     * Returned from onBind, so every client shares this one binder and the service state behind
     * it.
     */
    public WifiBinder mWifiBinder = new WifiBinder();

    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Turns Wi-Fi off first so that any working connection it finds must come over mobile data.
     * Because setWifiEnabled is asynchronous, isWifiEnabled can still read true right afterwards,
     * which is why the checks below look at it again.
     */
    public void getInitState() {

        if (wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(false);
        }

        NetworkInfo mMobNetInfo = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (!wifiManager.isWifiEnabled() && !mMobNetInfo.isConnected()) {
            Contants.timeoutcount = 0;
            // Retries by recursion: each failed check calls run again. It stops when a check
            // succeeds or Contants.timeoutcount reaches timeoutcountcount2. This class only resets
            // that counter, so its growth depends on WIFITool.isHadNet.
            new Thread() {
                // Shadows the outer haok, so this thread never touches the flag used by the
                // mobile-data thread.
                private boolean haok = false;

                public void run() {
                    if (Contants.timeoutcount < Contants.timeoutcountcount2 && !haok) {
                        ishaveconn();
                    } else {
                        // Gives up on the network check and turns Wi-Fi back on; no step is
                        // posted, so polling stops here.
                        stateMachine.changeState(new TrafficMannerProblem(WIFIServiceEDUForAnH.this));
                        if (!wifiManager.isWifiEnabled()) {
                            wifiManager.setWifiEnabled(true);
                        }
                    }

                }

                private void ishaveconn() {

                    if (WIFITool.isHadNet(Contants.validurl, Contants.timeoutcountcount2)) {
                        haok = true;
                        stateMachine.changeState(new InitStateSuccess(WIFIServiceEDUForAnH.this));
                        statusLooping(1000);
                    } else {
                        run();
                    }

                }
            }.start();

        } else {

            //已联网
            if (mMobNetInfo.isConnected()) {
                stateMachine.changeState(new InitStateSuccess(this));
                statusLooping(1000);
            } else if (!wifiManager.isWifiEnabled()) {
                stateMachine.changeState(new InitStateFaile(this));
                statusLooping(2000);
            } else {
                // Wi-Fi is still reported on, so the state is left as is and only a step is
                // posted.
                statusLooping(1000);
            }
        }
    }

    /**
     * Returns true only when the current SSID contains CMCC-EDU, the supplicant answers a ping and
     * the Wi-Fi NetworkInfo is both available and connected. On success the step is posted after 1
     * s for "ConWifiState" and 3 s for "ConWifiState2". If anything throws, for example a null
     * NetworkInfo, it returns false without changing state or posting a step.
     */
    public boolean getWifiInfo(String stateName) {


        try {
            // The managers are fetched lazily as well as in onCreate, so this method works even if
            // it runs before onCreate has finished.
            if (wifiManager == null) {
                wifiManager = (WifiManager) this.getSystemService(Context.WIFI_SERVICE);
            }
            if (stateMachine == null) {
                stateMachine = new WifiMachine();
            }

            info = wifiManager.getConnectionInfo();
            wifiId = info != null ? info.getSSID() : null;

            wifi = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            // Wi-Fi is switched on here even when the check below is about to fail, so a later
            // retry has a chance to connect.
            if (!wifiManager.isWifiEnabled()) {
                wifiManager.setWifiEnabled(true);
            }
            if (wifiId != null && wifiId.toUpperCase().contains("CMCC-EDU") && wifiManager.pingSupplicant() && wifi.isAvailable() && wifi.isConnected()) {

                // stateName picks which state pair to use. Any other value changes no state, and a
                // failure still posts a step.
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

        }catch (Exception ex){
            ex.printStackTrace();
        }

        return false;
    }

    @Override
    public void onCreate() {
        application=(JBLApplication) getApplication();
    	if (wifiManager == null){
    		wifiManager = (WifiManager) this.getSystemService(WIFI_SERVICE);
    	}
    	mConnectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        mTelephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        if (stateMachine == null){
        	stateMachine = new WifiMachine();
        }
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mWifiBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
    	
        return super.onUnbind(intent);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    

    /**
     * Calls the hidden ConnectivityManager.setMobileDataEnabled through reflection. Any failure,
     * such as a missing method or a refused call, shows a toast asking the user to turn on the
     * data switch, moves to WifiMannerDefaultShow and turns Wi-Fi back on.
     */
    public void startMobileData(){

        try {
            Method mMethod = ConnectivityManager.class.getDeclaredMethod("setMobileDataEnabled", boolean.class);
            mMethod.invoke(mConnectivityManager, true);
        } catch (Exception e) {
            Toast.makeText(WIFIServiceEDUForAnH.this, "请到系统设置中打开流量开关", Toast.LENGTH_SHORT).show();
            stateMachine.changeState(new WifiMannerDefaultShow(WIFIServiceEDUForAnH.this));
            wifiManager.setWifiEnabled(true);
        }
    }

    /**
     * Collects the SSIDs from the last scan that contain CMCC-EDU, ignoring case. Each match goes
     * to the front, so scan order [A, CMCC-EDU, cmcc-edu-x] gives [cmcc-edu-x, CMCC-EDU].
     * Duplicates are kept. It returns null, never an empty list, when there are no scan results or
     * no match.
     */
    public List<String> startCMCCWifi(){
    	wifiList = wifiManager.getScanResults();
        if (wifiList != null && wifiList.size() != 0) {
            passableHotsPot = new ArrayList<String>();
            for (ScanResult scanResult : wifiList) {
                if (scanResult.SSID.toUpperCase().contains("CMCC-EDU")) {
                    passableHotsPot.add(0,scanResult.SSID);
                }

            }
            if (passableHotsPot.size() >= 1) {
                return passableHotsPot;
            }
        }
    	return null;
    }
    
    
    /**
     * addNetwork returns -1 when the configuration is rejected, and enableNetwork(-1, true) then
     * returns false, so both failures take the failed branch. Passing true disables other saved
     * networks so the device joins this one. Success posts the next step after 1 s and failure
     * after 5 s; an unknown stateName changes no state but still posts a step.
     */
    public void connectCMCCWifi(String stateName){
          if(!wifiManager.isWifiEnabled()){
              wifiManager.setWifiEnabled(true);
          }
          int wcgID=wifiManager.addNetwork(setWifiParams());
	      boolean flag = wifiManager.enableNetwork(wcgID, true);

		if (flag){
            if(stateName.equals("NormalWifiState")){stateMachine.changeState(new NormalWifiSuccessState(this));}else if(stateName.equals("NormalWifiState2")){
                stateMachine.changeState(new NormalWifiSuccessState2(this));
            }

            statusLooping(1000);
		}else{
         if(stateName.equals("NormalWifiState")){stateMachine.changeState(new NormalWifiFailedState(this));}else if(stateName.equals("NormalWifiState2")){
             stateMachine.changeState(new NormalWifiFailedState2(this));
         }
	     statusLooping(5000);
		}
    }
    
    /**
     * Builds an open-network configuration. WifiConfiguration expects the SSID in double quotes,
     * and the bit sets are cleared so that KeyMgmt.NONE is the only key-management bit set.
     */
    public WifiConfiguration setWifiParams(){
		WifiConfiguration config = new WifiConfiguration();
        config.allowedAuthAlgorithms.clear();
        config.allowedGroupCiphers.clear();
        config.allowedKeyManagement.clear();
        config.allowedPairwiseCiphers.clear();
        config.allowedProtocols.clear();
        config.SSID="\"CMCC-EDU\"";
        config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);


		
		return config;
	}



    /**
     * Created without a Looper while the service object is constructed, so it binds to the main
     * thread's looper. Every state dispatch therefore runs on the main thread, even when
     * statusLooping is called from a callback or worker thread.
     */
    @SuppressLint("HandlerLeak")
    Handler statusHandler = new Handler() {
    	
        IState state;
        @Override
        public void handleMessage(Message msg) {
            // Only what == 0 is ever posted, and each message acts on the state that is current
            // when it arrives, not when it was posted.
            switch (msg.what) {
            case 0:
                state = stateMachine.getState();
                if (state instanceof NormalWifiState){

                    countime=0;
                    connectCMCCWifi("NormalWifiState");

                } else if(state instanceof NormalWifiFailedState){
                    // With a limit of 3, the first failure gives countime 1 and a retry, the
                    // second gives 2 and another retry, and the third reaches 3 and falls back.
                    // That is three attempts in all. The fallback states post no step, so polling
                    // stops until a client starts it again.
                    countime++;
                    if (countime>=Contants.Wifiservicetimeout){
                        stateMachine.changeState(new WifiMannerDefaultShow(WIFIServiceEDUForAnH.this));
                    }else{
                        connectCMCCWifi("NormalWifiState");
                    }



                } else if(state instanceof NormalWifiSuccessState){
                    stateMachine.changeState(new ConWifiState(WIFIServiceEDUForAnH.this));
                    statusLooping(1000);

                } else if(state instanceof ConWifiState){
                    countime=0;
                    getWifiInfo("ConWifiState");

                } else if(state instanceof ConWifiFaileState){
                    countime++;
                    if (countime>=Contants.Wifiservicetimeout){
                      //换方案
                        stateMachine.changeState(new WifiMannerProblem(WIFIServiceEDUForAnH.this));

                    }else{
                       getWifiInfo("ConWifiState");
                    }


                }else if(state instanceof ConWifiSuccessState){
                    stateMachine.changeState(new CMCCState(WIFIServiceEDUForAnH.this));
                    statusLooping(1000);

                }else if(state instanceof CMCCState){
                    // Reached from ConWifiSuccessState once the hotspot link is confirmed, so the
                    // access-point login is only sent while associated.
                    countime=0;
                    sendCMCCAuth();

                }else if(state instanceof CMCCFaileState){
                    countime++;
                    if (countime>=Contants.Wifiservicetimeout1){
                        stateMachine.changeState(new WifiMannerDefaultShow(WIFIServiceEDUForAnH.this));
                        //换方案
                    }else{
                       sendCMCCAuth();
                    }

                }else if(state instanceof CMCCSuccesstate){

                    stateMachine.changeState(new MobileDataState(WIFIServiceEDUForAnH.this));
                    // Wi-Fi is turned off after the hotspot login so that the following
                    // connectivity checks must go over mobile data.
                    wifiManager.setWifiEnabled(false);
                    statusLooping(1000);

                }else if(state instanceof MobileDataState){
                    countime=0;
                    // Resets both static counters here because the thread below and
                    // requestAccountBefore rely on fresh counts for this phase.
                    Contants.timegetlogin=0;
                    Contants.timeoutcount=0;
                    haok=true;

                    // The handler reaches MobileDataState only once, because nothing here posts a
                    // step; the thread polls on its own and posts MobileSuccessState when the
                    // network answers. If timeoutcount passes timeoutcountcount first, it sets
                    // TrafficMannerProblem and stops without posting.
                    new Thread(){

                        public void run(){

                            while(haok)
                    {
                        
                        if(Contants.timeoutcount>Contants.timeoutcountcount)
                        {
                            stateMachine.changeState(new TrafficMannerProblem(WIFIServiceEDUForAnH.this));
                            break;
                        }
                        boolean hasNet=ishaveconn();
                        if(hasNet){
                            requestAccountBefore();
                            stateMachine.changeState(new MobileSuccessState(WIFIServiceEDUForAnH.this));
                            statusLooping(1000);
                            haok=false;
                        }else{
                            try {
                                // Waits 3 s between failed rounds so the checks do not spin on a
                                // dead link.
                                Thread.sleep(3000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            hasNet=ishaveconn();
                        }

                    }
                        }

                        private boolean ishaveconn(){

                            return WIFITool.isHadNet(Contants.validurl,Contants.timeoutcountcount);

                        }
                    }.start();





                }else if (state instanceof MobileSuccessState){
                    stateMachine.changeState(new NormalWifiState2(WIFIServiceEDUForAnH.this));
                    statusLooping(1000);

                }else if(state instanceof NormalWifiState2){
                    countime=0;
                    connectCMCCWifi("NormalWifiState2");

                } else if(state instanceof NormalWifiFailedState2){
                    countime++;
                    if (countime>=Contants.Wifiservicetimeout){
                        stateMachine.changeState(new WifiMannerDefaultShow(WIFIServiceEDUForAnH.this));
                    }else{
                        connectCMCCWifi("NormalWifiState2");
                    }



                } else if(state instanceof NormalWifiSuccessState2){
                    stateMachine.changeState(new ConWifiState2(WIFIServiceEDUForAnH.this));
                    statusLooping(1000);

                } else if(state instanceof ConWifiState2){
                    countime=0;
                    getWifiInfo("ConWifiState2");

                } else if(state instanceof ConWifiFaileState2){
                    countime++;
                    if (countime>=Contants.Wifiservicetimeout){
                        //换方案
                        stateMachine.changeState(new WifiMannerProblem(WIFIServiceEDUForAnH.this));

                    }else{
                        getWifiInfo("ConWifiState2");
                    }


                }else if(state instanceof ConWifiSuccessState2){
                    stateMachine.changeState(new GetWifiState(WIFIServiceEDUForAnH.this));
                    statusLooping(1000);

                }else if(state instanceof GetWifiState){//到服务器获取账号

                    countime=0;
                    Contants.timegetlogin=0;
                    requestAccount();

                }else if(state instanceof GetWifiFaileState){
                    countime++;
                    // Uses > instead of >=, so with a limit of 3 the request is retried while
                    // countime is 1, 2 and 3 and gives up at 4, which makes four attempts.
                    // requestAccount's own timegetlogin cap can end it earlier.
                    if (countime>Contants.Wifiservicetimeout5){
                        stateMachine.changeState(new WifiMannerProblem(WIFIServiceEDUForAnH.this));
                        //换方案
                    }else{
                        requestAccount();
                    }

                }else if(state instanceof GetWifiSuccessState){
                    stateMachine.changeState(new HeartBeatState(WIFIServiceEDUForAnH.this));
                    statusLooping(1000);

                }else if(state instanceof HeartBeatState){
                   // 发送心跳
                    heartbeatHeartBeatSync("heartbeat");
                    // Set after the send call, so the reply's 110-second window is measured from
                    // about now; the failure and success states below do not reset it.
                    lastHeartBeatTime = System.currentTimeMillis()/1000;
                    statusLooping(Contants.Wifiservicehearttimeerror);

                }else if(state instanceof HeartBeatFaileState){

                     // Resends only while the current SSID still contains CMCC-EDU, but posts the
                     // next step either way, so the heartbeat loop keeps running off the hotspot.
                     if (wifiManager.getConnectionInfo().getSSID().toUpperCase().contains("CMCC-EDU")) {
                    heartbeatHeartBeatSync("heartbeat");}
                    statusLooping(Contants.Wifiservicehearttimeerror);

                }else if(state instanceof HeartBeatSuccessState){
                    if (wifiManager.getConnectionInfo().getSSID().toUpperCase().contains("CMCC-EDU")) {
                    heartbeatHeartBeatSync("heartbeat");}
                    statusLooping(Contants.Wifiservicehearttime);
                }else if (state instanceof StopHeartBeatSyncState){
                    // Both stop states resend the final message; stopHeartBeatSync posts a step
                    // after every outcome, so a failed stop repeats every second until it
                    // succeeds.
                    stopHeartBeatSync("stop");

                }else if (state instanceof StopHeartBeatSyncFaileState){
                    stopHeartBeatSync("stop");

                }else if (state instanceof StopHeartBeatSyncSuccessState){
                    // 心跳已停止，无需处理
                }else if(state instanceof OfflineState){
                     // Goes through stopConnection, so an offline session still sends the final
                     // stop message before polling ends.
                     mWifiBinder.stopConnection();//先停止
                }

                break;
            default:
            	
                break;
            }

        }
    };
    
    public void startWifiConnection(){
        wifiManager.setWifiEnabled(true);
    }

    /**
     * 向服务器端获取帐号信息
     */
    public void requestAccount() {
        // Counts attempts across calls; only the GetWifiState and MobileDataState branches reset
        // it. Past timegetlogincount the method moves to TrafficMannerProblem without posting a
        // step.
        Contants.timegetlogin++;
        if (Contants.timegetlogin > Contants.timegetlogincount) {
            stateMachine.changeState(new TrafficMannerProblem(WIFIServiceEDUForAnH.this));
        } else {
            BusinessTool.getInstance().getWifiAccount(new BusinessCallback() {

                @Override
                public void fail(ErrorInfo e) {
                    stateMachine.changeState(new GetWifiFaileState(WIFIServiceEDUForAnH.this));
                    statusLooping(3000);
                }

                @Override
                public void error(ErrorInfo e) {
                    stateMachine.changeState(new GetWifiFaileState(WIFIServiceEDUForAnH.this));
                    statusLooping(3000);
                }

                @Override
                public void complete(Bundle values) {
                    try {
                        // The reply's "data" entry is itself a JSON string whose inner "data"
                        // object holds the account. A missing key or unparsable text throws and
                        // lands in the catch below, so a partial reply counts as a failed fetch.
                        JSONObject jsonObject = new JSONObject(values
                                .getString("data"));
                        jsonObject = jsonObject.getJSONObject("data");
                        // This local shadows the autologin field; here 1 means an account was
                        // granted, and any other value retries after 3 s.
                        int autologin = jsonObject.getInt("autologin");
                        if (autologin == 1) {

                            wifi_id = jsonObject.getString("wifiid");

                            uid = jsonObject.getString("uid");
                            logonsessid = jsonObject.getString("logonsessid");
                            stime = jsonObject.getLong("stime");
                            log_time = jsonObject.getLong("times");
                            wifichid = jsonObject.getString("wifichid");
                            if (application.getWifiInfo() == null) {
                                // This local is the app's own WifiInfo bean and shadows the
                                // android WifiInfo field of the same name.
                                com.veltetix.llhb.bean.WifiInfo info = new com.veltetix.llhb.bean.WifiInfo();

                                application.setWifiInfo(info);
                            }
                            com.veltetix.llhb.bean.WifiInfo info = application.getWifiInfo();
                            info.setWifi_id(wifi_id);
                            info.setUid(uid);
                            info.setMobile(jsonObject.getString("mobile"));

                            info.setLog_time(log_time);
                            info.setWifichid(wifichid);
                            info.setLogonsessid(logonsessid);


                            // A session with 60 seconds or less left is ended at once: "times" 45
                            // gives OfflineState, while 600 continues to the heartbeat. No step is
                            // posted on the offline path, so OfflineState acts only when a later
                            // message arrives.
                            if (log_time <= 60) {
                                stateMachine.changeState(new OfflineState(WIFIServiceEDUForAnH.this));
                            } else {
                                stateMachine.changeState(new GetWifiSuccessState(WIFIServiceEDUForAnH.this));
                                statusLooping(1000);
                            }

                        } else {
                           
                            stateMachine
                                    .changeState(new GetWifiFaileState(WIFIServiceEDUForAnH.this));
                            statusLooping(3000);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        stateMachine.changeState(new GetWifiFaileState(WIFIServiceEDUForAnH.this));
                        statusLooping(3000);
                    }

                }

            }, BusinessTool.getUser().getPhoneNumber(), (System.currentTimeMillis() / 1000),application.getWifiInfo());
        }
    }

    /**
     * Sends the same account request as requestAccount but ignores every outcome; the caller moves
     * on to MobileSuccessState without waiting for the reply.
     */
    public void requestAccountBefore() {
         BusinessTool.getInstance().getWifiAccount(new BusinessCallback() {

                @Override
                public void fail(ErrorInfo e) {}

                @Override
                public void error(ErrorInfo e) {}

                    @Override
                public void complete(Bundle values) {}

            }, BusinessTool.getUser().getPhoneNumber(), (System.currentTimeMillis() / 1000),application.getWifiInfo());
    }
    /**
     * 向AC发送登陆
     */
    public void sendCMCCAuth() {

       // The service itself is passed as the context argument.
       BusinessTool.getInstance().getLogin(new BusinessCallback() {

            @Override
            public void fail(ErrorInfo e) {
                //判断是否处在联网状态
                new Thread(){
                    public void run(){
                       Contants.timeoutcount=0;
                        //如果能联网
                    if (WIFITool.isHadNet(Contants.validurl,Contants.timeoutcountcount)){

                        stateMachine.changeState(new IsHadConnState(WIFIServiceEDUForAnH.this));
                    }else{
                        stateMachine.changeState(new CMCCFaileState(WIFIServiceEDUForAnH.this));
                        statusLooping(0);
                       }

                    }


                }.start();

            }

            @Override
            public void error(ErrorInfo e) {

                new Thread(){
                    public void run(){
                        Contants.timeoutcount=0;
                        //如果能联网
                        if (WIFITool.isHadNet(Contants.validurl,Contants.timeoutcountcount)){

                            stateMachine.changeState(new IsHadConnState(WIFIServiceEDUForAnH.this));
                        }else{
                            stateMachine.changeState(new CMCCFaileState(WIFIServiceEDUForAnH.this));
                            statusLooping(0);
                        }

                    }


                }.start();
            }

            @Override
            public void complete(Bundle values) {
                stateMachine.changeState(new CMCCSuccesstate(WIFIServiceEDUForAnH.this));
                statusLooping(1000);
            }

        }, this);
    }

    private long startHeartBeatTime;

    /**
     * The callbacks only set state and never post a step, except on the offline paths; the handler
     * branch that called this has already posted the next heartbeat.
     */
    public void heartbeatHeartBeatSync(String type) {

        BusinessTool.getInstance().sendHeartBeatSync(new BusinessCallback() {

            @Override
            public void fail(ErrorInfo e) {
                stateMachine.changeState(new HeartBeatFaileState(WIFIServiceEDUForAnH.this));
            }

            @Override
            public void error(ErrorInfo e) {
                stateMachine.changeState(new HeartBeatFaileState(WIFIServiceEDUForAnH.this));

            }

            @Override
            public void complete(Bundle values) {
                long curTime = System.currentTimeMillis() / 1000;

                // A reply more than 110 seconds after lastHeartBeatTime ends the session. With
                // lastHeartBeatTime 1000, a reply at 1050 is accepted and sets countDownTime to 50
                // and lastHeartBeatTime to 1050. A reply at 1170 gives 120 and goes to
                // OfflineState.
                if ((curTime - lastHeartBeatTime) > 110L) {
                    stateMachine.changeState(new OfflineState(WIFIServiceEDUForAnH.this));
                    statusLooping(1000);
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(values.getString("data"));
                        jsonObject = jsonObject.getJSONObject("data");
                        // The value is discarded, but getString throws when "type" is missing, so
                        // such a reply becomes HeartBeatFaileState.
                        jsonObject.getString("type");
                        autologin = jsonObject.getInt("autologout");
                        countDownTime = curTime - lastHeartBeatTime;
                        lastHeartBeatTime = curTime;
                        log_time = jsonObject.getLong("times");


                        if (application.getWifiInfo() == null) {
                            com.veltetix.llhb.bean.WifiInfo info = new com.veltetix.llhb.bean.WifiInfo();
                            application.setWifiInfo(info);
                        }
                        // Published in the shared Contants as well as the WifiInfo bean, so other
                        // code can read the remaining time.
                        Contants.heartbacklongtime=log_time;

                        com.veltetix.llhb.bean.WifiInfo info = application.getWifiInfo();
                        info.setLog_time(log_time);
                        info.setLasttime(lastHeartBeatTime);


                        // The session ends when 30 seconds or less remain or the server sets
                        // autologout to 1; otherwise HeartBeatSuccessState selects the longer
                        // Wifiservicehearttime interval.
                        if ((log_time <=30)||(autologin == 1)) {
                            stateMachine.changeState(new OfflineState(WIFIServiceEDUForAnH.this));
                            statusLooping(1000);
                        } else {
                            stateMachine.changeState(new HeartBeatSuccessState(WIFIServiceEDUForAnH.this));
                        }


                    } catch (JSONException e) {

                        stateMachine.changeState(new HeartBeatFaileState(WIFIServiceEDUForAnH.this));
                    }
                }
            }
        }, type, wifi_id, uid, BusinessTool.getUser().getPhoneNumber(),
                (System.currentTimeMillis() / 1000), countDownTime,application.getWifiInfo());
    }

    /**
     * 发送最终心跳 停止心跳同步
     */
    public void stopHeartBeatSync(String type) {

        // Reuses the heartbeat request with type "stop" and sends the seconds elapsed since
        // lastHeartBeatTime as the interval. Each outcome posts a step after 1 s.
        BusinessTool.getInstance().sendHeartBeatSync(new BusinessCallback() {

            @Override
            public void fail(ErrorInfo e) {
                stateMachine.changeState(new StopHeartBeatSyncFaileState(WIFIServiceEDUForAnH.this));
                statusLooping(1000);
            }

            @Override
            public void error(ErrorInfo e) {
                stateMachine.changeState(new StopHeartBeatSyncFaileState(WIFIServiceEDUForAnH.this));
                statusLooping(1000);
            }

            @Override
            public void complete(Bundle values) {
                stateMachine.changeState(new StopHeartBeatSyncSuccessState(WIFIServiceEDUForAnH.this));
                statusLooping(1000);
            }
        }, type, wifi_id, uid, BusinessTool.getUser().getPhoneNumber(),
                (System.currentTimeMillis() / 1000),
                (System.currentTimeMillis() / 1000 - lastHeartBeatTime),application.getWifiInfo());
    }

    /**
     * Client-facing interface. Calls here reach the handler only through statusLooping, so methods
     * that do not post a step leave polling as it was.
     */
    public class WifiBinder extends Binder implements IWifiService {
         @Override
        public IState getWifiStatus() {
            return stateMachine.getState();
        }

        @Override
        public void startConnection() {
            // Resets the retry counter so an earlier run's failures do not count against this one,
            // then posts immediately.
            countime=0;
             stateMachine.changeState(new NormalWifiState(WIFIServiceEDUForAnH.this));
             statusLooping(0);
           
        }

        @SuppressWarnings("rawtypes")
		@Override
        public void changeState(Class className) {
            try{

          // The class needs a constructor taking WIFIServiceEDUForAnH that can be called from
          // here; otherwise the exception is printed and the state is left unchanged. A class that
          // is not an IState throws ClassCastException to the caller. No step is posted.
          stateMachine.changeState((IState)className.getDeclaredConstructor(WIFIServiceEDUForAnH.class).newInstance(WIFIServiceEDUForAnH.this));
            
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
            // setState is used instead of changeState, and a step is posted after 1 s so the stop
            // message is sent.
            stateMachine.setState(new StopHeartBeatSyncState(getWIFIService()));
            statusLooping(1000);
            
        }

        @Override
        public long getOnlineTime() {
            // Always reports 0.
            return 0;
        }

        @Override
        public void setWifiStatus(IState status) {
        	// Replaces the state without posting a step, so the handler acts on it only when
        	// another message arrives.
        	stateMachine.setState(status);
        }

        @Override
        public WIFIServiceEDUForAnH getWIFIService() {
            return WIFIServiceEDUForAnH.this;
        }

    }
    /**
     * Each call queues its own message; pending messages are not merged, so two calls lead to two
     * dispatches.
     */
    public void statusLooping(int delay){
        statusHandler.sendEmptyMessageDelayed(0, delay);
    }
    /**
     * Contract that WifiBinder implements for bound clients; getWIFIService gives direct access to
     * the service for calls the interface lacks.
     */
    public interface IWifiService {
        public IState getWifiStatus();// 连接当前状态
        
        public void changeState(@SuppressWarnings("rawtypes") Class className);
        
        public void startConnection();// 开启连接

        public void stopConnection(); // 关闭连接
        
        public long getOnlineTime();// 获取在线时长
        
        public void setWifiStatus(IState status);

        public WIFIServiceEDUForAnH getWIFIService();
    }
}
