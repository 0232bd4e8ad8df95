/*
 * Loads images from URLs for list adapters. A cached Drawable is returned at once; otherwise the
 * image is downloaded on a new thread and handed back through a Handler callback. loadDrawable
 * checks imageCache, starts the download and posts the result, while loadImageFromUrl does the
 * blocking fetch and decode. Cache entries are soft references, so the collector may drop them
 * under memory pressure, and a later request then downloads again.
 */
package com.veltetix.llhb.market.activity.tools;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class AsyncImageLoader {
	// 子线程和主线程交互完成设置图片操作，因此加入缓存可以提高加载速度
	private Map<String, SoftReference<Drawable>> imageCache;
	private Map<String, SoftReference<Bitmap>> bitmapCache;
	private BitmapFactory.Options options;

	public AsyncImageLoader() {
		// inSampleSize 1 with inJustDecodeBounds false decodes the whole bitmap at full size.
		options = new BitmapFactory.Options();
		// The loading threads write both caches while the main thread reads them.
		imageCache = Collections.synchronizedMap(new HashMap<String, SoftReference<Drawable>>());
		bitmapCache = Collections.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());
		options.inJustDecodeBounds = false;
		options.inSampleSize = 1;
	}

	@SuppressLint("HandlerLeak")
	public Drawable loadDrawable(final String imageUrl, final Context context,
			final ImageCallback callback) {
		// 加这个是为了提高加载数据速度的，如果需要实时动态更新图片，则不要这一段
		if (imageCache.containsKey(imageUrl)) {// 如果缓存包含了当前需要加下载的图片
			SoftReference<Drawable> softReference = imageCache.get(imageUrl);// 获取缓存图片的软引用
			// A failed download caches a reference to null, and a cleared soft reference also
			// reads null, so both fall through to a fresh download.
			if (softReference.get() != null) {// 从软引用中读取图片，如果非空，则读取成功
				return softReference.get();// 返回读取到的图片
			}
		}

		// The no-argument Handler binds to the calling thread's Looper, so loadDrawable must be
		// called on a thread that has one, and the callback runs on that thread.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				callback.imageLoaded((Drawable) msg.obj, imageUrl);// 回调，传入读取到的图片对象和图片地址
			}
		};
		// 开子线程载入图片资源，然后让主线程执行回调函数
		new Thread() {
			@Override
			public void run() {
				Drawable drawable = loadImageFromUrl(imageUrl, context);
				imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
				handler.sendMessage(handler.obtainMessage(0, drawable));
			}
		}.start();
		// Null means the image is pending. Each miss starts its own thread, even for a URL that is
		// already being fetched.
		return null;
	}

	public Drawable loadImageFromUrl(String urlString, Context context) {
		Drawable drawable = null;
		try {
			// The literal "null" or an empty string gives a null Drawable without any request. A
			// null urlString throws inside the try and also ends as null.
			if (!urlString.equals("null") && !urlString.equals("")) {
				URL url = new URL(urlString);
				HttpURLConnection httpcon = (HttpURLConnection) url.openConnection();
				// 20000 ms is a 20-second connect timeout; no read timeout is set.
				httpcon.setConnectTimeout(20000);
				InputStream inputStream = httpcon.getInputStream();
				Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null, options);
				SoftReference<Bitmap> softReferences = new SoftReference<Bitmap>(bitmap);
				bitmapCache.put(urlString, softReferences);
				drawable = new BitmapDrawable(bitmap);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return drawable;
	}

	public interface ImageCallback {
		public void imageLoaded(Drawable imageDrawable, String imageUrl);
	}
}
