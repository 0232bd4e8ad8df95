package com.veltetix.llhb.market.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.veltetix.llhb.R;
import com.veltetix.llhb.market.activity.tools.AsyncImageLoader;

import java.util.List;

/**
 * Shows a list or grid of local drawables given as resource ids. Each image is stretched with
 * FIT_XY into a square one eighth of the screen height on each side, and a fresh row view is
 * inflated on every getView call.
 */
public class Adapte_Logo extends BaseAdapter {
	List<Integer> data;
	private LayoutInflater inflater;
	Context context;
	int screenWidth, screenHeight;
	AsyncImageLoader imageLoader;
	LinearLayout.LayoutParams params;

	public Adapte_Logo(Context context, List<Integer> data
	) {

		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this.data = data;
		DisplayMetrics dm2 = context.getResources().getDisplayMetrics();
		screenWidth = dm2.widthPixels;
		screenHeight = dm2.heightPixels;
		imageLoader = new AsyncImageLoader();
		params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Both sides come from the screen height, so cells stay square. For example, 1920 px tall
		// gives 240 x 240 px.
		params.width = (screenHeight / 8);
		params.height = (screenHeight / 8);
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

	@SuppressLint("NewApi")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// 每次都重新加载布局
		ViewHolder holder = null;
		// holder is always null here, so convertView is replaced each time and the tag read below
		// is the holder just stored.
		if (holder == null) {
			holder = new ViewHolder();
			convertView = inflater
					.inflate(R.layout.market_adaper_logo, null);

			holder.logo_img = (ImageView) convertView
					.findViewById(R.id.logo_img);
			convertView.setTag(holder);
		}
		holder = (ViewHolder) convertView.getTag();

		holder.logo_img.setScaleType(ImageView.ScaleType.FIT_XY);
		holder.logo_img.setLayoutParams(params);
		holder.logo_img
				.setBackgroundResource((data.get(position)));

		return convertView;
	}

	class ViewHolder {
		ImageView logo_img;
	}

}
