/*
 * MainFragActivity implements each of these by showing that tab's fragment.
 */
package com.veltetix.llhb.market.interfaces;

/**
 * 底部五个标签，每个标签一个方法。
 */
public interface ToolbarItemInterface {
	public void goHome();

	public void goMessage();

	public void goActivity();

	public void goDiscovery();

	public void goMe();
}
