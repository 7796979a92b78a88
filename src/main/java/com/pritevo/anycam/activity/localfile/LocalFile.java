package com.pritevo.anycam.activity.localfile;

import java.io.Serializable;

/**
 * A picture or recording saved on the phone: its file name, absolute path and time, and whether it is
 * checked in the local-files screen's selection mode.
 */
public class LocalFile implements Serializable {

	private static final long serialVersionUID = 1L;

	private String filename;
	private String path;
	/** Last change of the file, in milliseconds. */
	private long time;
	public boolean ischeck;

	public LocalFile(String filename, String path, long time) {
		this.filename = filename;
		this.path = path;
		this.time = time;
	}

	public String getFilename() {
		return filename;
	}

	public String getPath() {
		return path;
	}

	public long getTime() {
		return time;
	}

	public boolean ischeck() {
		return ischeck;
	}

	public void setIscheck(boolean ischeck) {
		this.ischeck = ischeck;
	}
}
