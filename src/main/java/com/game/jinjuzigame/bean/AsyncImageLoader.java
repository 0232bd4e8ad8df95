/*
 * Game-center image loading reuses the app's loader. The four-argument overload does not use its
 * cache flag and forwards to the inherited three-argument one.
 */
package com.game.jinjuzigame.bean;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * 游戏中心的图片加载，沿用应用的 AsyncImageLoader；图片总是缓存。
 */
public class AsyncImageLoader extends com.veltetix.llhb.market.activity.tools.AsyncImageLoader {

	public Drawable loadDrawable(String imageUrl, Context context, boolean cache, ImageCallback callback) {
		return loadDrawable(imageUrl, context, callback);
	}
}
