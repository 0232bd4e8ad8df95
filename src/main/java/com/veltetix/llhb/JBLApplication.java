package com.veltetix.llhb;

import android.app.Application;

import cn.jpush.android.api.JPushInterface;

import com.veltetix.llhb.bean.WifiInfo;
import com.veltetix.llhb.tools.BusinessTool;

/**
 * 应用入口：保存当前 wifi 会话，把应用的 Context 交给 BusinessTool，并初始化推送。
 */
public class JBLApplication extends Application {

	private volatile WifiInfo wifiInfo;

	@Override
	public void onCreate() {
		super.onCreate();
		BusinessTool.init(this);
		JPushInterface.init(this);
	}

	/** 当前 wifi 会话，未登录 wifi 时为 null */
	public WifiInfo getWifiInfo() {
		return wifiInfo;
	}

	public void setWifiInfo(WifiInfo wifiInfo) {
		this.wifiInfo = wifiInfo;
	}
}
