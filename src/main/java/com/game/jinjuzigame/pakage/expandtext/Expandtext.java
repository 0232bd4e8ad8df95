/*
 * Fills a short and a long text view with the same HTML description, then on the container's first
 * pre-draw pass compares their laid-out heights. Only one of the two views stays visible. The
 * expand control is shown only when the long text is taller than the short one.
 */
package com.game.jinjuzigame.pakage.expandtext;

import android.text.Html;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class Expandtext {
	private RelativeLayout softinfo_desc;
	private TextView tv_desc_short, tv_desc_long,expand;
	/**
	 * Set after the first pre-draw callback so the measurement runs once; the listener stays
	 * registered, so later passes skip it.
	 */
	private boolean isInit = false;
	
	public Expandtext(RelativeLayout softinfo_desc,TextView tv_desc_short,TextView tv_desc_long,TextView expand,String description) {
		this.softinfo_desc = softinfo_desc;
		this.tv_desc_short = tv_desc_short;
		this.tv_desc_long = tv_desc_long;
		this.expand = expand;
		initView(description);
	}

	/*
	 * 
	 * 初始化介绍控件
	 */
	public void initView(String description) {

		tv_desc_short.setText(Html.fromHtml(description));
		tv_desc_long.setText(Html.fromHtml(description));

		ViewTreeObserver vto = softinfo_desc.getViewTreeObserver();

		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

			@Override
			public boolean onPreDraw() {

				if (!isInit) {
					if (measureDescription(tv_desc_short, tv_desc_long)) {
						expand.setVisibility(View.VISIBLE);
					}
					isInit = true;
				}
				// Returning true lets each frame draw normally.
				return true;
			}
		});
	}

	/*
	 * 
	 * 测量长短介绍
	 */
	private boolean measureDescription(TextView shortView,
			TextView longView) {
		boolean expand = false;

		int shortHeight = shortView.getHeight();
		int longHeight = longView.getHeight();

		// Heights are only valid after layout, hence the call from onPreDraw; e.g. short 60px,
		// long 120px keeps the short view and returns true.
		if (longHeight > shortHeight) {
			shortView.setVisibility(View.VISIBLE);
			longView.setVisibility(View.GONE);
			expand = true;
		} else {
			shortView.setVisibility(View.GONE);
			longView.setVisibility(View.VISIBLE);

		}
		return expand;
	}
}
