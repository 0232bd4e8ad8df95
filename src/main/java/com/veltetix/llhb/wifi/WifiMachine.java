/*
 * Holds one IState in a volatile field; setState and changeState both just overwrite it without
 * checks.
 */
package com.veltetix.llhb.wifi;

/**
 * 保存 wifi 连接流程的当前状态；首次设置前为 null。工作线程写、主线程读。
 */
public class WifiMachine {
	private volatile IState state;

	public IState getState() {
		return state;
	}

	public void setState(IState state) {
		this.state = state;
	}

	public void changeState(IState state) {
		this.state = state;
	}
}
