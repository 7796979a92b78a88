/*
 * Pairs one category, mTlist, with a list of further categories; both are only set here.
 */
package com.pritevo.anycam.api.bean;

/**
 * A media type with its sub-types.
 */
public class MediaTypeList2 {
	private MediaTypeList mTlist;
	private java.util.List<MediaTypeList> list;

	public void setmTlist(MediaTypeList mTlist) {
		this.mTlist = mTlist;
	}

	public void setList(java.util.List<MediaTypeList> list) {
		this.list = list;
	}
}
