/*
 * Feeds a Gallery with image views, one per entry of a JSON array of image URLs. Each new view is
 * tagged with its URL and asks AsyncPhotoLoader for the drawable. A drawable returned at once is
 * shown directly; otherwise a loading picture is shown and the callback later finds the view by
 * its tag in the parent. Every view gets the width and height passed to the constructor.
 */
package com.game.jinjuzigame.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.game.jinjuzigame.R;
import com.game.jinjuzigame.bean.AsyncPhotoLoader;

import org.json.JSONArray;
import org.json.JSONException;

public class GalleryAdapter extends BaseAdapter {
    private Context mContext;
    private JSONArray imgArray;
    private int mWidth;
    private int mHeight;
	private AsyncPhotoLoader photoLoader;
	public GalleryAdapter(Context c,JSONArray jsonArray,int width,int height) {
        mContext = c;
        imgArray = jsonArray;
        mWidth = width;
        mHeight = height;
        photoLoader = new AsyncPhotoLoader();
    }

    public int getCount() {
        return imgArray.length();
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Halves with each step away from the focus. Offset 0 gives 1.0, and offset -2 or 2 gives
     * 0.25.
     */
    public float getScale(boolean focused, int offset) {
        return Math.max(0, 1.0f / (float)Math.pow(2, Math.abs(offset)));
    }

    public View getView(int position, View convertView, final ViewGroup parent) {
    	ImageView imageView = (ImageView) convertView;
    	// Setup runs only for a newly made view; a passed-in view is returned unchanged.
    	if(imageView == null) {
	        imageView = new ImageView(mContext);
	        try {
				String imgUrl = imgArray.getString(position);
				imageView.setTag(imgUrl);
				Drawable imgDrawable = photoLoader.loadDrawable(imgUrl, mContext, false,new AsyncPhotoLoader.ImageCallback() {
					
					@Override
					public void imageLoaded(Drawable imageDrawable, String imageUrl) {
						// Looks the view up by its URL tag instead of holding a reference, so a
						// view no longer under the parent is skipped.
						ImageView imageViewByTag = (ImageView) parent.findViewWithTag(imageUrl);
						if(imageViewByTag != null){
							if(imageDrawable != null){
								imageViewByTag.setImageDrawable(imageDrawable);
							}
							else{
								// A load that finished with no drawable shows the empty picture.
								imageViewByTag.setImageResource(R.drawable.photo_empty);
							}
						}
					}
				});
				if(imgDrawable == null){
					imageView.setImageResource(R.drawable.photo_load);
				}
				else{
					imageView.setImageDrawable(imgDrawable);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// A bad index or a non-string entry shows the no-picture image.
				imageView.setImageResource(R.drawable.nopic_240);
			}
	        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
	        imageView.setLayoutParams(new Gallery.LayoutParams(mWidth, mHeight));
	        imageView.setBackgroundResource(R.drawable.background_normal);
    	}
        return imageView;
    }
}
