/*
 * Supplies a Gallery with one fixed-size ImageView per entry in a JSON array, showing the image at
 * that entry's "photo" URL. AsyncPhotoLoader either returns a drawable at once or later invokes a
 * callback. Each view is tagged with its URL so the callback can find it again. getScale gives a
 * size factor that halves with each step from the centre.
 */
package com.veltetix.llhb.game.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.veltetix.llhb.R;
import com.game.jinjuzigame.bean.AsyncPhotoLoader;

import org.json.JSONArray;

public class GamePhotosAdapter extends BaseAdapter {
	private Context mContext;
	private JSONArray imgArray;
	private int mWidth;
	private int mHeight;

	private AsyncPhotoLoader photoLoader;

	public GamePhotosAdapter(Context c, JSONArray arr, int w, int h) {
		mContext = c;
		imgArray = arr;
		mWidth = w;
		mHeight = h;
		photoLoader = new AsyncPhotoLoader();
	}

	public int getCount() {
		// The item count equals the array length, and getItem and getItemId both just return the
		// position.
		return imgArray.length();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		ImageView imageView = (ImageView) convertView;

		if (imageView == null) {
			imageView = new ImageView(mContext);
			String url = imgArray.optJSONObject(position).optString("photo");

			// The URL tag is the only link between this view and the callback below.
			imageView.setTag(url);

			Drawable drawable = photoLoader.loadDrawable(url, mContext, false,  new AsyncPhotoLoader.ImageCallback() {

				public void imageLoaded(Drawable imageDrawable, String imageUrl) {
					// The view is found through the parent by tag rather than captured, so the
					// callback does nothing when no view with that URL remains in the gallery.
					ImageView imageViewByTag = (ImageView) parent.findViewWithTag(imageUrl);
					
					if (imageViewByTag != null) {
						if (imageDrawable != null) {
							imageViewByTag.setImageDrawable(imageDrawable);
						} else {
							// A failed load leaves the empty-photo image in place of the loading
							// placeholder.
							imageViewByTag.setImageResource(R.drawable.photo_empty);
						}
					}
				}
			});
			
			// A null drawable means the image is not ready yet, so the loading placeholder shows
			// until the callback replaces it.
			if (drawable == null) {
				imageView.setImageResource(R.drawable.photo_load);
			}else{
				imageView.setImageDrawable(drawable);
			}
			
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setLayoutParams(new Gallery.LayoutParams(mWidth,mHeight));
			imageView.setBackgroundResource(R.drawable.background_normal);
			
		}
		
		return imageView;
	}

	/**
	 * Gives 1 / 2^|offset| whatever focused is, so offset 0 gives 1.0, offset -1 gives 0.5 and
	 * offset 3 gives 0.125.
	 */
	public float getScale(boolean focused, int offset) {
		/* Formula: 1 / (2 ^ |offset|) */
		return Math.max(0, 1.0f / (float) Math.pow(2, Math.abs(offset)));
	}
}
