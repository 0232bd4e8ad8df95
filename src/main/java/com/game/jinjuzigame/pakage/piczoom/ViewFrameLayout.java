/*
 * Builds a full-screen frame that holds one TouchImageView showing the bitmap. The view is
 * centered and sized to the screen while keeping the bitmap's aspect ratio. The screen size is
 * also passed to the view as its snapping bounds.
 */
package com.game.jinjuzigame.pakage.piczoom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.Gravity;
import android.widget.FrameLayout;

@SuppressLint("ViewConstructor")
public class ViewFrameLayout extends FrameLayout {
	private TouchImageView touchView;
	private int imgDisplayW;
	private int imgDisplayH;

	private int imgW;
	private int imgH;

	public ViewFrameLayout(Context context, Handler h, Bitmap bitmap) {
		super(context);

		imgDisplayW = context.getResources().getDisplayMetrics().widthPixels;
		imgDisplayH = context.getResources().getDisplayMetrics().heightPixels;

		touchView = new TouchImageView(context, h, imgDisplayW, imgDisplayH);
		touchView.setImageBitmap(bitmap);

		imgW = bitmap.getWidth();
		imgH = bitmap.getHeight();

		int layout_w = imgDisplayW;
		int layout_h = imgDisplayH;

		if (imgW > imgDisplayW)
			layout_w = imgDisplayW;
		if (imgH > imgDisplayH)
			layout_h = imgDisplayH;

		// A bitmap at least as wide, relative to its height, as the screen fills the width. E.g.
		// screen 1080x1920 and image 2000x1000: 2.0 ≥ 0.5625, so the height is 1000*1080/2000 =
		// 540.
		if ((float) imgW / imgH >= (float) imgDisplayW / imgDisplayH) {
			if (layout_w == imgDisplayW)
				layout_h = (int) (imgH * ((float) imgDisplayW / (float) imgW));
		} else {
			// Otherwise the bitmap fills the height and its width is scaled by the same factor.
			if (layout_h == imgDisplayH)
				layout_w = (int) (imgW * ((float) imgDisplayH / (float) imgH));
		}

		LayoutParams params = new LayoutParams(layout_w, layout_h);
		params.gravity = Gravity.CENTER;
		touchView.setLayoutParams(params);
		this.addView(touchView);
	}

}
