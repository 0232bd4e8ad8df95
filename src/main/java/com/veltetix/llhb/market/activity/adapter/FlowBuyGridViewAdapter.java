/*
 * Turns a flat JSON object of numbered package fields into a list of maps for a grid. Only entries
 * whose operator id and type match the constructor arguments are kept. Each cell is drawn as a
 * text label, and one selected cell is highlighted. The list is static, so every instance shares
 * it, and each new adapter clears and refills it.
 */
package com.veltetix.llhb.market.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.veltetix.llhb.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * ClassName FlowBuyGridViewAdapter
 */
public class FlowBuyGridViewAdapter extends BaseAdapter {
	private Context context;
	private JSONObject jsonObject;
	/**
	 * Static, so every adapter instance shares this list; a new adapter's initData clears and
	 * refills it for all of them.
	 */
	public static List<Map<String, String>> data = new ArrayList<Map<String, String>>();
	private String opId;
	private String type;
	/**
	 * Starts at 0, so the first cell is highlighted until setSelection is called.
	 */
	private int selection;//选中项

	public FlowBuyGridViewAdapter(Context context,JSONObject jsonObject,String opId,String type)
	{
		super();
		this.context=context;
		this.jsonObject=jsonObject;
		this.opId=opId;
		this.type=type;
		initData();
	}
	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	public void setSelection(int position) {
		selection = position;
		// Redraws the grid so getView moves the highlight to the new position.
		super.notifyDataSetChanged();
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView==null) {
			holder=new ViewHolder();
			convertView=LayoutInflater.from(context).inflate(R.layout.item_flowbuy_gridview,null);
			holder.kind=(TextView)convertView.findViewById(R.id.item_flowBuy_gridview_kind);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		if(position == selection){
			convertView.setBackgroundResource(R.drawable.gridview_selected);
		}else{
			convertView.setBackgroundResource(R.drawable.shap_person_gold);
		}
		holder.kind.setText(data.get(position).get("name"));
		return convertView;
	}

	// 只保留与 opId、type 匹配的套餐
	private void initData() {
		data.clear();
		// Keys carry an index from 1 to "num". For example, num 3 reads opid1 to opid3, and index
		// 2 is kept only when opid2 equals opId and type2 equals type. A missing num gives 0 and
		// an empty list.
		for (int i = 1; i <= jsonObject.optInt("num"); i++) {
			if(opId.equals(jsonObject.optString("opid"+i))&&type.equals(jsonObject.optString("type"+i))){
				Map<String, String> map = new HashMap<String, String>();
				map.put("tcid", jsonObject.optString("tcid" + i));
				map.put("name", jsonObject.optString("name" + i));
				map.put("num", jsonObject.optString("num" + i));
				map.put("amount", jsonObject.optString("amount" + i));
				map.put("status", jsonObject.optString("status" + i));
				data.add(map);
			}
		}
	}
	public static class ViewHolder{
		public TextView kind;
	}
}
