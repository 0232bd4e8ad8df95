package com.veltetix.llhb.market.interfaces;

/**
 * 网页滚动：每次滚动报 onTop(x, y)，y 为页面顶端滚过的距离；滚到底报 onBottom。
 */
public interface WebViewScrollListener {
	public void onBottom(float x, float y);

	public void onTop(float x, float y);
}
