package com.pritevo.anycam.activity.video;

/**
 * What one video window plays: a device channel reached by its id (connectType 0) or by
 * ip:port (connectType 1), with the stream mode and data type the data source is set up with.
 */
public class PlayArguments implements Cloneable
{
	public String gid;
	public String user;
	public String pwd;
	public String ip;
	public int port;
	/** 0: by device id, 1: by ip and port. */
	public int connectType = 0;
	public int channel;
	public int steamMode;
	public int dataType;
	/** 0 when playFile names a recording to play. */
	public int fileType;
	public String playFile;

	public PlayArguments(String gid, String user, String pwd)
	{
		this.gid = gid;
		this.user = user;
		this.pwd = pwd;
	}

	public void setChannel(int channel)
	{
		this.channel = channel;
	}

	public void setStreamModeAndDataType(int streamMode, int dataType)
	{
		this.steamMode = streamMode;
		this.dataType = dataType;
	}

	@Override
	public PlayArguments clone()
	{
		try
		{
			return (PlayArguments) super.clone();
		}
		catch (CloneNotSupportedException e)
		{
			throw new AssertionError(e);
		}
	}
}
