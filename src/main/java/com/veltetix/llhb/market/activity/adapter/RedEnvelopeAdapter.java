/*
 * Grid adapter over a product JSONArray that highlights one cell. setSelection stores the position
 * and notifies the grid, and getView gives the matching cell the selected background and every
 * other cell the gold one. A null list becomes an empty array, so the grid shows no cells.
 */
package com.veltetix.llhb.market.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.veltetix.llhb.R;

import org.json.JSONArray;

/**
 * 红包提现套餐：get_ProductList 返回的 productList 数组，格子显示 ProductName，选中项高亮。
 */
public class RedEnvelopeAdapter extends BaseAdapter {
	private Context context;
	private JSONArray productList;
	/**
	 * Starts at 0, so the first product is highlighted until setSelection is called.
	 */
	private int selection;//选中项

	public RedEnvelopeAdapter(Context context, JSONArray productList) {
		this.context = context;
		this.productList = productList == null ? new JSONArray() : productList;
	}

	@Override
	public int getCount() {
		return productList.length();
	}

	@Override
	public Object getItem(int position) {
		return productList.optJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setSelection(int position) {
		selection = position;
		super.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_flowbuy_gridview, null);
		}
		// The background is set on every call, recycled views included, so a reused cell never
		// keeps a stale highlight.
		convertView.setBackgroundResource(position == selection ? R.drawable.gridview_selected : R.drawable.shap_person_gold);
		TextView kind = (TextView) convertView.findViewById(R.id.item_flowBuy_gridview_kind);
		kind.setText(productList.optJSONObject(position).optString("ProductName"));
		return convertView;
	}
}
