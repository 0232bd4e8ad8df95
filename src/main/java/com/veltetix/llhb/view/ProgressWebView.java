/*
 * Subclass that adds only a context constructor; all behaviour comes from the market
 * ProgressWebView.
 */
package com.veltetix.llhb.view;

import android.content.Context;

/**
 * 个人中心用的 ProgressWebView，与 market.view.ProgressWebView 相同。
 */
public class ProgressWebView extends com.veltetix.llhb.market.view.ProgressWebView {

	public ProgressWebView(Context context) {
		super(context);
	}
}
