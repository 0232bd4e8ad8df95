/*
 * An image view that moves and resizes itself by rewriting its own layout bounds in response to
 * touch. One finger drags it and two fingers pinch it larger or smaller in steps. Lifting the
 * finger snaps it back within the screen size given to the constructor, with an animated slide.
 * Two downs less than 500 ms apart send empty message 6 to the supplied handler instead. The mode
 * field carries the gesture state between events, and the tap-time fields carry it between downs.
 */
package com.game.jinjuzigame.pakage.piczoom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

@SuppressLint("ViewConstructor")
public class TouchImageView extends ImageView {
	public static final int NONE = 0;
	public static final int DRAG = 1;
	public static final int ZOOM = 2;
	public static final int BIGGER = 3;
	public static final int SMALLER = 4;
	private int mode = NONE;
	private float beforeLenght;
	private float afterLenght;
	/**
	 * Step ratio per pinch update: each side moves by 4% of the size, e.g. width 500 grows by 20px
	 * per side to 540.
	 */
	private float scale = 0.04f;
	private int start_x;
	private int start_y;
	private int stop_x;
	private int stop_y;
	private int screenW;
	private int screenH;
	private TranslateAnimation trans;
	private Handler handler;

	/**
	 * Zero means no tap is pending; the tap fields are reset to zero after a double tap is
	 * detected.
	 */
	private long firstTapTime = 0;
	private long secondTapTime = 0;
	private long tapInterval = 0;

	public TouchImageView(Context context, Handler handler_, int w, int h) {
		super(context);
		setPadding(0, 0, 0, 0);
		handler = handler_;
		screenW = w;
		screenH = h;
	}

	/** 触碰两点间距离 */
	@SuppressLint("NewApi")
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}

	@SuppressLint("NewApi")
	public boolean onTouchEvent(MotionEvent event) {
		int disX = 0;
		int disY = 0;

		// Masking drops the pointer index so that secondary-pointer down and up events match their
		// cases.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {

		case MotionEvent.ACTION_DOWN:

			mode = DRAG;
			stop_x = (int) event.getRawX();
			stop_y = (int) event.getRawY();
			// start_x and start_y are the finger's offset inside the view, e.g. raw 300 with left
			// 100 gives 200, so a drag keeps that grip point.
			start_x = stop_x - this.getLeft();
			start_y = stop_y - this.getTop();

			if (event.getPointerCount() == 2)
				beforeLenght = spacing(event);

			// A second down within 500 ms consumes the event and resets both times; a slower one
			// becomes the new first tap.
			if (firstTapTime == 0)
				firstTapTime = System.currentTimeMillis();
			else if (secondTapTime == 0) {
				secondTapTime = System.currentTimeMillis();
				tapInterval = secondTapTime - firstTapTime;
				if ((tapInterval > 0) && (tapInterval < 500)) {
					firstTapTime = 0;
					secondTapTime = 0;
					handler.sendEmptyMessage(6);
					return true;
				} else {
					firstTapTime = System.currentTimeMillis();
					secondTapTime = 0;
				}
			}

			break;

		case MotionEvent.ACTION_POINTER_DOWN:

			// Only fingers more than 10px apart enter zoom, which also keeps a near-zero spacing
			// out of the pinch delta.
			if (spacing(event) > 10f) {
				mode = ZOOM;
				beforeLenght = spacing(event);
			}

			break;

		case MotionEvent.ACTION_MOVE:

			if (mode == DRAG) {
				// The view is placed from the raw position saved on the previous event, then the
				// current position is stored.
				setPosition(stop_x - start_x, stop_y - start_y, stop_x
						+ this.getWidth() - start_x, stop_y - start_y
						+ this.getHeight());
				stop_x = (int) event.getRawX();
				stop_y = (int) event.getRawY();

			} else if (mode == ZOOM && spacing(event) > 10f) {

				afterLenght = spacing(event);
				float gapLenght = afterLenght - beforeLenght;
				if (gapLenght == 0) {
					break;
				} else if (Math.abs(gapLenght) > 5f && this.getWidth() > 70) {
					if (gapLenght > 0)
						setScale(scale, BIGGER);
					else
						setScale(scale, SMALLER);

					beforeLenght = afterLenght;
				}
			}

			break;

		case MotionEvent.ACTION_UP:

			// A view that fits vertically is pushed back flush if it sticks out; a taller one must
			// cover the screen, so top or bottom gaps are closed. E.g. top -40 with height 800 and
			// screenH 1200 lays out at top 0 with disY -40.
			if (this.getHeight() <= screenH) {
				int Y1 = this.getTop();
				if (Y1 < 0) {
					disY = Y1;
					this.layout(this.getLeft(), 0, this.getRight(), 0
							+ this.getHeight());
				} else if (this.getBottom() >= screenH) {
					int Y3 = this.getHeight() - screenH + this.getTop();
					disY = Y3;
					this.layout(this.getLeft(), screenH - this.getHeight(),
							this.getRight(), screenH);
				}
			} else {
				int Y1 = this.getTop();
				int Y2 = this.getHeight() - screenH + this.getTop();
				if (Y1 > 0) {
					disY = Y1;
					this.layout(this.getLeft(), 0, this.getRight(), 0
							+ this.getHeight());
				} else if (Y2 < 0) {
					disY = Y2;
					this.layout(this.getLeft(), screenH - this.getHeight(),
							this.getRight(), screenH);
				}
			}
			// The same rule applies horizontally, with disX recording the jump.
			if (this.getWidth() <= screenW) {
				int X1 = this.getLeft();
				if (X1 < 0) { // 超出左边界
					disX = X1;
					this.layout(0, this.getTop(), 0 + this.getWidth(),
							this.getBottom());
				} else if (this.getRight() > screenW) { // 超出右边界
					int X3 = this.getWidth() - screenW + this.getLeft();
					disX = X3;
					this.layout(screenW - this.getWidth(), this.getTop(),
							screenW, this.getBottom());
				}
			} else {
				int X1 = this.getLeft();
				int X2 = this.getWidth() - screenW + this.getLeft();
				if (X1 > 0) {
					disX = X1;
					this.layout(0, this.getTop(), 0 + this.getWidth(),
							this.getBottom());
				} else if (X2 < 0) {
					disX = X2;
					this.layout(screenW - this.getWidth(), this.getTop(),
							screenW, this.getBottom());
				}
			}

			// Grows in steps until both sides reach 100px.
			while (this.getHeight() < 100 || this.getWidth() < 100)
				setScale(scale, BIGGER);

			if (disX != 0 || disY != 0) {
				// The animation starts at the old offset and slides to the new bounds over 500 ms.
				trans = new TranslateAnimation(disX, 0, disY, 0);
				trans.setDuration(500);
				this.startAnimation(trans);
			}
			mode = NONE;
			break;
		case MotionEvent.ACTION_POINTER_UP: // 单手势结束

			mode = NONE;
			break;
		}

		return true;
	}

	/**
	 * Grows or shrinks symmetrically about the centre. Growth is at least 1px per side so small
	 * views still change; shrinking can truncate to 0.
	 */
	private void setScale(float ratio, int flag) {
		if (flag == BIGGER)
			// 放大图片
			setFrame(getLeft() - Math.max(1, (int) (getWidth() * ratio)), getTop()
					- Math.max(1, (int) (getHeight() * ratio)),
					getRight() + Math.max(1, (int) (getWidth() * ratio)),
					getBottom() + Math.max(1, (int) (getHeight() * ratio)));
		else if (flag == SMALLER)
			// 缩小图片
			setFrame(getLeft() + (int) (getWidth() * ratio), getTop()
					+ (int) (getHeight() * ratio),
					getRight() - (int) (getWidth() * ratio),
					getBottom() - (int) (getHeight() * ratio));
	}

	private void setPosition(int left, int top, int right, int bottom) {
		this.layout(left, top, right, bottom);
	}
}
