/*
 * Plain mutable holder for one session. Each getter returns whatever its setter last stored, with
 * no checks or conversion. A field that was never set reads as null for the strings and as 0 for
 * the two longs. The snake_case accessor names follow the field names.
 */
package com.veltetix.llhb.bean;

/**
 * 一次 CMCC-EDU 会话：服务器分配的 wifi 账号与剩余时长（秒）。
 */
public class WifiInfo {
	private String wifi_id;
	private String uid;
	private String mobile;
	private String wifichid;
	private String logonsessid;
	/** 剩余时长，秒 */
	private long log_time;
	/** 最近一次心跳的时间，秒 */
	private long lasttime;

	public String getWifi_id() {
		return wifi_id;
	}

	public void setWifi_id(String wifi_id) {
		this.wifi_id = wifi_id;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getWifichid() {
		return wifichid;
	}

	public void setWifichid(String wifichid) {
		this.wifichid = wifichid;
	}

	public String getLogonsessid() {
		return logonsessid;
	}

	public void setLogonsessid(String logonsessid) {
		this.logonsessid = logonsessid;
	}

	public long getLog_time() {
		return log_time;
	}

	public void setLog_time(long log_time) {
		this.log_time = log_time;
	}

	public long getLasttime() {
		return lasttime;
	}

	public void setLasttime(long lasttime) {
		this.lasttime = lasttime;
	}
}
