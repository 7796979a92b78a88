/*
 * Holds one rent option of a cloud-recording service as a row of table cloudrentinfo, together
 * with the int state that the plan grid sets and reads.
 */
package com.pritevo.anycam.activity.cloudrecord;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;
import com.pritevo.anycam.api.bean.EntryBase;

/**
 * A rent option of a cloud-recording service (the server's "storents"). A rent of "0.00" is free;
 * renttype "1", "2", "3" caps the quantity. state is the selection in the plan grid.
 */
@Table(name = "cloudrentinfo")
public class CloudRentInfo extends EntryBase {
	@Column(column = "rid")
	private String rid;
	@Column(column = "name")
	private String name;
	@Column(column = "storagerid")
	private String storagerid;
	/**
	 * The price is kept as the server's text, for example "0.00"; no number parsing happens in
	 * this class.
	 */
	@Column(column = "rent")
	private String rent;
	@Column(column = "renttype")
	private String renttype;
	@Column(column = "description")
	private String description;
	private int state;

	public String getRid() {
		return rid;
	}

	public void setRid(String rid) {
		this.rid = rid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setStoragerid(String storagerid) {
		this.storagerid = storagerid;
	}

	public String getRent() {
		return rent;
	}

	public void setRent(String rent) {
		this.rent = rent;
	}

	public String getRenttype() {
		return renttype;
	}

	public void setRenttype(String renttype) {
		this.renttype = renttype;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}
}
