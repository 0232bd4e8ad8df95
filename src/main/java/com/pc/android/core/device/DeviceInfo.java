/*
 * Reports whether the device runs in television UI mode, using the application context. Each
 * getInstance call builds a new wrapper.
 */
package com.pc.android.core.device;

import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;

/**
 * 设备信息
 */
public class DeviceInfo {
	private final Context context;

	private DeviceInfo(Context context) {
		this.context = context;
	}

	public static DeviceInfo getInstance(Context context) {
		return new DeviceInfo(context.getApplicationContext());
	}

	/**
	 * 电视为 3，其余为 1
	 */
	public int getDeviceType() {
		UiModeManager manager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
		// Only UI_MODE_TYPE_TELEVISION maps to 3. Every other mode type gives 1.
		return manager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION ? 3 : 1;
	}
}
