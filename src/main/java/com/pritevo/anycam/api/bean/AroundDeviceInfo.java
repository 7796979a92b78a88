/*
 * Holds one public camera's listing as strings; getters exist only for devno, devname, devuser,
 * devpwd and imgUrl, and the other fields are only set.
 */
package com.pritevo.anycam.api.bean;

/**
 * A public camera that anyone may watch (the server's "vlist" of demo cameras).
 */
public class AroundDeviceInfo {
	private String typeId;
	private String rid;
	private String devno;
	/**
	 * A count kept as text, so a caller must parse it before using it as a number.
	 */
	private String devname;
	/**
	 * The user and password are kept together as given, with no check here that either is present.
	 */
	private String devuser;
	private String devpwd;
	private String chanums;
	/**
	 * The position stays one unsplit string.
	 */
	private String devgps;
	private String devPlace;
	private String activities;
	/**
	 * Kept as text, so a test against it is a string comparison.
	 */
	private String showFlag;
	private String imgUrl;
	/**
	 * Unset strings stay null, because nothing here gives a default.
	 */
	private String contentid;

	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}

	public void setRid(String rid) {
		this.rid = rid;
	}

	public String getDevno() {
		return devno;
	}

	public void setDevno(String devno) {
		this.devno = devno;
	}

	public String getDevname() {
		return devname;
	}

	public void setDevname(String devname) {
		this.devname = devname;
	}

	public String getDevuser() {
		return devuser;
	}

	public void setDevuser(String devuser) {
		this.devuser = devuser;
	}

	public String getDevpwd() {
		return devpwd;
	}

	public void setDevpwd(String devpwd) {
		this.devpwd = devpwd;
	}

	public void setChanums(String chanums) {
		this.chanums = chanums;
	}

	public void setDevgps(String devgps) {
		this.devgps = devgps;
	}

	public void setDevPlace(String devPlace) {
		this.devPlace = devPlace;
	}

	public void setActivities(String activities) {
		this.activities = activities;
	}

	public void setShowFlag(String showFlag) {
		this.showFlag = showFlag;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public void setContentid(String contentid) {
		this.contentid = contentid;
	}
}
