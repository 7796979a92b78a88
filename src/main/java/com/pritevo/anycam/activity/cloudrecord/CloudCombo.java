/*
 * Holds one cloud-recording service as a row of table cloudcombo, with its rent options attached
 * in memory.
 */
package com.pritevo.anycam.activity.cloudrecord;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;
import com.pritevo.anycam.api.bean.EntryBase;

import java.util.ArrayList;

/**
 * A cloud-recording service (the server's "stoservices"); its rent options are not stored with it.
 * targettype tells continuous ("7*24") from alarm ("30*24") recording.
 */
@Table(name = "cloudcombo")
public class CloudCombo extends EntryBase {
	@Column(column = "rid")
	private String rid;
	@Column(column = "name")
	private String name;
	@Column(column = "dmaxsize")
	private String dmaxSize;
	@Column(column = "recorddays")
	private String recordDays;
	@Column(column = "description")
	private String description;
	@Column(column = "targettype")
	private String targettype;
	/**
	 * Stays null until setRentInfos is called. getRentInfos returns this same list, so changes a
	 * caller makes to it show here too.
	 */
	private ArrayList<CloudRentInfo> rentInfos;

	public String getRid() {
		return rid;
	}

	public void setRid(String rid) {
		this.rid = rid;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setDmaxSize(String dmaxSize) {
		this.dmaxSize = dmaxSize;
	}

	public void setRecordDays(String recordDays) {
		this.recordDays = recordDays;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getTargettype() {
		return targettype;
	}

	public void setTargettype(String targettype) {
		this.targettype = targettype;
	}

	public ArrayList<CloudRentInfo> getRentInfos() {
		return rentInfos;
	}

	public void setRentInfos(ArrayList<CloudRentInfo> rentInfos) {
		this.rentInfos = rentInfos;
	}
}
