/*
 * Lists visited pages from the tb_history table, newest first, and opens a tapped entry in
 * HtmlActivity. The data list belongs to this activity and is shared with the SimpleAdapter, so
 * loadHistory refills it in place and then notifies the adapter. Clearing deletes every history
 * row and reloads, which leaves the empty view showing.
 */
package com.veltetix.llhb.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.veltetix.llhb.R;
import com.veltetix.llhb.db.DBHelper;
import com.veltetix.llhb.interfaces.deleteHistory;
import com.veltetix.llhb.market.activity.HtmlActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 浏览记录：ProgressWebView 打开过的网页，最新的在前，点一条在 HtmlActivity 中打开。
 */
public class HistoryFavourateActivity extends BaseFragActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, deleteHistory {
	private ListView listView;
	private DBHelper dbHelper;
	private List<Map<String, String>> data = new ArrayList<Map<String, String>>();
	private SimpleAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because the platform requires window features to be
		// requested before content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_history_favourate);
		dbHelper = new DBHelper(this);
		listView = (ListView) findViewById(R.id.history_list);
		// The ListView shows this view whenever the adapter has no rows.
		listView.setEmptyView(findViewById(R.id.history_empty));
		// Maps each row's title and url keys onto the two text lines of the built-in two-line
		// layout.
		adapter = new SimpleAdapter(this, data, android.R.layout.simple_list_item_2,
				new String[] { "title", "url" }, new int[] { android.R.id.text1, android.R.id.text2 });
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.history_clear).setOnClickListener(this);
		loadHistory();
	}

	private void loadHistory() {
		// Emptying the list first lets the method run again, for example after a delete, without
		// duplicating rows.
		data.clear();
		Cursor cursor = dbHelper.getReadableDatabase().rawQuery(
				"SELECT title, url FROM tb_history ORDER BY _id DESC", null);
		while (cursor.moveToNext()) {
			Map<String, String> item = new HashMap<String, String>();
			item.put("title", cursor.getString(0));
			item.put("url", cursor.getString(1));
			data.add(item);
		}
		cursor.close();
		adapter.notifyDataSetChanged();
	}

	/** 清空浏览记录 */
	@Override
	public void clear() {
		dbHelper.getWritableDatabase().delete("tb_history", null, null);
		loadHistory();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, HtmlActivity.class);
		// HtmlActivity reads the title and webUrl extras. The position indexes data directly,
		// since the adapter shows data in the same order.
		intent.putExtra("title", data.get(position).get("title"));
		intent.putExtra("webUrl", data.get(position).get("url"));
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.history_clear:
			clear();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Closes the helper's database when the screen is destroyed.
		dbHelper.close();
		super.onDestroy();
	}
}
