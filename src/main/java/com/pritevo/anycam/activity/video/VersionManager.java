package com.pritevo.anycam.activity.video;

/**
 * How the camera being played searches its SD-card recordings, as the playback screens learn it:
 * 0 by file, 1 by time.
 */
public class VersionManager
{
	private static final VersionManager instance = new VersionManager();
	private int versionType;

	public static VersionManager getInstance()
	{
		return instance;
	}

	public void setVersionType(int versionType)
	{
		this.versionType = versionType;
	}
}
