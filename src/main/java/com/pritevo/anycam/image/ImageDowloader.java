package com.pritevo.anycam.image;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Looks pictures up by key in the memory cache, then in the file cache (and keeps what it finds there in
 * memory). Pictures come into the caches when they are saved (see savePicture).
 */
public class ImageDowloader {

	private final FileCacheUtils fileCache;

	public ImageDowloader(Context context) {
		fileCache = new FileCacheUtils(context);
	}

	/** The cached picture of that key, or null. */
	public Bitmap showCacheBitmap(String key) {
		BitMapLruCacheHelper memory = BitMapLruCacheHelper.getInstance();
		Bitmap bitmap = memory.getBitmapFromMemCache(key);
		if (bitmap == null) {
			bitmap = fileCache.getFromSDCard(key);
			memory.addBitmapToMemCache(key, bitmap);
		}
		return bitmap;
	}
}
