package com.veltetix.llhb.tools;

import android.os.Bundle;

import com.game.jinjuzigame.util.ErrorInfo;

/**
 * BusinessTool 异步请求的回调，在主线程调用。complete 的 Bundle 中 "data" 为服务器原始返回。
 */
public interface BusinessCallback {

	/** 服务器没有返回 */
	void fail(ErrorInfo e);

	/** 返回的内容无法解析 */
	void error(ErrorInfo e);

	void complete(Bundle values);
}
