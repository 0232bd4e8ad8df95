/*
 * Plain holder for one software entry, read and written through public fields with no checks;
 * every value but _id and code is kept as a String.
 */
package com.veltetix.llhb.game.bean;

public class SoftwareBean {
	public int _id;
	public int code;
	public String sofeinfor_name;
	public String icon;
	public String download_number;
	public String soft_size;
	public String soft_money;
	public String version;
	public String soft_progress;
	public String download;
	public String updateMsg;
	public String packageName;
}
