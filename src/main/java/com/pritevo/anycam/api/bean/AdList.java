/*
 * Holds one advertisement as five string fields, each filled through its own setter.
 */
package com.pritevo.anycam.api.bean;

/**
 * An advertisement of the server's "alist".
 */
public class AdList {
	private String adid;
	private String title;
	private String content;
	private String adtype;
	/**
	 * addtime stays the text it was given; nothing here parses it into a date.
	 */
	private String addtime;

	public void setAdid(String adid) {
		this.adid = adid;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setAdtype(String adtype) {
		this.adtype = adtype;
	}

	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}
}
