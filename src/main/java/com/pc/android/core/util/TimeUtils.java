/*
 * Gives the current Unix time in whole seconds, truncated to an int.
 */
package com.pc.android.core.util;

/**
 * 时间
 */
public class TimeUtils {

	/**
	 * 当前时间(秒)
	 */
	public static int now() {
		return (int) (System.currentTimeMillis() / 1000);
	}
}
