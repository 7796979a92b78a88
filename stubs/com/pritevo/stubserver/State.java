/*
 * Stand-in for the state of the maker's cloud server (which cannot be had): accounts, their
 * cameras and 433 sensors, scenes, alarm-push registrations, alarms, cloud plans and orders, the
 * newest app version. Kept in memory; CloudServer answers every request from it.
 */
package com.pritevo.stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class State {

	public static class Account {
		public String ua, password, securityQu = "", securityAn = "";
		public String rid, openid = "", nickname = "", sex = "0", province = "", city = "", country = "";
		public String headimgurl = "";
		public byte[] avatar;
		/** phone token of the last login ("" before the first one) */
		public String token = "";
		/** token of the phone that registered this account automatically, if any */
		public String authToken;
		/** srid of the active scene: "1" home, "2" outside, "3" custom */
		public String scene = "1";
		public final Map<String, Camera> cameras = new LinkedHashMap<String, Camera>();
		/** smart Wi-Fi items (plugs, switches) by id */
		public final Map<String, Smart> smart = new LinkedHashMap<String, Smart>();
	}

	public static class Smart {
		public String did, devno, devname, duser, dpwd, dtype, swtich;
	}

	public static class Camera {
		public String did, devno, devname, devuser, devpwd, chanums = "1", pushflag = "0";
		public String shareflag = "0", talkflag = "0", voiceflag = "0", pubflag = "0", recflag = "0";
		public String comid = "1", gwflag = "0", ownerflag = "1", gidtype = "1";
		public String openflag = "0", openkey = "", opendelay = "0";
		/** push flag of this camera in the custom scene */
		public String customPush = "1";
		public final List<Sensor> sensors = new ArrayList<Sensor>();
	}

	public static class Sensor {
		public String senid, comname, acode, tcode, senname, pushflag;
	}

	public static class Alarm {
		public long id;
		public String devId, time;
		public int triggerType = 1, channelNo = 0, location = 0;
		public String bucket = "";
		/** each file: {fileName, fileType} with fileType 1 a video, else a picture */
		public final List<Object[]> files = new ArrayList<Object[]>();

		public Alarm file(String fileName, int fileType) {
			files.add(new Object[] { fileName, fileType });
			return this;
		}
	}

	public static class CloudPlan {
		public String rid, devno, storagerid, rentrid, regtime, exptime, dsize = "0", status;
		public String optype = "1", targettype, storagename, days, msgid, triggertype = "1";
	}

	public static class Rent {
		public String rid, name, storagerid, rent, renttype, description = "";
	}

	public static class Service {
		public String rid, name, dmaxsize, recorddays, description = "", targettype;
		public final List<Rent> rents = new ArrayList<Rent>();
	}

	public static class Order {
		public String prepayid, ua, devno, storagerid, rentrid, renttime, flag;
		public boolean paid;
	}

	public final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
	/** the cloud plan of each camera id; none means no plan */
	public final Map<String, CloudPlan> plans = new HashMap<String, CloudPlan>();
	public final List<Service> services = new ArrayList<Service>();
	public final Map<String, Order> orders = new LinkedHashMap<String, Order>();
	public final List<Alarm> alarms = new ArrayList<Alarm>();
	/** alarm push registrations: phone token to (camera id to flag "1" on, "0" off) */
	public final Map<String, Map<String, String>> push = new HashMap<String, Map<String, String>>();
	/** the last verification code sent to each user name */
	public final Map<String, String> verifyCodes = new HashMap<String, String>();
	/** 433 sensor types: type key to name */
	public final Map<String, String> sensorTypes = new LinkedHashMap<String, String>();
	/** newest app version (build number) and its download URL; 0 means no update */
	public int newestBuild;
	public String newestUrl = "";
	public boolean newestForced;
	/** the newest version's package, served at newestUrl's path (null: not served here) */
	public byte[] newestApk;
	public long nextId = 1000;

	public State() {
		sensorTypes.put("0x01", "Remote control");
		sensorTypes.put("0x02", "Door sensor");
		sensorTypes.put("0x03", "Infrared sensor");
		sensorTypes.put("0x04", "Smoke detector");
		sensorTypes.put("0x05", "Gas detector");
		Service s = service("1", "Continuous recording", "7", "7*24");
		rent(s, "11", "1 month", "4.99", "2");
		rent(s, "12", "1 year", "49.90", "3");
		s = service("2", "Alarm recording", "30", "30*24");
		rent(s, "21", "1 month", "2.99", "2");
		rent(s, "22", "1 year", "29.90", "3");
	}

	private Service service(String rid, String name, String days, String targettype) {
		Service s = new Service();
		s.rid = rid;
		s.name = name;
		s.dmaxsize = "1024";
		s.recorddays = days;
		s.targettype = targettype;
		services.add(s);
		return s;
	}

	private void rent(Service s, String rid, String name, String rent, String renttype) {
		Rent r = new Rent();
		r.rid = rid;
		r.name = name;
		r.storagerid = s.rid;
		r.rent = rent;
		r.renttype = renttype;
		s.rents.add(r);
	}

	public Rent findRent(String rentrid) {
		for (Service s : services)
			for (Rent r : s.rents)
				if (r.rid.equals(rentrid))
					return r;
		return null;
	}

	public Service findService(String rid) {
		for (Service s : services)
			if (s.rid.equals(rid))
				return s;
		return null;
	}

	public Account findByOpenid(String openid) {
		for (Account a : accounts.values())
			if (openid != null && openid.length() > 0 && openid.equals(a.openid))
				return a;
		return null;
	}

	public Account findByAuthToken(String token) {
		for (Account a : accounts.values())
			if (token != null && token.equals(a.authToken))
				return a;
		return null;
	}

	/** whether any account other than the given one has this camera */
	public boolean ownedElsewhere(String gid, Account self) {
		for (Account a : accounts.values())
			if (a != self && a.cameras.containsKey(gid))
				return true;
		return false;
	}

	public Camera cameraByDid(Account a, String did) {
		for (Camera c : a.cameras.values())
			if (c.did.equals(did))
				return c;
		return null;
	}

	public String newId() {
		return String.valueOf(nextId++);
	}

	public static String time(Calendar c) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(c.getTime());
	}

	/** A plan for one camera, taken from the first rent of the service with that target type. */
	public CloudPlan plan(String gid, String status, int days) {
		Service s = services.get(0);
		Rent r = s.rents.get(0);
		CloudPlan p = new CloudPlan();
		p.rid = newId();
		p.devno = gid;
		p.storagerid = s.rid;
		p.rentrid = r.rid;
		p.targettype = s.targettype;
		p.storagename = s.name;
		p.status = status;
		// plan times are China time (UTC+8), as the app reads them
		SimpleDateFormat china = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
		china.setTimeZone(java.util.TimeZone.getTimeZone("GMT+8"));
		Calendar c = Calendar.getInstance();
		p.regtime = china.format(c.getTime());
		c.add(Calendar.DAY_OF_MONTH, days);
		p.exptime = china.format(c.getTime());
		p.days = String.valueOf(days);
		p.msgid = days < 0 ? "8" : days <= 7 ? "7" : "";
		plans.put(gid, p);
		return p;
	}
}
