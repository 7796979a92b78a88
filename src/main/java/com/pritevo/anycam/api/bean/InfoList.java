/*
 * Holds one news item as five string fields, each filled through its own setter.
 */
package com.pritevo.anycam.api.bean;

/**
 * A news item of the server's "mlist".
 */
public class InfoList {
	private String mid;
	private String title;
	private String content;
	private String contentid;
	/**
	 * addtime stays the text it was given; nothing here parses it.
	 */
	private String addtime;

	public void setMid(String mid) {
		this.mid = mid;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setContentid(String contentid) {
		this.contentid = contentid;
	}

	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}
}
