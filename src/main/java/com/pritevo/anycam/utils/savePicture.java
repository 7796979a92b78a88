package com.pritevo.anycam.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import com.pritevo.anycam.Constants;
import com.pritevo.anycam.image.BitMapLruCacheHelper;
import com.pritevo.anycam.image.FileCacheUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves the user's head picture ({@code <external>/langtao/head/<user>.jpg}) and each camera's last picture
 * ({@code <external>/langtao/lastpicture/<gid>.jpg}). A last picture also goes into the picture caches under
 * its path with the non-word characters removed, which is how the device list looks it up.
 */
public class savePicture {

	public static void saveBitmaptoJpgLocal(Bitmap bmp, Context context) {
		save(bmp, new File(Environment.getExternalStorageDirectory() + "/langtao/head/" + Constants.userName + ".jpg"));
	}

	public static void saveBitmaptoJpgLocal2(Bitmap bmp, String gid, Context context) {
		File file = new File(Environment.getExternalStorageDirectory() + Constants.LANGTAO_LASTPICTURE + gid + ".jpg");
		if (save(bmp, file)) {
			String key = file.getPath().replaceAll("[^\\w]", "");
			BitMapLruCacheHelper.getInstance().addBitmapToMemCache(key, bmp);
			new FileCacheUtils(context).saveToSDCard(key, bmp);
		}
	}

	private static boolean save(Bitmap bmp, File file) {
		if (bmp == null || !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return false;
		}
		File dir = file.getParentFile();
		if (!dir.isDirectory() && !dir.mkdirs()) {
			return false;
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			return bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
		} catch (IOException e) {
			return false;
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
}
