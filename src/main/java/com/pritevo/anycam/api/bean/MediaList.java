/*
 * Holds one camera of the media list as strings with setters only; unlike AroundDeviceInfo, all
 * its field names are lower case and it adds descripiton.
 */
package com.pritevo.anycam.api.bean;

/**
 * A public camera of the server's media list "vlist".
 */
public class MediaList {
	private String typeid;
	private String rid;
	private String devno;
	private String devname;
	private String devuser;
	private String devpwd;
	/**
	 * A count kept as text; it must be parsed before any arithmetic.
	 */
	private String chanums;
	/**
	 * The position stays one unsplit string.
	 */
	private String devgps;
	private String devplace;
	private String descripiton;
	private String activities;
	/**
	 * showflag is text, so tests against it compare strings, not numbers.
	 */
	private String showflag;
	private String imgurl;
	/**
	 * Any field never set stays null.
	 */
	private String contentid;

	public void setTypeid(String typeid) {
		this.typeid = typeid;
	}

	public void setRid(String rid) {
		this.rid = rid;
	}

	public void setDevno(String devno) {
		this.devno = devno;
	}

	public void setDevname(String devname) {
		this.devname = devname;
	}

	public void setDevuser(String devuser) {
		this.devuser = devuser;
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

	public void setDevplace(String devplace) {
		this.devplace = devplace;
	}

	public void setDescripiton(String descripiton) {
		this.descripiton = descripiton;
	}

	public void setActivities(String activities) {
		this.activities = activities;
	}

	public void setShowflag(String showflag) {
		this.showflag = showflag;
	}

	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}

	public void setContentid(String contentid) {
		this.contentid = contentid;
	}
}
