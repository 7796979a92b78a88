package com.pritevo.anycam.utils;

/**
 * A download's size and how much of it is on disk, in bytes.
 */
public class LoadInfo {
	private final int fileSize;
	private final int complete;

	public LoadInfo(int fileSize, int complete) {
		this.fileSize = fileSize;
		this.complete = complete;
	}

	public int getFileSize() {
		return fileSize;
	}

	public int getComplete() {
		return complete;
	}
}
