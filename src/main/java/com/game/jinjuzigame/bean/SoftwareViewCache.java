/*
 * Caches the child views of one row so each child is looked up only once it has been found. Each
 * getter checks its public field and, while that field is null, searches under baseView by the
 * matching R.id; it then returns the stored view. The public fields can also be read or set
 * directly, which skips the lookup. The eight RelativeLayout fields have no getter here, so they
 * stay null unless assigned from outside.
 */
package com.game.jinjuzigame.bean;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.game.jinjuzigame.R;

public class SoftwareViewCache {
	/**
	 * Root of the row layout; every lookup searches only beneath it.
	 */
	private View baseView;
	public TextView sofeinfor_name;
	public TextView download_number;
	public TextView soft_size;
	public TextView soft_money;
	public TextView soft_progress;
	public ImageView sofeinfor_head;
	public ImageView sofeinfor_sta1;
	public ImageView sofeinfor_sta2;
	public ImageView sofeinfor_sta3;
	public ImageView sofeinfor_sta4;
	public ImageView sofeinfor_sta5;
	public TextView soft_update;
	public TextView  download_speed;
	public TextView  soft_size_downloading;
	public TextView  soft_download_stute;
	public ProgressBar progressBar;
	public RelativeLayout software_continue;
	public RelativeLayout software_pause;
	public RelativeLayout software_install;
	public RelativeLayout software_refresh;
	public RelativeLayout software_open;
	public RelativeLayout software_isreading;
	public RelativeLayout software_installing;
	public RelativeLayout software_download;
	public LinearLayout msgLayout;
	public LinearLayout sizeLayout;
	public LinearLayout progressLayout;

	/**
	 * Nothing is looked up here; the getters resolve each view on first use.
	 */
	public SoftwareViewCache(View base) {
		baseView = base;
	}

	public TextView getSofeinfor_name() {
		// If the id is absent, findViewById returns null and the search repeats on the next call.
		if (sofeinfor_name == null) {
			sofeinfor_name = (TextView) baseView
					.findViewById(R.id.sofeinfor_name);
		}
		return sofeinfor_name;
	}

	public TextView getDownload_number() {
		if (download_number == null) {
			download_number = (TextView) baseView
					.findViewById(R.id.download_number);
		}
		return download_number;
	}

	public TextView getSoft_size() {
		if (soft_size == null) {
			soft_size = (TextView) baseView.findViewById(R.id.soft_size);
		}
		return soft_size;
	}

	public TextView getSoft_money() {
		if (soft_money == null) {
			soft_money = (TextView) baseView.findViewById(R.id.soft_money);
		}
		return soft_money;
	}

	public TextView getSoft_progress() {
		if (soft_progress == null) {
			soft_progress = (TextView) baseView
					.findViewById(R.id.soft_progress);
		}
		return soft_progress;
	}

	public ImageView getSofeinfor_head() {
		if (sofeinfor_head == null) {
			sofeinfor_head = (ImageView) baseView
					.findViewById(R.id.sofeinfor_head);
		}
		return sofeinfor_head;
	}

	/**
	 * The five star views are separate fields, sta1 through sta5, and each has its own lookup.
	 */
	public ImageView getSofeinfor_sta1() {
		if (sofeinfor_sta1 == null) {
			sofeinfor_sta1 = (ImageView) baseView
					.findViewById(R.id.sofeinfor_sta1);
		}
		return sofeinfor_sta1;
	}

	public ImageView getSofeinfor_sta2() {
		if (sofeinfor_sta2 == null) {
			sofeinfor_sta2 = (ImageView) baseView
					.findViewById(R.id.sofeinfor_sta2);
		}
		return sofeinfor_sta2;
	}

	public ImageView getSofeinfor_sta3() {
		if (sofeinfor_sta3 == null) {
			sofeinfor_sta3 = (ImageView) baseView
					.findViewById(R.id.sofeinfor_sta3);
		}
		return sofeinfor_sta3;
	}

	public ImageView getSofeinfor_sta4() {
		if (sofeinfor_sta4 == null) {
			sofeinfor_sta4 = (ImageView) baseView
					.findViewById(R.id.sofeinfor_sta4);
		}
		return sofeinfor_sta4;
	}

	public ImageView getSofeinfor_sta5() {
		if (sofeinfor_sta5 == null) {
			sofeinfor_sta5 = (ImageView) baseView
					.findViewById(R.id.sofeinfor_sta5);
		}
		return sofeinfor_sta5;
	}

	public TextView getSoft_update() {
		if (soft_update == null) {
			soft_update = (TextView) baseView.findViewById(R.id.soft_update);
		}
		return soft_update;
	}
	
	/**
	 * Same lazy pattern for the texts shown while a download runs.
	 */
	public TextView getDownload_speed() {
		if (download_speed == null) {
			download_speed = (TextView) baseView.findViewById(R.id.download_speed);
		}
		return download_speed;
	}
	
	public TextView getSoft_size_downloading() {
		if (soft_size_downloading == null) {
			soft_size_downloading = (TextView) baseView.findViewById(R.id.soft_size_downloading);
		}
		return soft_size_downloading;
	}
	
	public TextView getSoft_download_stute() {
		if (soft_download_stute == null) {
			soft_download_stute = (TextView) baseView.findViewById(R.id.soft_download_stute);
		}
		return soft_download_stute;
	}
	
	/**
	 * The cast must match the view type in the layout, or the first call throws
	 * ClassCastException.
	 */
	public ProgressBar getProgressBar() {
		if (progressBar == null) {
			progressBar = (ProgressBar) baseView.findViewById(R.id.progressBar);
		}
		return progressBar;
	}
	
	/**
	 * The three LinearLayout groups follow the same pattern.
	 */
	public LinearLayout getMsgLayout() {
		if (msgLayout == null) {
			msgLayout = (LinearLayout) baseView.findViewById(R.id.msgLayout);
		}
		return msgLayout;
	}

	public LinearLayout getSizeLayout() {
		if (sizeLayout == null) {
			sizeLayout = (LinearLayout) baseView.findViewById(R.id.sizeLayout);
		}
		return sizeLayout;
	}
	
	public LinearLayout getProgressLayout() {
		if (progressLayout == null) {
			progressLayout = (LinearLayout) baseView.findViewById(R.id.progressLayout);
		}
		return progressLayout;
	}
}
