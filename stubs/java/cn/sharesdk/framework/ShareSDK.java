package cn.sharesdk.framework;

import android.content.Context;

/**
 * Stand-in for ShareSDK's ShareSDK (sharing; the SDK cannot be had). OnekeyShare shares through
 * Android's own chooser, so there is nothing to set up.
 */
public class ShareSDK {

	public static void initSDK(Context context) {
	}
}
