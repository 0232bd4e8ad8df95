/*
 * Declares six no-argument toolbar callbacks: back, forward, home, Wi-Fi, multiple windows and
 * menu.
 */
package com.veltetix.llhb.interfaces;

public interface ToolbarItemInterface {
	public void goBack();

	public void goForward();

	public void goHome();

	public void goWifi();

	public void goMultiWindow();

	public void goMenu();
}
