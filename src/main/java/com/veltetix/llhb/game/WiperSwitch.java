/*
 * Adapts the superclass switch to a listener typed on this subclass: setOnChangedListener wraps
 * the given listener, so each change reports this instance and the new check state.
 */
package com.veltetix.llhb.game;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 游戏中心的开关，以本包的类型通知 OnChangedListener。
 */
public class WiperSwitch extends com.game.jinjuzigame.main.WiperSwitch {

	public interface OnChangedListener {
		void OnChanged(WiperSwitch wiperSwitch, boolean checkState);
	}

	public WiperSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnChangedListener(final OnChangedListener listener) {
		super.setOnChangedListener(new com.game.jinjuzigame.main.WiperSwitch.OnChangedListener() {
			public void OnChanged(com.game.jinjuzigame.main.WiperSwitch wiperSwitch, boolean checkState) {
				listener.OnChanged(WiperSwitch.this, checkState);
			}
		});
	}
}
