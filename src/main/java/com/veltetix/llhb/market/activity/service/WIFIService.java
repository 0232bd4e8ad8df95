/*
 * A bare Android service: onBind returns null, so no client can bind to it.
 */
package com.veltetix.llhb.market.activity.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class WIFIService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
