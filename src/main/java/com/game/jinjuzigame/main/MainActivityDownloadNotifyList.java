/*
 * Lists the downloads held in DownloadService.listTask. onCreate takes a reference to that shared
 * list and gives it to an inner adapter. Each list element is a map from Integer to MTask, and
 * each row shows only the first task its map yields. Rows are inflated from it_software, and a
 * SoftwareViewCache is stored as the view's tag so that recycled rows skip the view lookups.
 */
package com.game.jinjuzigame.main;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.game.jinjuzigame.R;
import com.game.jinjuzigame.bean.SoftwareViewCache;
import com.game.jinjuzigame.service.DownloadService;

import java.util.List;
import java.util.Map;

public class MainActivityDownloadNotifyList extends Activity
{

	private ListView listView;

	/**
	 * Reused across getView calls; it holds the cache of whichever row was bound last.
	 */
	private SoftwareViewCache softwareCache;

	/**
	 * The same list object as DownloadService.listTask, not a copy, so the rows follow whatever
	 * the service holds at the time each row is drawn.
	 */
	private List listTask;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.download_notify_list);

		listView = (ListView) this.findViewById(R.id.ac_notify_list);
		listTask = DownloadService.listTask;
		listView.setAdapter(new DownLoadAdapter());

	}

	class DownLoadAdapter extends BaseAdapter
	{

		@Override
		public int getCount()
		{
			return listTask.size();
		}

		@Override
		public Object getItem(int position)
		{
			return listTask.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			// The position doubles as the id, so ids shift whenever the shared list changes.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			if (convertView == null)
			{
				// Inflated against the parent for its layout params but not attached; attaching
				// the cache as the tag is what lets a recycled row take the else branch.
				convertView = getLayoutInflater().inflate(R.layout.it_software, parent, false);
				softwareCache = new SoftwareViewCache(convertView);
				// Each view field is filled once from its getter here, so recycled rows reuse the
				// same view references.
				softwareCache.sofeinfor_name = softwareCache.getSofeinfor_name();
				softwareCache.download_number = softwareCache.getDownload_number();
				softwareCache.soft_size = softwareCache.getSoft_size();
				softwareCache.soft_money = softwareCache.getSoft_money();
				softwareCache.soft_progress = softwareCache.getSoft_progress();
				softwareCache.soft_update = softwareCache.getSoft_update();
				softwareCache.download_speed = softwareCache.getDownload_speed();
				softwareCache.soft_size_downloading = softwareCache.getSoft_size_downloading();
				softwareCache.soft_download_stute = softwareCache.getSoft_download_stute();
				softwareCache.progressBar = softwareCache.getProgressBar();
				softwareCache.sofeinfor_sta1 = softwareCache.getSofeinfor_sta1();
				softwareCache.sofeinfor_sta2 = softwareCache.getSofeinfor_sta2();
				softwareCache.sofeinfor_sta3 = softwareCache.getSofeinfor_sta3();
				softwareCache.sofeinfor_sta4 = softwareCache.getSofeinfor_sta4();
				softwareCache.sofeinfor_sta5 = softwareCache.getSofeinfor_sta5();
				softwareCache.msgLayout = softwareCache.getMsgLayout();
				softwareCache.sizeLayout = softwareCache.getSizeLayout();
				softwareCache.progressLayout = softwareCache.getProgressLayout();
				convertView.setTag(softwareCache);
			} else
			{
				softwareCache = (SoftwareViewCache) convertView.getTag();
			}
			// The task's bean is set once its download has begun.
			DownloadService.MTask task = ((Map<Integer, DownloadService.MTask>) listTask.get(position)).values().iterator().next();
			// A row whose task has no bean is left untouched, so it keeps what a recycled view
			// last showed or the layout's defaults.
			if (task.bean != null)
			{
				softwareCache.sofeinfor_name.setText(task.bean.appName);
				softwareCache.msgLayout.setVisibility(View.GONE);
				softwareCache.progressLayout.setVisibility(View.VISIBLE);
				softwareCache.progressBar.setProgress(task.bean.progress);
				// The same progress value drives the bar and the text, e.g. 42 shows "42%";
				// curentSize is shown with an "M" suffix.
				softwareCache.soft_progress.setText(task.bean.progress + "%");
				softwareCache.soft_size_downloading.setText(task.bean.curentSize + "M");
				softwareCache.soft_download_stute.setText(task.paused ? "暂停中" : "下载中");
			}
			return convertView;
		}
	}
}
