/*
 * LruCache of 64 bitmaps keyed by URL, each counted as one entry. The least recently used is
 * evicted first, and LruCache is thread-safe.
 */
package com.quadania.sdk.payment.util;

import android.graphics.Bitmap;
import android.util.LruCache;

/** 按URL缓存的图片 */
public class ImageCache {
	private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(64);

	public Bitmap get(String url) {
		return cache.get(url);
	}

	public void put(String url, Bitmap bitmap) {
		cache.put(url, bitmap);
	}
}
