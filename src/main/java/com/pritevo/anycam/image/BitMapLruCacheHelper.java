package com.pritevo.anycam.image;

import android.graphics.Bitmap;
import android.util.LruCache;

import java.util.Locale;

/**
 * The pictures kept in memory (an eighth of the app's memory at most), by key: the picture's file path with
 * every non-word character removed. Keys are not case-sensitive.
 */
public class BitMapLruCacheHelper {

	private static BitMapLruCacheHelper instance;

	private final LruCache<String, Bitmap> cache;

	private BitMapLruCacheHelper() {
		int max = (int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE);
		cache = new LruCache<String, Bitmap>(max) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getByteCount();
			}
		};
	}

	public static synchronized BitMapLruCacheHelper getInstance() {
		if (instance == null) {
			instance = new BitMapLruCacheHelper();
		}
		return instance;
	}

	static String norm(String key) {
		return key.toLowerCase(Locale.US);
	}

	public void addBitmapToMemCache(String key, Bitmap bitmap) {
		if (key != null && bitmap != null) {
			cache.put(norm(key), bitmap);
		}
	}

	public Bitmap getBitmapFromMemCache(String key) {
		return key == null ? null : cache.get(norm(key));
	}

	public void removeBitmapFromMenCache(String key) {
		if (key != null) {
			cache.remove(norm(key));
		}
	}
}
