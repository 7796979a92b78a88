package com.pritevo.anycam.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.os.Environment;

import com.pritevo.anycam.Constants;
import com.pritevo.anycam.activity.localfile.LocalFile;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The phone's own pictures and recordings of the cameras. Snapshots ("png") and recordings (".BareStream",
 * written by the video SDK at the path {@link #getName} gives, with a ".ngp" thumbnail beside them) are kept
 * per user in {@code <external storage>/langtao/localfile/<user>/}, named {@code <device>_<time>[_<channel>]}.
 * The alarm pictures downloaded from the cameras go to {@code <external storage>/langtao/testalarm/<user>/<gid>/}.
 */
public class saveBitmaptoPng {

	/** The user name the screens use for captures while nobody is logged in. */
	private static final String LOCAL_USER = "log@localby.hy762458";
	private static final String LOCAL_FILE_DIR = "/langtao/localfile/";
	private static final String ALARM_DIR = "/langtao/testalarm/";
	private static final String PNG = ".png";
	private static final String THUMBNAIL = ".ngp";
	private static final long SEVEN_DAYS = 7L * 24 * 60 * 60 * 1000;

	/** Recordings found by the last {@link #getLocalFile} scan. */
	private static ArrayList<LocalFile> lastVideos = new ArrayList<LocalFile>();
	/** Folder of the last scan, where the recordings' thumbnails lie. */
	private static File lastDir;

	private static boolean storageReady() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	private static File userDir(String user) {
		if (user == null || user.length() == 0) {
			user = LOCAL_USER;
		}
		return new File(Environment.getExternalStorageDirectory() + LOCAL_FILE_DIR + user);
	}

	private static String now() {
		return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date());
	}

	private static boolean write(Bitmap bmp, File file, Bitmap.CompressFormat format, int quality) {
		if (bmp == null || bmp.isRecycled()) {
			return false;
		}
		File dir = file.getParentFile();
		if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
			return false;
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			return bmp.compress(format, quality, out);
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

	/** Base path without extension for a new capture, or "" when there is no storage. */
	public static String getName(Context context, String devName, String user) {
		return name(devName, user, null);
	}

	public static String getName(Context context, String devName, String user, int channel) {
		return name(devName, user, "_" + channel);
	}

	private static String name(String devName, String user, String suffix) {
		if (!storageReady()) {
			return "";
		}
		File dir = userDir(user);
		if (!dir.isDirectory() && !dir.mkdirs()) {
			return "";
		}
		return new File(dir, devName + "_" + now() + (suffix == null ? "" : suffix)).getPath();
	}

	/** Snapshot of a camera into the user's local files. A null picture saves nothing. */
	public static void save(Context context, Bitmap bmp, String devName, String user) {
		savePng(context, bmp, getName(context, devName, user));
	}

	public static void save(Context context, Bitmap bmp, String devName, String user, int channel) {
		savePng(context, bmp, getName(context, devName, user, channel));
	}

	private static void savePng(Context context, Bitmap bmp, String base) {
		if (bmp == null || base.length() == 0) {
			return;
		}
		File file = new File(base + PNG);
		if (write(bmp, file, Bitmap.CompressFormat.PNG, 100) && context != null) {
			MediaScannerConnection.scanFile(context, new String[] { file.getPath() }, null, null);
		}
	}

	/** Writes {@code base + ext}, e.g. the ".ngp" thumbnail beside a recording. */
	public static void save(Bitmap bmp, String base, String ext) {
		if (base == null || base.length() == 0) {
			return;
		}
		write(bmp, new File(base + ext), Bitmap.CompressFormat.JPEG, 80);
	}

	/** An alarm picture: {@code <external>/langtao/testalarm/<userName>/<gid>/<fileName>}, as JPEG. */
	public static void savePicFile(Context context, Bitmap bmp, String fileName, String userName, String gid) {
		if (!storageReady()) {
			return;
		}
		File file = new File(Environment.getExternalStorageDirectory() + ALARM_DIR + userName + "/" + gid, fileName);
		write(bmp, file, Bitmap.CompressFormat.JPEG, 100);
	}

	/** The picture scaled down to fit 480 x 480 pixels (kept as it is when smaller). */
	public static Bitmap comp(Bitmap bmp) {
		if (bmp == null) {
			return null;
		}
		int w = bmp.getWidth();
		int h = bmp.getHeight();
		float scale = Math.min(480f / w, 480f / h);
		if (scale >= 1f) {
			return bmp;
		}
		return Bitmap.createScaledBitmap(bmp, Math.max(1, Math.round(w * scale)), Math.max(1, Math.round(h * scale)),
				true);
	}

	/** The picture as it reads back from a JPEG of at most 100 KB. */
	public static Bitmap compressImage(Bitmap bmp) {
		if (bmp == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int quality = 90;
		bmp.compress(Bitmap.CompressFormat.JPEG, quality, out);
		while (out.size() > 100 * 1024 && quality > 10) {
			quality -= 10;
			out.reset();
			bmp.compress(Bitmap.CompressFormat.JPEG, quality, out);
		}
		byte[] data = out.toByteArray();
		Bitmap result = BitmapFactory.decodeByteArray(data, 0, data.length);
		return result == null ? bmp : result;
	}

	/**
	 * The current user's pictures and recordings, newest first (thumbnails are not listed), or null when
	 * there is no storage. Keeps the recordings for {@link #getVedioFiles()}.
	 */
	public static List<LocalFile> getLocalFile(Context context) {
		ArrayList<LocalFile> videos = new ArrayList<LocalFile>();
		lastVideos = videos;
		if (!storageReady()) {
			return null;
		}
		File dir = userDir(Constants.NoLogin ? LOCAL_USER : Constants.userName);
		lastDir = dir;
		ArrayList<LocalFile> files = new ArrayList<LocalFile>();
		File[] list = dir.listFiles();
		if (list == null) {
			return files;
		}
		for (File f : list) {
			String name = f.getName();
			if (!f.isFile() || name.endsWith(THUMBNAIL)) {
				continue;
			}
			LocalFile file = new LocalFile(name, f.getPath(), f.lastModified());
			files.add(file);
			if (!name.endsWith(PNG)) {
				videos.add(file);
			}
		}
		Comparator<LocalFile> newestFirst = new Comparator<LocalFile>() {
			@Override
			public int compare(LocalFile a, LocalFile b) {
				return a.getTime() < b.getTime() ? 1 : a.getTime() > b.getTime() ? -1 : 0;
			}
		};
		Collections.sort(files, newestFirst);
		Collections.sort(videos, newestFirst);
		return files;
	}

	public static ArrayList<LocalFile> getPicFile(List<LocalFile> files) {
		ArrayList<LocalFile> pics = new ArrayList<LocalFile>();
		if (files != null) {
			for (LocalFile file : files) {
				if (file.getFilename().endsWith(PNG)) {
					pics.add(file);
				}
			}
		}
		return pics;
	}

	/** The recordings of the last {@link #getLocalFile} scan. */
	public static ArrayList<LocalFile> getVedioFiles() {
		return lastVideos;
	}

	/** The files of the last seven days. */
	public static ArrayList<LocalFile> getFilein7Day(List<LocalFile> files) throws ParseException {
		ArrayList<LocalFile> recent = new ArrayList<LocalFile>();
		if (files != null) {
			long since = System.currentTimeMillis() - SEVEN_DAYS;
			for (LocalFile file : files) {
				if (file.getTime() >= since) {
					recent.add(file);
				}
			}
		}
		return recent;
	}

	/** Path of the thumbnail of a recording (by its file name), or null when it has none. */
	public static String getVeidoFilesPic(String videoFileName) {
		if (lastDir == null || videoFileName == null) {
			return null;
		}
		int dot = videoFileName.lastIndexOf('.');
		String base = dot > 0 ? videoFileName.substring(0, dot) : videoFileName;
		File thumbnail = new File(lastDir, base + THUMBNAIL);
		return thumbnail.isFile() ? thumbnail.getPath() : null;
	}
}
