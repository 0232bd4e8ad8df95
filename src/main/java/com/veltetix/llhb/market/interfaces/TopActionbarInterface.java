/*
 * Adds goUserCenter to the inherited top-bar callbacks; TopMenuFragment calls it for the top_user
 * button.
 */
package com.veltetix.llhb.market.interfaces;

/**
 * 顶部栏的按钮：在 interfaces.TopActionbarInterface 之外多一个个人中心。
 */
public interface TopActionbarInterface extends com.veltetix.llhb.interfaces.TopActionbarInterface {
	public void goUserCenter();
}
