/*
 * Maps one smart item to a row of table smartswithwifidevice through xUtils annotations, with the
 * id key inherited from EntryBase.
 */
package com.pritevo.anycam.api.bean;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;

/**
 * A smart Wi-Fi switch or other smart item of the account.
 */
@Table(name = "smartswithwifidevice")
public class SmartSwithWifiDevice extends EntryBase {
	@Column(column = "devname")
	private String devname;
	@Column(column = "did")
	private String did;
	@Column(column = "devno")
	private String devno;
	/**
	 * The column is named dtype, not strDtype; the annotation, not the field name, decides the
	 * stored column.
	 */
	@Column(column = "dtype")
	private String strDtype;
	/**
	 * The same holds here: strSwitch is stored in column switch, and its value stays a string.
	 */
	@Column(column = "switch")
	private String strSwitch;
	/**
	 * devuser and devpwd are stored as plain columns of the same row.
	 */
	@Column(column = "devuser")
	private String devuser;
	@Column(column = "devpwd")
	private String devpwd;

	public String getDevname() {
		return devname;
	}

	public void setDevname(String devname) {
		this.devname = devname;
	}

	public void setDid(String did) {
		this.did = did;
	}

	public void setDevno(String devno) {
		this.devno = devno;
	}

	public String getStrDtype() {
		return strDtype;
	}

	public void setStrDtype(String strDtype) {
		this.strDtype = strDtype;
	}

	public void setStrSwitch(String strSwitch) {
		this.strSwitch = strSwitch;
	}

	public void setDevuser(String devuser) {
		this.devuser = devuser;
	}

	public void setDevpwd(String devpwd) {
		this.devpwd = devpwd;
	}
}
