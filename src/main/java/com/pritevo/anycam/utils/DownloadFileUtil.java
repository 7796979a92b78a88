package com.pritevo.anycam.utils;

import android.os.Environment;

import com.pritevo.anycam.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Downloads the account's head picture to <external storage>/langtao/head/<userName>.jpg.
 */
public class DownloadFileUtil {
	/** Blocks: call off the main thread. False when nothing was saved. */
	public boolean saveToFile(String url) {
		if (url == null || url.length() == 0) {
			return false;
		}
		File file = new File(Environment.getExternalStorageDirectory() + "/langtao/head/" + Constants.userName + ".jpg");
		file.getParentFile().mkdirs();
		try (InputStream in = new URL(url).openStream();
			 OutputStream out = new FileOutputStream(file)) {
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			return true;
		} catch (Exception e) {
			Log.e("DownloadFileUtil", url + ": " + e);
			file.delete();
			return false;
		}
	}
}
