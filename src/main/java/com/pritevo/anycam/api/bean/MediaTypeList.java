/*
 * Holds one category as four strings, each filled through its own setter.
 */
package com.pritevo.anycam.api.bean;

/**
 * A media type (category) of the server's type list.
 */
public class MediaTypeList {
	private String parentid;
	/**
	 * typeid and parentid are text, so matching them is string equality, not numeric order.
	 */
	private String typeid;
	private String typename;
	private String icon;

	public void setParentid(String parentid) {
		this.parentid = parentid;
	}

	public void setTypeid(String typeid) {
		this.typeid = typeid;
	}

	public void setTypename(String typename) {
		this.typename = typename;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}
}
