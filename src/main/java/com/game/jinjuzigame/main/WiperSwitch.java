/*
 * Draws a pill-shaped toggle that flips its state on each click and then calls the listener with
 * the new state. setChecked on its own only redraws and does not notify the listener.
 */
package com.game.jinjuzigame.main;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 开关：点一下切换，绿色为开、灰色为关，切换时通知 OnChangedListener。
 */
public class WiperSwitch extends View {

	public interface OnChangedListener {
		void OnChanged(WiperSwitch wiperSwitch, boolean checkState);
	}

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean checked;
	private OnChangedListener listener;

	public WiperSwitch(Context context) {
		super(context);
	}

	public WiperSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
		invalidate();
	}

	public void setOnChangedListener(OnChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		// Asks for 52 by 28 dp unless the parent's measure spec says otherwise. At density 2 that
		// is 104 by 56 pixels.
		setMeasuredDimension(resolveSize((int) (52 * density), widthMeasureSpec),
				resolveSize((int) (28 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float h = getHeight();
		paint.setColor(checked ? Color.rgb(0x4c, 0xaf, 0x50) : Color.rgb(0xbd, 0xbd, 0xbd));
		// A corner radius of half the height makes both ends round. The white knob has radius h/2
		// - 3 and sits at the right end when checked and the left end when not. For example, h =
		// 56 gives a 25-pixel knob centred 28 px from that edge.
		canvas.drawRoundRect(new RectF(0, 0, getWidth(), h), h / 2, h / 2, paint);
		paint.setColor(Color.WHITE);
		canvas.drawCircle(checked ? getWidth() - h / 2 : h / 2, h / 2, h / 2 - 3, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			performClick();
		}
		// Returning true for every event keeps the whole gesture coming to this view, so the UP
		// arrives. Only UP toggles the switch.
		return true;
	}

	@Override
	public boolean performClick() {
		super.performClick();
		setChecked(!checked);
		if (listener != null) {
			listener.OnChanged(this, checked);
		}
		return true;
	}
}
