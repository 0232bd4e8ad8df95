/*
 * Plain holder for one software entry: id, icon, name, size, price, download count, progress,
 * package, version code and name, download link, update message and average.
 */
package com.game.jinjuzigame.bean;

public class SoftwareBean {
	public int _id;
	public String icon;
	public String sofeinfor_name;
	public String soft_size;
	public String soft_money;
	public String download_number;
	public String soft_progress;
	public String packageName;
	public int code;
	public String version;
	public String download;
	public String updateMsg;
	public int avg;
}
