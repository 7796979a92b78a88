package com.pritevo.anycam.api.bean;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;

/**
 * A camera's features, as the camera reports them in JSON (Gson names = field names); one row per devno.
 */
@Table(name = "devfuninfo")
public class DevFunInfo extends EntryBase {
	@Column(column = "devno")
	private String devno;

	/** 1: the camera has a floodlight. */
	@Column(column = "bulb")
	private int bulb;

	/** How the camera's SD-card recordings are played back: by file or by time. */
	@Column(column = "playbackByFileorTime")
	private int playbackByFileorTime;

	public String getDevno() {
		return devno;
	}

	public void setDevno(String devno) {
		this.devno = devno;
	}

	public int getBulb() {
		return bulb;
	}

	public int getPlaybackByFileorTime() {
		return playbackByFileorTime;
	}
}
