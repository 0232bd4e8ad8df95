/*
 * Caches the child widgets of one row view so that each is found by id only once. Each getter
 * checks its public field, calls findViewById on baseView the first time it finds null, stores the
 * result and returns it; later calls return the stored widget. Because the fields are public, code
 * that reads a field before its getter has run sees null. If an id is absent from the row, the
 * lookup returns null, nothing is cached, and the search repeats on every call.
 */
package com.veltetix.llhb.game.bean;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.veltetix.llhb.R;

/**
 * Meant to be built once per inflated row and kept with it, so repeated binds of that row skip the
 * view-tree search.
 */
public class SoftwareViewCache {

		/**
		 * Root whose subtree every getter searches; it is fixed at construction, so one cache
		 * serves exactly one row.
		 */
		private View baseView;

		public SoftwareViewCache(View baseView) {
			this.baseView = baseView;
		}

		/* 以下是初步显示用的控件，首次访问时才查找 */
		// 刷新apk名字
		public TextView sofeinfor_name;
		// 刷新apk下载次数
		public TextView download_number;
		// 刷新apk大小
		public TextView soft_size;
		// 刷新apk金额
		public TextView soft_money;
		// 刷新虚拟进度条
		public TextView soft_progress;
		// 刷新apk图片
		public ImageView sofeinfor_head;
		// 刷新apk星级
		public ImageView sofeinfor_sta1, sofeinfor_sta2, sofeinfor_sta3, sofeinfor_sta4, sofeinfor_sta5;

		// 需要刷新apk更新信息
		public TextView soft_update;
		// 需要刷新apk下载速度
		public TextView download_speed;
		// 需要刷新apk下载中的大小
		public TextView soft_size_downloading;
		// 刷新apk下载状态
		public TextView soft_download_stute;
		// 真实的进度条
		public ProgressBar progressBar;

		/**
		 * These three containers group the row's widgets; a caller can show or hide a whole group
		 * through them instead of each widget in turn.
		 */
		public LinearLayout msgLayout;
		public LinearLayout sizeLayout;
		public LinearLayout progressLayout;

		/**
		 * Every getter below follows this pattern; a widget whose type differs from the cast
		 * throws ClassCastException on first access.
		 */
		public TextView getSofeinfor_name() {
			if (sofeinfor_name == null) {
				sofeinfor_name = (TextView) baseView.findViewById(R.id.sofeinfor_name);
			}
			return sofeinfor_name;
		}

		public TextView getDownload_number() {
			if (download_number == null) {
				download_number = (TextView) baseView.findViewById(R.id.download_number);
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
				soft_progress = (TextView) baseView.findViewById(R.id.soft_progress);
			}
			return soft_progress;
		}

		public ImageView getSofeinfor_head() {
			if (sofeinfor_head == null) {
				sofeinfor_head = (ImageView) baseView.findViewById(R.id.sofeinfor_head);
			}
			return sofeinfor_head;
		}

		/**
		 * The five star images are looked up separately, so a caller filling a rating must fetch
		 * each of the five in turn.
		 */
		public ImageView getSofeinfor_sta1() {
			if (sofeinfor_sta1 == null) {
				sofeinfor_sta1 = (ImageView) baseView.findViewById(R.id.sofeinfor_sta1);
			}
			return sofeinfor_sta1;
		}

		public ImageView getSofeinfor_sta2() {
			if (sofeinfor_sta2 == null) {
				sofeinfor_sta2 = (ImageView) baseView.findViewById(R.id.sofeinfor_sta2);
			}
			return sofeinfor_sta2;
		}

		public ImageView getSofeinfor_sta3() {
			if (sofeinfor_sta3 == null) {
				sofeinfor_sta3 = (ImageView) baseView.findViewById(R.id.sofeinfor_sta3);
			}
			return sofeinfor_sta3;
		}

		public ImageView getSofeinfor_sta4() {
			if (sofeinfor_sta4 == null) {
				sofeinfor_sta4 = (ImageView) baseView.findViewById(R.id.sofeinfor_sta4);
			}
			return sofeinfor_sta4;
		}

		public ImageView getSofeinfor_sta5() {
			if (sofeinfor_sta5 == null) {
				sofeinfor_sta5 = (ImageView) baseView.findViewById(R.id.sofeinfor_sta5);
			}
			return sofeinfor_sta5;
		}

		public TextView getSoft_update() {
			if (soft_update == null) {
				soft_update = (TextView) baseView.findViewById(R.id.soft_update);
			}
			return soft_update;
		}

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
		 * The real progress bar is a separate widget from the soft_progress text, and the two are
		 * updated independently.
		 */
		public ProgressBar getProgressBar() {
			if (progressBar == null) {
				progressBar = (ProgressBar) baseView.findViewById(R.id.progressBar);
			}
			return progressBar;
		}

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
