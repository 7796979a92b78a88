/*
 * Alarm record stored in the "alarminfo" table, holding an alarm id, the id and time of the device
 * event, a gid and a foreign link to a DeviceInfo stored in the "device" column. Comparable orders
 * alarms by alarmId ascending, so sorting a list puts smaller ids first.
 */
package com.pritevo.anycam.api.bean.alarm;

import com.pritevo.anycam.api.bean.DeviceInfo;
import com.pritevo.anycam.api.bean.EntryBase;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Foreign;
import com.lidroid.xutils.db.annotation.Table;

/**
 * @ClassName: AlarmInfo
 * @Description: 告警信息类
 */
@Table(name = "alarminfo")
public class AlarmInfo extends EntryBase implements Comparable<AlarmInfo> {
	/**
	 * Column name for alarmId, for use in queries.
	 */
	public static final String ALARM_COLUMN_ALARMID = "alarmId";
	
	/** 告警ID */
	@Column(column = "alarmId")
	private long alarmId;

	/** 告警发生设备id */
	@Column(column = "devid")
	private String devid;

	/** 告警发生时间 */
	@Column(column = "alarmtime")
	private String alarmTime;
	
	/** 从属设备 */
	@Foreign(column = "device", foreign = "id")
	private DeviceInfo device;

	/** 关联的gid */
	@Column(column = "gid")
	private String gid;

	public AlarmInfo() {
	}

	/**
	 * Leaves device and gid null; set them separately before saving if needed.
	 */
	public AlarmInfo(long alarmId, String devid, String alarmTime) {
		super();
		this.alarmId = alarmId;
		this.devid = devid;
		this.alarmTime = alarmTime;
	}

	public long getAlarmId() {
		return alarmId;
	}

	public void setAlarmId(long alarmId) {
		this.alarmId = alarmId;
	}

	/**
	 * The DevRid accessors read and write the devid field and column.
	 */
	public String getDevRid() {
		return devid;
	}

	public void setDevRid(String devRid) {
		this.devid = devRid;
	}

	public String getAlarmTime() {
		return alarmTime;
	}

	public void setAlarmTime(String alarmTime) {
		this.alarmTime = alarmTime;
	}

	/**
	 * @return device 设备
	 */

	public DeviceInfo getDevice() {
		return device;
	}

	/**
	 * @param device
	 *            要设置的 device
	 */
	public void setDevice(DeviceInfo device) {
		this.device = device;
	}

	/**
	 * @return gid
	 */
	public String getGid() {
		return gid;
	}

	/**
	 * @param gid
	 *            要设置的 gid
	 */
	public void setGid(String gid) {
		this.gid = gid;
	}

	@Override
	public String toString() {
		// Embeds the linked device's own toString, or "null" when unset.
		return "AlarmInfo [gid=" + gid + ", alarmId=" + alarmId + ", devRid=" + devid + ", alarmTime=" + alarmTime + ", device=" + device + "]";
	}

	@Override
	public int compareTo(AlarmInfo another) {
		// Long.compareTo avoids the overflow a subtraction could hit, e.g. 1 versus
		// Long.MIN_VALUE; equal ids return 0.
		return Long.valueOf(this.getAlarmId()).compareTo(another.getAlarmId());
	}
}
