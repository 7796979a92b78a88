package com.pritevo.anycam.api.bean;

import com.lidroid.xutils.db.annotation.Id;

/**
 * Base of the stored beans: the auto-increment primary key "id".
 */
public class EntryBase {
	@Id(column = "id")
	private int id;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
}
