/*
 * Holds one camera's cloud-recording plan as a row of table cloudrecorddevice, with every value
 * kept as the text the server sent.
 */
package com.pritevo.anycam.activity.cloudrecord;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;
import com.pritevo.anycam.api.bean.EntryBase;

/**
 * A camera's cloud-recording plan (an item of the server's "stodevlist"). status "1": recording is on;
 * msgid "7": it ends in days, "8": it ended, "9": not in use.
 */
@Table(name = "cloudrecorddevice")
public class CloudRecordDevice extends EntryBase {
	@Column(column = "rid")
	private String rid;
	@Column(column = "devno")
	private String devno;
	@Column(column = "storagerid")
	private String storagerid;
	@Column(column = "rentrid")
	private String rentrid;
	/**
	 * Registration and expiry times are kept as unparsed text, so any format the server sends is
	 * stored unchanged.
	 */
	@Column(column = "regtime")
	private String regtime;
	/**
	 * The field name differs from its column: the expiry time is read and written as column
	 * exptime.
	 */
	@Column(column = "exptime")
	private String exptimeString;
	@Column(column = "dsize")
	private String dsize;
	/**
	 * status and msgId hold their codes as strings, so a check compares them as text, for example
	 * "1".equals(getStatus()).
	 */
	@Column(column = "status")
	private String status;
	@Column(column = "optype")
	private String optype;
	@Column(column = "targettype")
	private String targettype;
	@Column(column = "storagename")
	private String storageName;
	@Column(column = "days")
	private String days;
	/**
	 * Read through getMsgId; it is null until setMsgId is called or the row is loaded with a
	 * value.
	 */
	@Column(column = "msgid")
	private String msgId;

	public void setRid(String rid) {
		this.rid = rid;
	}

	public String getDevno() {
		return devno;
	}

	public void setDevno(String devno) {
		this.devno = devno;
	}

	public String getStoragerid() {
		return storagerid;
	}

	public void setStoragerid(String storagerid) {
		this.storagerid = storagerid;
	}

	public void setRentrid(String rentrid) {
		this.rentrid = rentrid;
	}

	public String getRegtime() {
		return regtime;
	}

	public void setRegtime(String regtime) {
		this.regtime = regtime;
	}

	public String getExptimeString() {
		return exptimeString;
	}

	public void setExptimeString(String exptimeString) {
		this.exptimeString = exptimeString;
	}

	public void setDsize(String dsize) {
		this.dsize = dsize;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setOptype(String optype) {
		this.optype = optype;
	}

	public void setTargettype(String targettype) {
		this.targettype = targettype;
	}

	public String getStorageName() {
		return storageName;
	}

	public void setStorageName(String storageName) {
		this.storageName = storageName;
	}

	public String getDays() {
		return days;
	}

	public void setDays(String days) {
		this.days = days;
	}

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}
}
