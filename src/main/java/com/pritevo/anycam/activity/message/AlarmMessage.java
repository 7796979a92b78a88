/*
 * Holds one alarm event: its text, record name, channel, time, device gid and type, mapped to a
 * database table through xUtils annotations and made Serializable so MessageActivity can receive
 * it as the "alarmMessage" Intent extra. A second pair of values, m_type and m_message, is filled
 * only by the two-argument constructor. Each mapped field can be read both through a get method
 * and through a bare-name accessor that returns the same value.
 */
package com.pritevo.anycam.activity.message;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

@Table
public class AlarmMessage implements Serializable{
	private static final long serialVersionUID = 1L;
	/**
	 * alarminfo is the table's primary key, so two messages with identical text share one key.
	 */
	@Column(column = "alarminfo")
	@Id
	private String alarminfo;
	@Column(column = "recordName")
	private String recordName;
	/**
	 * Stays "0" for objects built by the no-arg or two-argument constructor; the six-argument
	 * constructor overwrites it with whatever it is given, null included.
	 */
	@Column(column = "channelId")
	private String channelId="0";
	@Column(column="issee")
	private boolean issee = false;
	@Column(column = "alarmTime")
	private String alarmTime;
	@Column(column = "gid")
	private String gid;
	@Column(column = "type")
	private String type;

	/**
	 * These two are set only by the two-argument constructor and read only through mtype() and
	 * message().
	 */
	private int m_type;
	private String m_message;

	public AlarmMessage() {
	}

	public AlarmMessage(int mtype, String mmess) {
		this.m_type = mtype;
		this.m_message = mmess;
	}

	public AlarmMessage(String alarminfo, String recordName, String channelid, String alarmTime, String gid, String type) {
		this.alarminfo = alarminfo;
		this.recordName = recordName;
		this.channelId = channelid;
		this.alarmTime = alarmTime;
		this.gid = gid;
		this.type = type;
	}

	public String getRecordName() {
		return recordName;
	}

	public void setRecordName(String recordName) {
		this.recordName = recordName;
	}

	public String getAlarmTime() {
		return alarmTime;
	}

	public void setAlarmTime(String alarmTime) {
		this.alarmTime = alarmTime;
	}

	public String getChannelId() {
		return channelId;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	public String getGid() {
		return gid;
	}

	public void setGid(String gid) {
		this.gid = gid;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public boolean issee() {
		return issee;
	}

	public void setIssee(boolean issee) {
		this.issee = issee;
	}

	/**
	 * The bare-name accessors from here down mirror the get methods above.
	 */
	public String alarminfo() {
		return alarminfo;
	}

	public String recordName() {
		return recordName;
	}

	public String channelId() {
		return channelId;
	}

	public String alarmTime() {
		return alarmTime;
	}


	public int mtype() {
		return this.m_type;
	}

	public String message() {
		return this.m_message;
	}

	public String gid() {
		return this.gid;
	}

	public String type() {
		return this.type;
	}

}
