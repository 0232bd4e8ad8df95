/*
 * Lets the user switch Wi-Fi and mobile data on from two switches, then closes once the chosen
 * connection is up. Turning a switch on toggles the radio through AppUtils, starts that row's
 * spinner animation, stores a preference flag and starts a background thread. The thread polls
 * until the connection is active and posts a message to the handler. The handler runs on the main
 * thread, shows the "on" indicator, sets the result and finishes. The volatile waiting flags are
 * shared between the threads and the UI, and onDestroy clears them so that any polling stops.
 */
package com.veltetix.llhb.game;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.veltetix.llhb.R;
import com.game.jinjuzigame.util.AppUtils;

public class NetWorkSeting extends Activity implements WiperSwitch.OnChangedListener
{
	private volatile boolean waitingForWifi = true;
	private boolean wifiLeftOff = true;
	private volatile boolean waitingForNetwork = true;
	private boolean networkLeftOff = true;
	private AnimationDrawable animationstat_wifi;
	private AnimationDrawable animationstat_network;
	private ImageView stat_wifi;
	private ImageView stat_network;
	private int activityId;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_network_seting);
		// Absent extra gives 0, which matches none of the handler's cases, so no result code is
		// set and the caller gets the default result.
		activityId = getIntent().getIntExtra("activityId", 0);
		findViewById(R.id.toolbar_button_big).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NetWorkSeting.this.finish();
			}
		});
		stat_wifi = (ImageView) findViewById(R.id.stat_wifi);
		// The cast requires the layout's image to be an AnimationDrawable; any other drawable
		// throws ClassCastException here.
		animationstat_wifi = (AnimationDrawable) stat_wifi.getDrawable();
		stat_network = (ImageView) findViewById(R.id.stat_network);
		animationstat_network = (AnimationDrawable) stat_network.getDrawable();
		//按钮监听
		WiperSwitch wifi = (WiperSwitch) findViewById(R.id.wiperSwitch1);
		wifi.setChecked(false);
		wifi.setOnChangedListener(this);
		WiperSwitch network = (WiperSwitch) findViewById(R.id.wiperSwitch2);
		network.setChecked(false);
		network.setOnChangedListener(this);
	}

	/**
	 * Created when the activity is constructed on the main thread, so the handler is bound to the
	 * main looper and may safely touch views posted from the polling threads.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// 1 comes from WifiThread and 2 from NetWorkThread; each thread sends its message at
			// most once.
			switch (msg.what)
			{
			case 1:
				stat_wifi.setVisibility(View.GONE);
				findViewById(R.id.wifi_off).setVisibility(View.GONE);
				findViewById(R.id.wifi_on).setVisibility(View.VISIBLE);
				// activityId 1, 2 and 3 each pass their own value as the result code, so for
				// example activityId 2 gives setResult(2); any other value sets nothing.
				switch (activityId)
				{
				case 1:
					setResult(activityId);
					break;
				case 2:
					setResult(activityId);
					break;
				case 3:
					setResult(activityId);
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
					setResult(activityId);
					break;
				case 2:
					setResult(activityId);
					break;
				case 3:
					setResult(activityId);
					break;
				}
				break;
			}
			// Runs for every message, so the first connection to succeed closes the screen even if
			// the other switch is still waiting.
			finish();

		}
	};

	@Override
	public void OnChanged(WiperSwitch wiper, boolean checkState)
	{
		// Both switches share this listener, and the view id picks the row.
		switch (wiper.getId())
		{
		case R.id.wiperSwitch1:
			if (checkState)
			{
				AppUtils.toggleWiFi(this, true);
				stat_wifi.setVisibility(View.VISIBLE);
				findViewById(R.id.wifi_off).setVisibility(View.GONE);
				findViewById(R.id.wifi_on).setVisibility(View.GONE);
				animationstat_wifi.start();
				// Records that the user turned Wi-Fi on. onDestroy resets it to false unless
				// wifiLeftOff is cleared below.
				getSharedPreferences("isfirst_sharepreferences", MODE_PRIVATE).edit().putBoolean("isWifiTrue", true).commit();
				// A new polling thread starts on each switch-on. waitingForWifi is never set back
				// to true, so after one success later threads exit at once.
				new Thread(new WifiThread()).start();
				wifiLeftOff = false;
			}
			else
			{
				AppUtils.toggleWiFi(this, false);
				stat_wifi.setVisibility(View.GONE);
				findViewById(R.id.wifi_off).setVisibility(View.VISIBLE);
				findViewById(R.id.wifi_on).setVisibility(View.GONE);
				getSharedPreferences("isfirst_sharepreferences", MODE_PRIVATE).edit().putBoolean("isWifiTrue", false).commit();
				// Marks the flag so that onDestroy writes isWifiTrue false again.
				wifiLeftOff = true;
			}
			break;
		case R.id.wiperSwitch2:
			if (checkState)
			{
				AppUtils.toggleMobileData(this, true);
				stat_network.setVisibility(View.VISIBLE);
				findViewById(R.id.network_off).setVisibility(View.GONE);
				findViewById(R.id.network_on).setVisibility(View.GONE);
				animationstat_network.start();
				getSharedPreferences("isfirst_sharepreferences", MODE_PRIVATE).edit().putBoolean("isNetworkTrue", true).commit();
				// Polls like WifiThread but checks mobile data and posts message 2.
				new Thread(new NetWorkThread()).start();
				networkLeftOff = false;
			}
			else
			{
				AppUtils.toggleMobileData(this, false);
				stat_network.setVisibility(View.GONE);
				findViewById(R.id.network_off).setVisibility(View.VISIBLE);
				findViewById(R.id.network_on).setVisibility(View.GONE);
				getSharedPreferences("isfirst_sharepreferences", MODE_PRIVATE).edit().putBoolean("isNetworkTrue", false).commit();
				networkLeftOff = true;
			}
			break;
		}
	}

	// 链接网络
	class WifiThread implements Runnable
	{
		@Override
		public void run()
		{

			// Spins with no sleep until isWiFiActive reports true, then posts message 1 exactly
			// once; onDestroy ends it sooner.
			while (waitingForWifi)
			{

				if (AppUtils.isWiFiActive(NetWorkSeting.this))
				{
					waitingForWifi = false;
					NetWorkSeting.this.handler.sendEmptyMessage(1);
				}
			}
		}
	}

	// 链接网络
	class NetWorkThread implements Runnable
	{
		@Override
		public void run()
		{

			// Spins without sleeping until mobile data is connected or onDestroy clears the flag.
			while (waitingForNetwork)
			{
				if (AppUtils.isMobileConnected(NetWorkSeting.this))
				{
					// The flag is cleared before sending, so the loop exits and message 2 is
					// posted only once.
					waitingForNetwork = false;
					NetWorkSeting.this.handler.sendEmptyMessage(2);
				}
			}
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Ends the polling threads still waiting for a connection.
		waitingForWifi = false;
		waitingForNetwork = false;
		// wifiLeftOff starts true, so the flag is also written false when the switch was never
		// turned on.
		if (wifiLeftOff)
		{
			getSharedPreferences("isfirst_sharepreferences", MODE_PRIVATE).edit().putBoolean("isWifiTrue", false).commit();
		}
		if (networkLeftOff)
		{
			getSharedPreferences("isfirst_sharepreferences", MODE_PRIVATE).edit().putBoolean("isNetworkTrue", false).commit();
		}
	}

}
