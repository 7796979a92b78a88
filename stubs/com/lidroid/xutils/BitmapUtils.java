/* Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: shows pictures in views, with caches. */
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads a local file path, a "drawable://<resource id>" uri or an http(s) picture off the main
 * thread, scaled down to the screen, and shows it in an ImageView (as a background in other views).
 * Pictures are kept in a memory cache by uri; downloads also in a disk cache under the cache dir.
 */
public class BitmapUtils {
	private static final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(
			(int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};
	private static final ExecutorService loader = Executors.newFixedThreadPool(3);
	/** The uri each view was last asked to show, so a late load does not overwrite a newer one. */
	private static final Map<View, String> shown = new WeakHashMap<View, String>();

	private final Context context;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private int loadingImage;
	private int loadFailedImage;

	public BitmapUtils(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public void configDefaultLoadingImage(int resId) {
		loadingImage = resId;
	}

	public void configDefaultLoadFailedImage(int resId) {
		loadFailedImage = resId;
	}

	public <T extends View> void display(final T container, final String uri) {
		synchronized (shown) {
			shown.put(container, uri);
		}
		Bitmap cached = uri == null ? null : memoryCache.get(uri);
		if (cached != null) {
			show(container, cached);
			return;
		}
		if (loadingImage != 0) {
			showResource(container, loadingImage);
		}
		if (uri == null || uri.length() == 0) {
			showResource(container, loadFailedImage);
			return;
		}
		loader.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = load(uri);
				if (bitmap != null) {
					memoryCache.put(uri, bitmap);
				}
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						synchronized (shown) {
							if (!uri.equals(shown.get(container))) {
								return;
							}
						}
						if (bitmap != null) {
							show(container, bitmap);
						} else {
							showResource(container, loadFailedImage);
						}
					}
				});
			}
		});
	}

	/** Empties the memory cache and the disk cache. */
	public void clearCache() {
		memoryCache.evictAll();
		clearDiskCache();
	}

	public void clearDiskCache() {
		File[] files = diskCacheDir().listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
	}

	/** Forgets one picture in both caches. */
	public void clearCache(String uri) {
		memoryCache.remove(uri);
		diskCacheFile(uri).delete();
	}

	private Bitmap load(String uri) {
		try {
			if (uri.startsWith("drawable://")) {
				return BitmapFactory.decodeResource(context.getResources(), Integer.parseInt(uri.substring(11)));
			}
			if (uri.startsWith("http://") || uri.startsWith("https://")) {
				File file = diskCacheFile(uri);
				if (!file.exists()) {
					download(uri, file);
				}
				return decodeFile(file.getPath());
			}
			return decodeFile(uri.startsWith("file://") ? uri.substring(7) : uri);
		} catch (Exception e) {
			return null;
		}
	}

	private Bitmap decodeFile(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		int max = Math.max(Math.max(metrics.widthPixels, metrics.heightPixels), 1);
		int sample = 1;
		while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= max) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	private static void download(String uri, File file) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(uri).openConnection();
		connection.setConnectTimeout(15000);
		connection.setReadTimeout(30000);
		File part = new File(file.getPath() + ".part");
		InputStream in = connection.getInputStream();
		try {
			OutputStream out = new FileOutputStream(part);
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) > 0) {
					out.write(buffer, 0, n);
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
			connection.disconnect();
		}
		if (!part.renameTo(file)) {
			part.delete();
		}
	}

	private File diskCacheDir() {
		File dir = new File(context.getCacheDir(), "xBitmapCache");
		dir.mkdirs();
		return dir;
	}

	private File diskCacheFile(String uri) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(uri.getBytes("UTF-8"));
			StringBuilder name = new StringBuilder();
			for (byte b : digest) {
				name.append(String.format("%02x", b & 0xff));
			}
			return new File(diskCacheDir(), name.toString());
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private void show(View view, Bitmap bitmap) {
		if (view instanceof ImageView) {
			((ImageView) view).setImageBitmap(bitmap);
		} else {
			view.setBackground(new BitmapDrawable(context.getResources(), bitmap));
		}
	}

	private void showResource(View view, int resId) {
		if (resId == 0) {
			return;
		}
		if (view instanceof ImageView) {
			((ImageView) view).setImageResource(resId);
		} else {
			view.setBackgroundResource(resId);
		}
	}
}
