/*
 * Shows a JSON array as a list with one row per entry. Each row's text is read by position from
 * the array.
 */
package com.game.jinjuzigame.main;

import org.json.JSONArray;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.game.jinjuzigame.R;

/**
 * 任务规则列表，每行一条 rule。
 */
public class SoftdoneStatusAdapter extends BaseAdapter {
	private final Context context;
	private final JSONArray rules;

	public SoftdoneStatusAdapter(Context context, JSONArray rules) {
		this.context = context;
		// A null array becomes an empty one, so getCount returns 0 and no row is ever requested.
		this.rules = rules == null ? new JSONArray() : rules;
	}

	@Override
	public int getCount() {
		return rules.length();
	}

	@Override
	public Object getItem(int position) {
		return rules.opt(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A row is inflated only when the list has no recycled view to hand over. A recycled
			// row just gets its text replaced below.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_soft_listview_donestatus, parent, false);
		}
		((TextView) convertView.findViewById(R.id.item_sort_status)).setText(rules.optString(position));
		return convertView;
	}
}
