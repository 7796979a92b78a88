/*
 * Each instance is one stored row of table "fileinfo" about a file of an alarm. Each field maps to
 * the column of the same name, and the key "id" comes from EntryBase. alarmId, location, fileName
 * and fileType have getters. triggerType, channelNo and bucket can only be set here.
 */
package com.pritevo.anycam.api.bean.alarm;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;
import com.pritevo.anycam.api.bean.EntryBase;

/**
 * A picture or video of an alarm, as the alarm server lists it. fileType 1 is a picture,
 * location 0 the cloud.
 */
@Table(name = "fileinfo")
public class FileInfo extends EntryBase {
	/**
	 * Kept as a 64-bit long, so an alarm id above the int range keeps its value. No annotation
	 * marks it unique, so several rows may share one alarmId.
	 */
	@Column(column = "alarmId")
	private long alarmId;
	@Column(column = "triggerType")
	private int triggerType;
	@Column(column = "channelNo")
	private int channelNo;
	@Column(column = "bucket")
	private String bucket;
	@Column(column = "location")
	private int location;
	@Column(column = "fileName")
	private String fileName;
	@Column(column = "fileType")
	private int fileType;

	public long getAlarmId() {
		return alarmId;
	}

	public void setAlarmId(long alarmId) {
		this.alarmId = alarmId;
	}

	public void setTriggerType(int triggerType) {
		this.triggerType = triggerType;
	}

	public void setChannelNo(int channelNo) {
		this.channelNo = channelNo;
	}

	public void setBucket(String bucket) {
		this.bucket = bucket;
	}

	public int getLocation() {
		return location;
	}

	public void setLocation(int location) {
		this.location = location;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public int getFileType() {
		return fileType;
	}

	public void setFileType(int fileType) {
		this.fileType = fileType;
	}
}
