/*
 * Offers two switches that turn Wi-Fi and mobile data on or off through AppUtils and record each
 * choice in the isfirst_sharepreferences file. Turning a switch on starts an animation and a
 * background thread that polls until that connection is active. The thread then posts message 1
 * (Wi-Fi) or 2 (mobile) to the handler, which swaps the status icons, sets the result to the
 * caller's activityId and finishes. onDestroy stops the polling and writes false for any switch
 * that was last left off.
 */
package com.game.jinjuzigame.main;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.game.jinjuzigame.R;
import com.game.jinjuzigame.util.AppUtils;

public class NetWorkSeting extends Activity implements WiperSwitch.OnChangedListener
{

    /**
     * Loop flags for the polling threads. They are never set back to true, so only the first
     * detection in this activity sends a message; onDestroy clears them to stop the threads.
     */
    private volatile boolean waitingForWifi = true;
    /**
     * True while the Wi-Fi switch is off or untouched; onDestroy then stores isWifiTrue as false.
     */
    private boolean wifiLeftOff = true;

    private volatile boolean waitingForNetwork = true;
    /**
     * The same rule for the mobile switch and isNetworkTrue.
     */
    private boolean networkLeftOff = true;

    private ImageView stat_wifi;
    /**
     * Cast from the ImageView's drawable, so stat_wifi must carry an AnimationDrawable in the
     * layout or onCreate throws.
     */
    private AnimationDrawable animationstat_wifi;

    private ImageView stat_network;
    private AnimationDrawable animationstat_network;

    /**
     * Read from the "activityId" intent extra, 0 when absent; only 1, 2 and 3 lead to a result
     * code.
     */
    private int activityId;

    /**
     * Built when the activity is constructed, so it is bound to the main thread's looper and the
     * polling threads' messages touch views only there.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what)
            {

            case 1:
                stat_wifi.setVisibility(View.GONE);
                findViewById(R.id.wifi_off).setVisibility(View.GONE);
                findViewById(R.id.wifi_on).setVisibility(View.VISIBLE);
                // Each case sets the result code to activityId itself; any other id, including the
                // default 0, leaves the result untouched.
                switch (activityId)
                {
                case 1:
                    NetWorkSeting.this.setResult(activityId);
                    break;
                case 2:
                    NetWorkSeting.this.setResult(activityId);
                    break;
                case 3:
                    NetWorkSeting.this.setResult(activityId);
                    break;
                }
                break;
            case 2:
                stat_network.setVisibility(View.GONE);
                findViewById(R.id.network_off).setVisibility(View.GONE);
                findViewById(R.id.network_on).setVisibility(View.VISIBLE);
                switch (activityId)
                {
                case 1:
                    NetWorkSeting.this.setResult(activityId);
                    break;
                case 2:
                    NetWorkSeting.this.setResult(activityId);
                    break;
                case 3:
                    NetWorkSeting.this.setResult(activityId);
                    break;
                }
                break;

            }
            // Runs for every message, so the first connection detected closes the screen even if
            // the other switch is still waiting.
            finish();

        };
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_network_seting);
        activityId = getIntent().getIntExtra("activityId", 0);
        // The close button finishes without setting a result.
        findViewById(R.id.toolbar_button_big).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        stat_wifi = (ImageView) findViewById(R.id.stat_wifi);
        animationstat_wifi = (AnimationDrawable) stat_wifi.getDrawable();

        stat_network = (ImageView) findViewById(R.id.stat_network);
        animationstat_network = (AnimationDrawable) stat_network.getDrawable();

        WiperSwitch wiperSwitch = (WiperSwitch) findViewById(R.id.wiperSwitch1);
        // The listener is attached after setChecked, so these initial states cannot reach
        // OnChanged from this listener.
        wiperSwitch.setChecked(false);
        wiperSwitch.setOnChangedListener(this);

        WiperSwitch wiperSwitch2 = (WiperSwitch) findViewById(R.id.wiperSwitch2);
        wiperSwitch2.setChecked(false);
        wiperSwitch2.setOnChangedListener(this);

    }

    @Override
    public void OnChanged(WiperSwitch wiperSwitch, boolean checkState) {
        // Both switches share this listener and are told apart by view id.
        int id = wiperSwitch.getId();
        if (id == R.id.wiperSwitch1)
        {
            if (checkState)
            {
                // The radio is asked to turn on first, then the preference is written, then a new
                // poll thread starts; each switch-on starts another thread, and all of them share
                // waitingForWifi.
                AppUtils.toggleWiFi(this, true);
                stat_wifi.setVisibility(View.VISIBLE);
                findViewById(R.id.wifi_off).setVisibility(View.GONE);
                findViewById(R.id.wifi_on).setVisibility(View.GONE);
                animationstat_wifi.start();
                SharedPreferences preferences=getSharedPreferences("isfirst_sharepreferences", 0);
        		Editor editor=preferences.edit();
        		editor.putBoolean("isWifiTrue", true).commit();
                new Thread(new WifiThread()).start();
                // Marks the switch as on, so onDestroy leaves isWifiTrue as true.
                wifiLeftOff = false;
            } else
            {
                // Turning off does not clear waitingForWifi, so an earlier poll thread keeps
                // running until Wi-Fi becomes active or the activity is destroyed.
                AppUtils.toggleWiFi(this, false);
                stat_wifi.setVisibility(View.GONE);
                findViewById(R.id.wifi_off).setVisibility(View.VISIBLE);
                findViewById(R.id.wifi_on).setVisibility(View.GONE);
                SharedPreferences preferences=getSharedPreferences("isfirst_sharepreferences", 0);
        		Editor editor=preferences.edit();
        		editor.putBoolean("isWifiTrue", false).commit();
                wifiLeftOff = true;
            }
        } else if (id == R.id.wiperSwitch2)
        {
            if (checkState)
            {
                AppUtils.toggleMobileData(this, true);
                stat_network.setVisibility(View.VISIBLE);
                findViewById(R.id.network_off).setVisibility(View.GONE);
                findViewById(R.id.network_on).setVisibility(View.GONE);
                animationstat_network.start();
                SharedPreferences preferences=getSharedPreferences("isfirst_sharepreferences", 0);
        		Editor editor=preferences.edit();
        		editor.putBoolean("isNetworkTrue", true).commit();
                new Thread(new NetWorkThread()).start();
                networkLeftOff = false;
            } else
            {
                AppUtils.toggleMobileData(this, false);
                stat_network.setVisibility(View.GONE);
                findViewById(R.id.network_off).setVisibility(View.VISIBLE);
                findViewById(R.id.network_on).setVisibility(View.GONE);
                SharedPreferences preferences=getSharedPreferences("isfirst_sharepreferences", 0);
        		Editor editor=preferences.edit();
        		editor.putBoolean("isNetworkTrue", false).commit();
                networkLeftOff = true;
            }
        }

    }

    class WifiThread implements Runnable
    {
        @Override
        public void run() {
            // Polls AppUtils.isWiFiActive on each pass with no pause; the loop ends when a
            // connection is seen or the flag is cleared.
            while (waitingForWifi)
            {
                if (AppUtils.isWiFiActive(NetWorkSeting.this))
                {
                    // Clearing the flag before sending ends this loop after a single message.
                    waitingForWifi = false;
                    handler.sendEmptyMessage(1);
                }
            }
        }
    }

    class NetWorkThread implements Runnable
    {
        @Override
        public void run() {
            while (waitingForNetwork)
            {
                // Same pattern as WifiThread, using AppUtils.isMobileConnected and message 2.
                if (AppUtils.isMobileConnected(NetWorkSeting.this))
                {
                    waitingForNetwork = false;
                    handler.sendEmptyMessage(2);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing both flags makes any polling thread exit on its next pass.
        waitingForWifi = false;
        waitingForNetwork = false;
        // Only switches left off are written; a switch turned on keeps its stored true value after
        // the screen closes.
        if (wifiLeftOff)
        {
        	SharedPreferences preferences=getSharedPreferences("isfirst_sharepreferences", 0);
    		Editor editor=preferences.edit();
    		editor.putBoolean("isWifiTrue", false).commit();
        }
        if (networkLeftOff)
        {
        	SharedPreferences preferences=getSharedPreferences("isfirst_sharepreferences", 0);
    		Editor editor=preferences.edit();
    		editor.putBoolean("isNetworkTrue", false).commit();

        }

    }

}
