/*
 * Canvas-drawn vertical picker. The view height is split into five rows, and onDraw paints up to
 * two items above and below the selected one, shifted by the drag offset moveLen. Dragging changes
 * moveLen, and each time it passes half a row the selection steps one item and moveLen is
 * corrected by a row height, so the text tracks the finger. On release the offset snaps to zero
 * and the listener receives the selected string.
 */
package com.veltetix.llhb.market.activity.me;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚动选择器：中间一行是选中项，上下各显示两行。上下拖动换选中项，松手时回调 onSelect。
 */
public class PickerView extends View {

	public interface onSelectListener {
		void onSelect(String text);
	}

	private static final int SHOW_COUNT = 5;
	private List<String> data = new ArrayList<String>();
	private int selected;
	private float moveLen;
	private float lastY;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private onSelectListener selectListener;

	public PickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setColor(Color.rgb(0x33, 0x33, 0x33));
	}

	public void setData(List<String> data) {
		this.data = data;
		// Starts in the middle, e.g. 7 items select index 3; an empty list gives 0.
		selected = data.size() / 2;
		invalidate();
	}

	/** 选中第 index 项 */
	public void setSelected(int index) {
		if (index >= 0 && index < data.size()) {
			selected = index;
			moveLen = 0;
			invalidate();
		}
	}

	public void setOnSelectListener(onSelectListener listener) {
		this.selectListener = listener;
	}

	private float getItemHeight() {
		// At least 1px, so a view with zero height still gets a nonzero row height.
		return Math.max(1, getHeight() / (float) SHOW_COUNT);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float itemHeight = getItemHeight();
		float centerY = getHeight() / 2f + moveLen;
		for (int i = -SHOW_COUNT / 2; i <= SHOW_COUNT / 2; i++) {
			int index = selected + i;
			if (index < 0 || index >= data.size()) {
				continue;
			}
			// 离中间越远字越小越淡
			float scale = 1 - Math.min(1f, Math.abs(i * itemHeight + moveLen) / (getHeight() / 2f));
			paint.setTextSize(itemHeight * (0.35f + 0.3f * scale));
			paint.setAlpha((int) (90 + 165 * scale));
			float y = centerY + i * itemHeight;
			Paint.FontMetrics fm = paint.getFontMetrics();
			// Subtracting the average of ascent and descent centers the glyphs vertically on y.
			canvas.drawText(data.get(index), getWidth() / 2f, y - (fm.ascent + fm.descent) / 2, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			float itemHeight = getItemHeight();
			moveLen += event.getY() - lastY;
			lastY = event.getY();
			// 向下拖出半行换上一项，向上拖出半行换下一项
			while (moveLen > itemHeight / 2 && selected > 0) {
				selected--;
				moveLen -= itemHeight;
			}
			while (moveLen < -itemHeight / 2 && selected < data.size() - 1) {
				selected++;
				moveLen += itemHeight;
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			moveLen = 0;
			invalidate();
			if (selectListener != null && !data.isEmpty()) {
				selectListener.onSelect(data.get(selected));
			}
			break;
		default:
			break;
		}
		return true;
	}
}
