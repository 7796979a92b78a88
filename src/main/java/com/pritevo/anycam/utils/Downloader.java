package com.pritevo.anycam.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

/**
 * Downloads a file with several threads, each fetching its part of the file by an HTTP range. What
 * each part has fetched is kept in preferences "downloader" by URL, so a paused or failed download
 * goes on from there. The handler gets message 1 (obj: the URL, arg1: bytes added) as data arrives,
 * and message 2 when a part failed and the download should be started again.
 */
public class Downloader {
	private static final Set<String> downloading = new HashSet<String>();

	private final String urlstr;
	private final String localfile;
	private final int threadcount;
	private final Handler handler;
	private final SharedPreferences records;
	private volatile boolean paused;
	private int fileSize;

	public Downloader(String urlstr, String localfile, int threadcount, Context context, Handler handler) {
		this.urlstr = urlstr;
		this.localfile = localfile;
		this.threadcount = threadcount;
		this.handler = handler;
		this.records = context.getSharedPreferences("downloader", Context.MODE_PRIVATE);
	}

	/** True while a download of this URL runs, in this or another Downloader. */
	public boolean isdownloading() {
		synchronized (downloading) {
			return downloading.contains(urlstr);
		}
	}

	/** The size and what is done; on the first call it asks the server the size and plans the parts. Blocks. */
	public LoadInfo getDownloaderInfors() {
		fileSize = records.getInt(urlstr + "#size", -1);
		if (fileSize < 0) {
			fileSize = 0;
			HttpURLConnection conn = null;
			try {
				conn = open();
				int size = conn.getContentLength();
				if (conn.getResponseCode() == 200 && size > 0) {
					RandomAccessFile file = new RandomAccessFile(localfile, "rw");
					file.setLength(size);
					file.close();
					SharedPreferences.Editor editor = records.edit().putInt(urlstr + "#size", size);
					int part = size / threadcount;
					for (int i = 0; i < threadcount; i++) {
						editor.putInt(urlstr + "#start" + i, i * part);
						editor.putInt(urlstr + "#end" + i, i == threadcount - 1 ? size - 1 : (i + 1) * part - 1);
						editor.putInt(urlstr + "#done" + i, 0);
					}
					editor.commit();
					fileSize = size;
				}
			} catch (Exception e) {
				Log.e("Downloader", urlstr + ": " + e);
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}
		}
		int complete = 0;
		for (int i = 0; i < threadcount; i++) {
			complete += records.getInt(urlstr + "#done" + i, 0);
		}
		return new LoadInfo(fileSize, complete);
	}

	/** Starts the parts not yet complete, unless this URL is already downloading. */
	public void download() {
		if (fileSize <= 0) {
			handler.sendEmptyMessage(2);
			return;
		}
		synchronized (downloading) {
			if (!downloading.add(urlstr)) {
				return;
			}
		}
		paused = false;
		final int[] running = {threadcount};
		final boolean[] failed = {false};
		for (int i = 0; i < threadcount; i++) {
			final int part = i;
			new Thread() {
				@Override
				public void run() {
					boolean ok = fetch(part);
					boolean restart = false;
					synchronized (running) {
						failed[0] |= !ok;
						if (--running[0] == 0) {
							synchronized (downloading) {
								downloading.remove(urlstr);
							}
							restart = failed[0];
						}
					}
					if (restart && !paused) {
						handler.sendEmptyMessage(2);
					}
				}
			}.start();
		}
	}

	private boolean fetch(int part) {
		int start = records.getInt(urlstr + "#start" + part, 0);
		int end = records.getInt(urlstr + "#end" + part, -1);
		int done = records.getInt(urlstr + "#done" + part, 0);
		if (start + done > end) {
			return true;
		}
		HttpURLConnection conn = null;
		RandomAccessFile file = null;
		try {
			conn = open();
			conn.setRequestProperty("Range", "bytes=" + (start + done) + "-" + end);
			InputStream in = conn.getInputStream();
			if (conn.getResponseCode() == 200) {
				// the server ignored the range: skip to the part's position
				long skip = start + done;
				while (skip > 0) {
					long n = in.skip(skip);
					if (n <= 0) {
						return false;
					}
					skip -= n;
				}
			}
			file = new RandomAccessFile(localfile, "rwd");
			file.seek(start + done);
			byte[] buf = new byte[8192];
			int n;
			while (!paused && start + done <= end && (n = in.read(buf, 0, Math.min(buf.length, end - start - done + 1))) != -1) {
				file.write(buf, 0, n);
				done += n;
				records.edit().putInt(urlstr + "#done" + part, done).apply();
				Message msg = handler.obtainMessage(1, urlstr);
				msg.arg1 = n;
				msg.sendToTarget();
			}
			return start + done > end;
		} catch (Exception e) {
			Log.e("Downloader", urlstr + " part " + part + ": " + e);
			return false;
		} finally {
			try {
				if (file != null) {
					file.close();
				}
			} catch (Exception e) {
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private HttpURLConnection open() throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(urlstr).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(15000);
		return conn;
	}

	/** Stops the running parts; what they fetched stays for the next download. */
	public void pause() {
		paused = true;
	}

	/** Forgets what was fetched of this URL. */
	public void delete(String url) {
		SharedPreferences.Editor editor = records.edit().remove(url + "#size");
		for (int i = 0; i < threadcount; i++) {
			editor.remove(url + "#start" + i).remove(url + "#end" + i).remove(url + "#done" + i);
		}
		editor.commit();
	}

	/** Makes this Downloader ready for a new download. */
	public void reset() {
		paused = false;
		fileSize = 0;
	}
}
