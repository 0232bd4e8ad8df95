/*
 * Probes a URL by HTTP until it answers 200 or the shared Contants.timeoutcount reaches max. Each
 * try has 3 second connect and read limits, and the connection is always disconnected. The counter
 * is never reset here, so callers reset it first; if it is already at or above max, only one try
 * is made. For example, a counter of 0 and a max of 3 allow up to three tries.
 */
package com.veltetix.llhb.tools;

import java.net.HttpURLConnection;
import java.net.URL;

public class WIFITool {

	private static final int TIMEOUT = 3000;

	/**
	 * 探测是否已联网：请求 url，每试一次 Contants.timeoutcount 加一，
	 * 直到成功或计数达到 max。至少试一次。须在工作线程中调用。
	 */
	public static boolean isHadNet(String url, int max) {
		do {
			Contants.timeoutcount++;
			HttpURLConnection conn = null;
			try {
				conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(TIMEOUT);
				conn.setReadTimeout(TIMEOUT);
				conn.setUseCaches(false);
				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}
		} while (Contants.timeoutcount < max);
		return false;
	}
}
