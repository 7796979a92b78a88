/*
 * Same device record stored in its own "deviceinfo2" table, unique on devno, with an extra integer
 * column.
 */
package com.pritevo.anycam.api.bean;

import android.annotation.SuppressLint;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;

@Table(name = "deviceinfo2", execAfterTableCreated = "CREATE UNIQUE INDEX index_name ON deviceinfo2(devno)")
@SuppressLint("ParcelCreator")
public class DeviceInfo2 extends DeviceInfo  {

	/**
	 * Defaults to 0; the inherited parcel code neither reads nor writes it.
	 */
	@Column(column = "localfalg")
	protected int localfalg=0;


}
