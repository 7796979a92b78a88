/*
 * Persistent device record: xUtils DB annotations map the fields to the "deviceinfo" table, and
 * Parcelable lets the same object travel between Android components. The Parcel constructor and
 * writeToParcel must read and write fields in exactly the same order, with alarmChannel as an int
 * between gidtype and openflag; status is left out of the parcel, so a rebuilt copy holds its
 * default "-1". clone gives a shallow field copy, and CREATOR rebuilds instances through the
 * Parcel constructor.
 */
package com.pritevo.anycam.api.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;

/**
 * The unique index created right after the table makes did unique per row, so inserting a second
 * row with an existing did is rejected by SQLite.
 */
@Table(name = "deviceinfo", execAfterTableCreated = "CREATE UNIQUE INDEX index_name ON deviceinfo(did)")
public class DeviceInfo extends EntryBase implements Parcelable, Cloneable
{
	/**
	 * Column-name constants for building queries; note that the "GID" constant names the devno
	 * column.
	 */
	public static final String DEV_COLUMN_GID = "devno";
	public static final String DEV_COLUMN_NAME = "devname";

	@Column(column = "did")
	protected String did;

	@Column(column = "devno")
	protected String devno;

	@Column(column = "devname")
	protected String devname;

	@Column(column = "devuser")
	private String devuser;

	@Column(column = "devpwd")
	private String devpwd;

	@Column(column = "chanums")
	private String chanums;

	@Column(column = "pushflag")
	private String pushflag;

	@Column(column = "shareflag")
	private String shareflag;

	@Column(column = "talkflag")
	private String talkflag;

	@Column(column = "voiceflag")
	private String voiceflag;

	@Column(column = "pubflag")
	private String pubflag;

	@Column(column = "recflag")
	private String recflag;

	@Column(column = "comid")
	private String comid;

	@Column(column = "gwflag")
	private String gwflag;

	@Column(column = "storagerid")
	private String storagerid;

	@Column(column = "ownerflag")
	private String ownerflag;

	@Column(column = "gidtype")
	private String gidtype;

	/**
	 * Starts at "-1" and is never parceled, so it only survives through the database or direct
	 * setters.
	 */
	@Column(column = "status")
	private String status = "-1";

	@Column(column = "openflag")
	private String openflag;

	@Column(column = "openkey")
	private String openkey;

	/**
	 * Java field openDelay is stored under the column name "lockdelay".
	 */
	@Column(column = "lockdelay")
	private String openDelay;

	private int alarmChannel = 0;

	public DeviceInfo()
	{

	}

	/**
	 * Reads in the exact order writeToParcel writes; moving or adding one read shifts every later
	 * field into the wrong member.
	 */
	public DeviceInfo(Parcel in)
	{
		did = in.readString();
		devno = in.readString();
		devname = in.readString();
		devuser = in.readString();
		devpwd = in.readString();
		chanums = in.readString();
		pushflag = in.readString();
		shareflag = in.readString();
		talkflag = in.readString();
		voiceflag = in.readString();
		pubflag = in.readString();
		recflag = in.readString();
		comid = in.readString();
		gwflag = in.readString();
		storagerid = in.readString();
		ownerflag = in.readString();
		gidtype = in.readString();
		// The only int in the sequence, placed after gidtype to mirror the writeInt in
		// writeToParcel.
		alarmChannel = in.readInt();
		openflag = in.readString();
		openkey = in.readString();
		openDelay = in.readString();
	}

	public String getDid()
	{
		return did;
	}

	public void setDid(String did)
	{
		this.did = did;
	}

	public String getDevno()
	{
		return devno;
	}

	public void setDevno(String devno)
	{
		this.devno = devno;
	}

	public String getDevname()
	{
		return devname;
	}

	public void setDevname(String devname)
	{
		this.devname = devname;
	}

	public String getDevuser()
	{
		return devuser;
	}

	public void setDevuser(String devuser)
	{
		this.devuser = devuser;
	}

	public String getDevpwd()
	{
		return devpwd;
	}

	public void setDevpwd(String devpwd)
	{
		this.devpwd = devpwd;
	}

	public String getChanums()
	{
		return chanums;
	}

	public void setChanums(String chanums)
	{
		this.chanums = chanums;
	}

	public String getPushflag()
	{
		return pushflag;
	}

	public void setPushflag(String pushflag)
	{
		this.pushflag = pushflag;
	}

	public String getShareflag()
	{
		return shareflag;
	}

	public void setShareflag(String shareflag)
	{
		this.shareflag = shareflag;
	}

	public String getTalkflag()
	{
		return talkflag;
	}

	public void setTalkflag(String talkflag)
	{
		this.talkflag = talkflag;
	}

	public String getVoiceflag()
	{
		return voiceflag;
	}

	public void setVoiceflag(String voiceflag)
	{
		this.voiceflag = voiceflag;
	}

	public String getPubflag()
	{
		return pubflag;
	}

	public void setPubflag(String pubflag)
	{
		this.pubflag = pubflag;
	}

	public String getRecflag()
	{
		return recflag;
	}

	public void setRecflag(String recflag)
	{
		this.recflag = recflag;
	}

	public String getComid()
	{
		return comid;
	}

	public void setComid(String comid)
	{
		this.comid = comid;
	}

	public String getGwflag()
	{
		return gwflag;
	}

	public void setGwflag(String gwflag)
	{
		this.gwflag = gwflag;
	}

	public String getStoragerid()
	{
		return storagerid;
	}

	public void setStoragerid(String storagerid)
	{
	}

	public String getOwnerflag()
	{
		return ownerflag;
	}

	public void setOwnerflag(String ownerflag)
	{
		this.ownerflag = ownerflag;
	}

	public String getGidtype()
	{
		return gidtype;
	}

	public void setGidtype(String gidtype)
	{
		this.gidtype = gidtype;
	}

	public String getStatus()
	{
		return status;
	}

	public void setStatus(String status)
	{
		this.status = status;
	}

	public String getOpenkey()
	{
		return openkey;
	}

	public void setOpenkey(String openkey)
	{
		this.openkey = openkey;
	}

	public String getOpenflag()
	{
		return openflag;
	}

	public void setOpenflag(String openflag)
	{
		this.openflag = openflag;
	}

	public String getOpenDelay()
	{
		return openDelay;
	}

	public void setOpenDelay(String lockdelay)
	{
		this.openDelay = lockdelay;
	}

	@Override
	public String toString() {
		return "DeviceInfo [did=" + did + ", devno=" + devno + ", devname=" + devname + ", devuser=" + devuser + ", devpwd=" + devpwd
				+ ", chanums=" + chanums + ", pushflag=" + pushflag + ", shareflag=" + shareflag + ", talkflag=" + talkflag + ", voiceflag="
				+ voiceflag + ", pubflag=" + pubflag + ", recflag=" + recflag + ", comid=" + comid + ", gwflag=" + gwflag + ", storagerid="
				+ storagerid + ", ownerflag=" + ownerflag + ", gidtype=" + gidtype + "]";
	}

	@Override
	public int describeContents()
	{
		// No file descriptors are written, so no content flags are needed.
		return 0;
	}

	/**
	 * 序列化
	 */
	public static final Parcelable.Creator<DeviceInfo> CREATOR = new Parcelable.Creator<DeviceInfo>()
	{

		// Delegates to the Parcel constructor, which must stay in step with writeToParcel.
		public DeviceInfo createFromParcel(Parcel source)
		{
			return new DeviceInfo(source);
		}

		public DeviceInfo[] newArray(int size)
		{
			return new DeviceInfo[size];
		}

	};

	/**
	 * Write order defines the wire layout read back by the Parcel constructor: seventeen strings,
	 * the alarmChannel int, then three strings.
	 */
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(did);
		dest.writeString(devno);
		dest.writeString(devname);
		dest.writeString(devuser);
		dest.writeString(devpwd);
		dest.writeString(chanums);
		dest.writeString(pushflag);
		dest.writeString(shareflag);
		dest.writeString(talkflag);
		dest.writeString(voiceflag);
		dest.writeString(pubflag);
		dest.writeString(recflag);
		dest.writeString(comid);
		dest.writeString(gwflag);
		dest.writeString(storagerid);
		dest.writeString(ownerflag);
		dest.writeString(gidtype);
		dest.writeInt(alarmChannel);
		dest.writeString(openflag);
		dest.writeString(openkey);
		dest.writeString(openDelay);
	}

	/**
	 * Returns the same shared static CREATOR instance.
	 */
	public static Creator<DeviceInfo> getCREATOR()
	{
		return CREATOR;
	}

	public int getAlarmChannel()
	{
		return alarmChannel;
	}
	public void setAlarmChannel(int alarmChannel)
	{
		this.alarmChannel = alarmChannel;
	}

	/**
	 * Object.clone copies field references; since every field is a String or an int, changing a
	 * field on the copy never alters the original.
	 */
	@Override
	public DeviceInfo clone() {
		DeviceInfo deviceInfo = null;
		try {
			deviceInfo = (DeviceInfo) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
			// Falls back to returning this object itself, so in that case the caller does not get
			// a separate copy.
			deviceInfo = this;
		}
		return deviceInfo;
	}
}
