/*
 * Lists rows read from one flat JSONObject. "num" gives the row count, and the row at zero-based
 * position n reads the keys "title" and "pic" suffixed with n+1. Each row shows a fixed icon, its
 * title and a picture loaded through AsyncImageLoader. The picture's ImageView is tagged with its
 * URL so the asynchronous callback can find it again in the parent.
 */
package com.veltetix.llhb.market.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltetix.llhb.R;
import com.veltetix.llhb.market.activity.tools.AsyncImageLoader;

import org.json.JSONObject;

public class ActivityListAdapter extends BaseAdapter {

	private JSONObject json;
	private Context context;
	private AsyncImageLoader imageLoader;
	int sdk = Build.VERSION.SDK_INT;

	public ActivityListAdapter(Context context, JSONObject json) {
		this.context = context;
		this.json = json;
		imageLoader = new AsyncImageLoader();
	}

	@Override
	public int getCount() {
		// optInt gives 0 when "num" is missing, which makes an empty list.
		return json.optInt("num");
	}

	@Override
	public Object getItem(int position) {
		// Uses the position itself as the key, e.g. "0", and returns an empty string if that key
		// is absent.
		return json.optString(position + "");
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_activity_listview, null);
			holder.title = (TextView) convertView.findViewById(R.id.item_activity_title);
			holder.icon = (ImageView) convertView.findViewById(R.id.item_activity_icon);
			holder.image = (ImageView) convertView.findViewById(R.id.item_activity_image);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Keys are one-based: position 0 reads "title1" and "pic1".
		holder.title.setText(json.optString("title" + (position + 1)));
		holder.icon.setBackgroundResource(R.drawable.app_icon);
		// This tag must be set before loadDrawable, because the callback finds the view by it.
		// Once a recycled row is retagged with another URL, a late callback for the old URL no
		// longer finds that row.
		holder.image.setTag(json.optString("pic" + (position + 1)));
		Drawable drawable = imageLoader.loadDrawable(json.optString("pic" + (position + 1)), context,
				new AsyncImageLoader.ImageCallback() {
					@SuppressLint("NewApi")
					public void imageLoaded(Drawable imageDrawable, String imageUrl) {
						ImageView imageViewByTag = (ImageView) parent.findViewWithTag(imageUrl);
						if (imageViewByTag != null) {
							if (imageDrawable != null) {
								if (sdk < 16) {
									imageViewByTag.setBackgroundDrawable(imageDrawable);
								} else {
									imageViewByTag.setBackground(imageDrawable);
								}
								// Redraws the list so getView runs again and now finds the image
								// in the cache. A failed load does not trigger a redraw.
								notifyDataSetChanged();
							} else {
								imageViewByTag.setBackgroundResource(R.drawable.photo_empty);
							}
						}
					}
				});
		if (drawable == null) {
			holder.image.setBackgroundResource(R.drawable.photo_load);
		} else {
			if (sdk < 16) {
				holder.image.setBackgroundDrawable(drawable);
			} else {
				holder.image.setBackground(drawable);
			}
		}
		return convertView;
	}

	public static class ViewHolder {
		private TextView title;
		private ImageView icon, image;
	}
}
