/*
 * Declares fourteen no-argument callbacks named after browser settings actions, from full screen
 * and bookmarks through night mode, history, downloads and quit, for an implementing screen.
 */
package com.veltetix.llhb.interfaces;

public interface SettingItemInterface {
	public void fullScreen();

	public void addBookMark();

	public void withoutTrace();

	public void refresh();

	public void share();

	public void filterPicLoading();

	public void pageTurningSwitch();

	public void nightBright();

	public void goPersonal();

	public void listHistory();

	public void listBookMark();

	public void manageDownload();

	public void browserSetting();

	public void quit();
}
