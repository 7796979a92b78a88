/* Stand-in for the LangTao push SDK (com.langtao.ltpushtwo), which no registry serves: a pushed alarm. */
package com.langtao.ltpushtwo.utils;

import java.io.Serializable;

public class AlarmMessage implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String deviceName;
	private final String channelId;
	private final String alarmTime;
	private final String typeCode;
	private final String orgAlarmInfo;

	/** orgAlarmInfo is the payload as the server sent it; the other fields describe it. */
	public AlarmMessage(String deviceName, String channelId, String alarmTime, String typeCode, String orgAlarmInfo) {
		this.deviceName = deviceName;
		this.channelId = channelId;
		this.alarmTime = alarmTime;
		this.typeCode = typeCode;
		this.orgAlarmInfo = orgAlarmInfo;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public String getChannelId() {
		return channelId;
	}

	public String getAlarmTime() {
		return alarmTime;
	}

	public String getTypeCode() {
		return typeCode;
	}

	public String getOrgAlarmInfo() {
		return orgAlarmInfo;
	}
}
