package com.veltetix.llhb.market.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltetix.llhb.R;
import com.veltetix.llhb.market.activity.tools.AsyncImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

/**
 * Lists rows of a local icon and a title from each data map, plus a remote picture whose URL is at
 * the same index in the url list. The picture comes from AsyncImageLoader: a cached image is set
 * at once, otherwise a loading placeholder is shown and the callback later looks the view up by
 * its URL tag. Pictures fill the width and are one fifth of the screen height, stretched with
 * FIT_XY. Backgrounds are set with setBackground, an API 16 method, with the NewApi lint check
 * suppressed.
 */
public class Adapte_Hongbao extends BaseAdapter {
	List<Map<String, Object>> data;
	private LayoutInflater inflater;
	Context context;
	List<String> url;
	int screenWidth, screenHeight;
	AsyncImageLoader imageLoader;
	LinearLayout.LayoutParams params;

	public Adapte_Hongbao(Context context, List<Map<String, Object>> data,
			List<String> url) {

		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this.data = data;
		this.url = url;
		DisplayMetrics dm2 = context.getResources().getDisplayMetrics();
		screenWidth = dm2.widthPixels;
		screenHeight = dm2.heightPixels;
		imageLoader = new AsyncImageLoader();
		params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.width = LinearLayout.LayoutParams.FILL_PARENT;
		// For example, a 1280 px tall screen gives 1280 / 5 = 256 px per picture.
		params.height = (screenHeight / 5);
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
	public View getView(final int position, View convertView, final ViewGroup parent) {

		// 每次都重新加载布局
		ViewHolder holder = null;
		// This test always passes because holder is null just above, so a new row is inflated on
		// every call.
		if (holder == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(
					R.layout.market_adaper_hongbao, null);
			holder.adapermeleft = (ImageView) convertView
					.findViewById(R.id.adapermeleft);
			holder.adapermecent = (TextView) convertView
					.findViewById(R.id.adapermecent);


			holder.hongbao_img = (ImageView) convertView
					.findViewById(R.id.hongbao_img);
			convertView.setTag(holder);
		}
		holder = (ViewHolder) convertView.getTag();
		// The map's "image" entry is unboxed as an Integer resource id; a missing entry throws.
		holder.adapermeleft.setBackgroundResource((Integer) data
				.get(position).get("image"));
		holder.adapermecent.setText((CharSequence) data.get(position).get("title"));

		// The tag is set before loading so the callback can match the view; url must be at least
		// as long as data.
		holder.hongbao_img.setTag(url.get(position));
		Drawable drawable = imageLoader.loadDrawable(url.get(position),
				context, new AsyncImageLoader.ImageCallback() {

					@Override
					public void imageLoaded(Drawable imageDrawable,
							String imageUrl) {
						ImageView imageViewByTag = (ImageView) parent
								.findViewWithTag(imageUrl);
						if (imageViewByTag != null) {
							// A null image means the download or decode failed, so the empty-photo
							// resource replaces the loading placeholder.
							if (imageDrawable != null) {
								imageViewByTag.setBackground(imageDrawable);
							} else {
								imageViewByTag
										.setBackgroundResource(R.drawable.photo_empty);
							}
						}
					}
				});

		if (drawable == null) {
			holder.hongbao_img
					.setBackgroundResource(R.drawable.photo_load);
		} else {
			holder.hongbao_img.setBackground(drawable);
		}
		holder.hongbao_img.setScaleType(ImageView.ScaleType.FIT_XY);
		holder.hongbao_img.setLayoutParams(params);

		return convertView;
	}

	class ViewHolder {
		ImageView adapermeleft;
		TextView adapermecent;
		ImageView hongbao_img;
	}

	/**
	 * Drains the stream into a byte array in chunks of up to 100 bytes. It stops when read returns
	 * -1 or an IOException occurs, returning whatever was collected, and does not close the
	 * stream.
	 */
	public final static byte[] input2byte(InputStream inStream) {

		ByteArrayOutputStream swapStream = new ByteArrayOutputStream();

		byte[] buff = new byte[1024];

		int rc = 0;

		try {
			while ((rc = inStream.read(buff, 0, 100)) > 0) {

				swapStream.write(buff, 0, rc);

			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return swapStream.toByteArray();

	}

}
