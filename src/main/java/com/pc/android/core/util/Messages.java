/*
 * Returns fixed Chinese error texts for no network, server errors and other failures. The Context
 * argument is not read.
 */
package com.pc.android.core.util;

import android.content.Context;

/**
 * 出错时给用户看的提示
 */
public class Messages {

	public static String getNoNetworkMessage(Context context) {
		return "网络不可用，请检查网络设置";
	}

	public static String getServerErrorMessage(Context context) {
		return "服务器繁忙，请稍后再试";
	}

	public static String getDefaultErrorMessage(Context context) {
		return "视频加载失败，请稍后再试";
	}
}
