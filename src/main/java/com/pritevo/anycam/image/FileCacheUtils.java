package com.pritevo.anycam.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The pictures kept on storage between runs, by the same keys as {@link BitMapLruCacheHelper}: one file a key
 * in the app's external cache folder (the internal one when there is no external storage).
 */
public class FileCacheUtils {

	private final File dir;

	public FileCacheUtils(Context context) {
		File base = context.getExternalCacheDir();
		if (base == null) {
			base = context.getCacheDir();
		}
		dir = new File(base, "images");
	}

	private File file(String key) {
		return new File(dir, BitMapLruCacheHelper.norm(key));
	}

	public void saveToSDCard(String key, Bitmap bitmap) {
		if (key == null || bitmap == null || (!dir.isDirectory() && !dir.mkdirs())) {
			return;
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file(key));
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (IOException e) {
			file(key).delete();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					// nothing more to do
				}
			}
		}
	}

	public Bitmap getFromSDCard(String key) {
		if (key == null) {
			return null;
		}
		File f = file(key);
		return f.isFile() ? BitmapFactory.decodeFile(f.getPath()) : null;
	}

	public void removeFromSDCard(String key) {
		if (key != null) {
			file(key).delete();
		}
	}
}
