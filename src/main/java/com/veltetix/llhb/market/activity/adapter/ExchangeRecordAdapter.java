/*
 * Adapts the JSONArray of exchange records to platform two-line rows. The product name goes on
 * top, and the bank, account and time go on the second line. getCount reads the array's length on
 * each call, and the row id is simply the position.
 */
package com.veltetix.llhb.market.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 兑换记录：get_HistoryList 返回的 history 数组，每条 {ProductName, Bank, Account, Time}。
 */
public class ExchangeRecordAdapter extends BaseAdapter {
	private Context context;
	private JSONArray history;

	public ExchangeRecordAdapter(Context context, JSONArray history) {
		this.context = context;
		this.history = history;
	}

	@Override
	public int getCount() {
		return history.length();
	}

	@Override
	public Object getItem(int position) {
		return history.optJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A recycled row is reused; only a null convertView inflates a new two-line layout.
			convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
		}
		JSONObject item = history.optJSONObject(position);
		// A missing or non-object entry becomes an empty object, so optString gives empty strings
		// instead of throwing.
		if (item == null) {
			item = new JSONObject();
		}
		((TextView) convertView.findViewById(android.R.id.text1)).setText(item.optString("ProductName"));
		((TextView) convertView.findViewById(android.R.id.text2)).setText(item.optString("Bank") + " "
				+ item.optString("Account") + "  " + item.optString("Time"));
		return convertView;
	}
}
