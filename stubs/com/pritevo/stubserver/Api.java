/*
 * Part of the stand-in for the maker's cloud server (see CloudServer): the answer of each
 * endpoint, computed from the decoded request and the server's State. Result codes are the ones
 * the app's parsers read ("re").
 */
package com.pritevo.stubserver;

import com.pritevo.stubserver.State.Account;
import com.pritevo.stubserver.State.Alarm;
import com.pritevo.stubserver.State.Camera;
import com.pritevo.stubserver.State.CloudPlan;
import com.pritevo.stubserver.State.Order;
import com.pritevo.stubserver.State.Rent;
import com.pritevo.stubserver.State.Sensor;
import com.pritevo.stubserver.State.Service;
import com.pritevo.stubserver.State.Smart;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Api {
	/** an HTML page of the web shop */
	static class Page {
		final StringBuilder html = new StringBuilder("<html><body>");

		Page add(String s) {
			html.append(s);
			return this;
		}

		@Override
		public String toString() {
			return html + "</body></html>";
		}
	}

	private final CloudServer server;
	private final State st;
	private final Random random = new Random();

	Api(CloudServer server) {
		this.server = server;
		this.st = server.state;
	}

	private static JSONObject re(String code) throws JSONException {
		return new JSONObject().put("re", code);
	}

	private Account account(JSONObject q) {
		return q == null ? null : st.accounts.get(q.optString("ua"));
	}

	private Camera camera(JSONObject q, String key) {
		Account a = account(q);
		return a == null ? null : a.cameras.get(q.optString(key));
	}

	// ---- accounts ----

	JSONObject login(JSONObject q) throws JSONException {
		if (q == null)
			return null;
		Account a;
		boolean third = "1".equals(q.optString("signflag"));
		if (third) {
			JSONObject u = CloudServer.json(q.optString("userinfo"));
			a = u == null ? null : st.findByOpenid(u.optString("openid"));
		} else {
			a = account(q);
		}
		if (a == null)
			return re("3");
		if (!third && !a.password.equals(q.optString("up")))
			return re("2");
		String token = q.optString("token");
		JSONObject r = re(a.token.length() > 0 && !a.token.equals(token) ? "5" : "1");
		r.put("oldtoken", a.token);
		a.token = token;
		r.put("stype", new JSONObject(st.sensorTypes).toString());
		JSONArray dlist = new JSONArray(), slist = new JSONArray();
		JSONObject sto = new JSONObject();
		for (Camera c : a.cameras.values()) {
			dlist.put(camera(c));
			for (Sensor n : c.sensors)
				slist.put(sensor(n).put("gwdevno", c.devno));
			CloudPlan p = st.plans.get(c.devno);
			if (p != null)
				sto.put(c.devno, new JSONArray().put(plan(p)));
		}
		r.put("slist", slist.toString());
		r.put("dlist", dlist);
		r.put("stodevlist", sto);
		r.put("uinfo", uinfo(a));
		return r;
	}

	private static JSONObject camera(Camera c) throws JSONException {
		return new JSONObject().put("did", c.did).put("devno", c.devno).put("devname", c.devname)
				.put("devuser", c.devuser).put("devpwd", c.devpwd).put("chanums", c.chanums)
				.put("pushflag", c.pushflag).put("shareflag", c.shareflag).put("talkflag", c.talkflag)
				.put("voiceflag", c.voiceflag).put("pubflag", c.pubflag).put("recflag", c.recflag)
				.put("comid", c.comid).put("gwflag", c.gwflag).put("ownerflag", c.ownerflag)
				.put("gidtype", c.gidtype).put("openflag", c.openflag).put("openkey", c.openkey)
				.put("opendelay", c.opendelay);
	}

	private static JSONObject uinfo(Account a) throws JSONException {
		return new JSONObject().put("rid", a.rid).put("userid", a.ua).put("userpwd", a.password)
				.put("openid", a.openid).put("nickname", a.nickname).put("sex", a.sex)
				.put("province", a.province).put("city", a.city).put("country", a.country)
				.put("headimgurl", a.headimgurl);
	}

	JSONObject register(JSONObject q) throws JSONException {
		if (q == null)
			return null;
		String ua = q.optString("ua").trim(), up = q.optString("up");
		if (ua.length() == 0 || up.length() == 0)
			return re("2");
		if (st.accounts.containsKey(ua))
			return re("4");
		Account a = server.addAccount(ua, up);
		a.securityQu = q.optString("securityQu");
		a.securityAn = q.optString("securityAn");
		return re("5");
	}

	JSONObject logout(JSONObject q) throws JSONException {
		Account a = account(q);
		if (a == null)
			return q == null ? null : re("4");
		if (!q.has("token") || a.token.equals(q.optString("token")))
			a.token = "";
		return re("1");
	}

	JSONObject userInfo(JSONObject q) throws JSONException {
		Account a = account(q);
		if (a == null)
			return q == null ? null : re("4");
		return re("1").put("uinfo", uinfo(a));
	}

	/** a password and profile change, or (with securityQu) a new security question */
	JSONObject editUser(JSONObject q) throws JSONException {
		Account a = account(q);
		if (a == null)
			return q == null ? null : re("4");
		if (!a.password.equals(q.optString("userpwd0")))
			return re("2");
		if (q.has("securityQu")) {
			a.securityQu = q.optString("securityQu");
			a.securityAn = q.optString("securityAn");
			return re("1");
		}
		if (q.optString("userpwd").length() > 0)
			a.password = q.optString("userpwd");
		a.openid = q.optString("openid", a.openid);
		a.nickname = q.optString("nickname", a.nickname);
		a.sex = q.optString("sex", a.sex);
		a.province = q.optString("province", a.province);
		a.city = q.optString("city", a.city);
		a.country = q.optString("country", a.country);
		a.headimgurl = q.optString("headimgurl", a.headimgurl);
		return re("1");
	}

	JSONObject uploadHead(JSONObject q, String base) throws JSONException {
		Account a = account(q);
		if (a == null)
			return q == null ? null : re("4");
		try {
			a.avatar = java.util.Base64.getDecoder().decode(q.optString("filedata"));
		} catch (IllegalArgumentException e) {
			return re("2");
		}
		if (a.avatar.length == 0)
			return re("2");
		a.headimgurl = base + "/head_" + a.rid;
		return re("1");
	}

	byte[] head(String rid) {
		for (Account a : st.accounts.values())
			if (a.rid.equals(rid))
				return a.avatar;
		return null;
	}

	/** one account per phone token, made on its first request */
	JSONObject authReg(JSONObject q) throws JSONException {
		if (q == null)
			return null;
		String token = q.optString("token");
		if (token.length() == 0)
			return re("2");
		Account a = st.findByAuthToken(token);
		if (a == null) {
			a = server.addAccount("u" + st.newId(), Integer.toString(100000 + random.nextInt(900000)));
			a.authToken = token;
		}
		return re("1").put("ua", a.ua).put("pwd", a.password);
	}

	JSONObject verifyCode(JSONObject q) throws JSONException {
		if (q == null)
			return null;
		String ua = q.optString("ua").trim();
		if (ua.length() == 0)
			return re("2");
		String code = Integer.toString(100000 + random.nextInt(900000));
		st.verifyCodes.put(ua, code);
		return re("1").put("code", code);
	}

	JSONObject securityQu(JSONObject q) throws JSONException {
		Account a = account(q);
		if (a == null)
			return q == null ? null : re("4");
		if (a.securityQu.length() == 0)
			return re("3");
		return re("1").put("info", new JSONObject().put("securityQu", a.securityQu));
	}

	JSONObject securityAn(JSONObject q) throws JSONException {
		Account a = account(q);
		if (a == null)
			return q == null ? null : re("4");
		if (a.securityQu.length() == 0)
			return re("3");
		if (!a.securityAn.equals(q.optString("securityAn")))
			return re("2");
		return re("1").put("up", a.password);
	}

	JSONObject version(JSONObject q) throws JSONException {
		if (q == null)
			return null;
		int build;
		try {
			build = Integer.parseInt(q.optString("buildtime").trim());
		} catch (NumberFormatException e) {
			build = 0;
		}
		if (st.newestBuild <= build)
			return re("2");
		return re(st.newestForced ? "5" : "1").put("durl", st.newestUrl);
	}

	/** the experience mode's list (tid "9999"): every account's cameras marked public (pubflag "1") */
	JSONObject around(JSONObject q) throws JSONException {
		if (q == null)
			return null;
		if (!"9999".equals(q.optString("tid")))
			return re("2");
		JSONArray l = new JSONArray();
		for (Account a : st.accounts.values())
			for (Camera c : a.cameras.values())
				if ("1".equals(c.pubflag))
					l.put(new JSONObject().put("typeid", "1").put("rid", c.did).put("devno", c.devno)
							.put("devname", c.devname).put("devuser", c.devuser).put("devpwd", c.devpwd)
							.put("chanums", c.chanums));
		return re("1").put("vlist", l);
	}

	// ---- cameras ----

	JSONObject deviceAdd(JSONObject q) throws JSONException {
		Account a = account(q);
		if (a == null)
			return q == null ? null : re("2");
		String gid = q.optString("dev").trim();
		if (gid.length() == 0 || glnk.client.StandInCamera.get(gid) == null) // no such camera was ever made
			return re("4");
		if (a.cameras.containsKey(gid))
			return re("6");
		Camera c = server.addCamera(a.ua, gid, q.optString("dname"), q.optString("duser"),
				q.optString("dpwd"));
		c.chanums = q.optString("dchanums", c.chanums);
		c.gwflag = q.optString("gwflag", c.gwflag);
		c.pushflag = q.optString("pushflag", c.pushflag);
		c.gidtype = q.optString("gidtype", c.gidtype);
		return re("1").put("devid", c.did).put("comid", c.comid);
	}

	/** smart_add.php: a smart Wi-Fi item that exists (a set-up stand-in camera) and is not yet in the account */
	JSONObject smartAdd(JSONObject q) throws JSONException {
		Account a = account(q);
		if (a == null)
			return q == null ? null : re("2");
		String gid = q.optString("dev").trim();
		if (gid.length() == 0 || glnk.client.StandInCamera.get(gid) == null)
			return re("4");
		if (a.smart.containsKey(gid))
			return re("6");
		Smart m = new Smart();
		m.did = st.newId();
		m.devno = gid;
		m.devname = q.optString("dname");
		m.duser = q.optString("duser");
		m.dpwd = q.optString("dpwd");
		m.dtype = q.optString("dtype");
		m.swtich = q.optString("swtich");
		a.smart.put(gid, m);
		return re("1").put("devid", m.did);
	}

	/** smart_info.php: the account's smart Wi-Fi items */
	JSONObject smartInfo(JSONObject q) throws JSONException {
		Account a = account(q);
		if (a == null)
			return q == null ? null : re("2");
		JSONArray list = new JSONArray();
		for (Smart m : a.smart.values())
			list.put(new JSONObject().put("did", m.did).put("devno", m.devno).put("devname", m.devname)
					.put("duser", m.duser).put("dpwd", m.dpwd).put("dtype", m.dtype).put("switch", m.swtich));
		return re("1").put("smartlist", list);
	}

	JSONObject deviceEdit(JSONObject q) throws JSONException {
		Account a = account(q);
		if (a == null)
			return q == null ? null : re("4");
		Camera c = st.cameraByDid(a, q.optString("did"));
		if (c == null)
			return re("4");
		c.devname = q.optString("dname", c.devname);
		c.devuser = q.optString("duser", c.devuser);
		c.devpwd = q.optString("dpwd", c.devpwd);
		c.chanums = q.optString("dchanums", c.chanums);
		c.pushflag = q.optString("pushflag", c.pushflag);
		c.shareflag = q.optString("shareflag", c.shareflag);
		c.talkflag = q.optString("talkflag", c.talkflag);
		c.voiceflag = q.optString("voiceflag", c.voiceflag);
		c.recflag = q.optString("recflag", c.recflag);
		c.gwflag = q.optString("gwflag", c.gwflag);
		c.openflag = q.optString("openflag", c.openflag);
		c.openkey = q.optString("openkey", c.openkey);
		c.opendelay = q.optString("opendelay", c.opendelay);
		return re("1");
	}

	JSONObject deviceDel(JSONObject q) throws JSONException {
		Account a = account(q);
		if (a == null)
			return q == null ? null : re("4");
		return re(a.cameras.remove(q.optString("devno")) == null ? "4" : "1");
	}

	// ---- scenes and alarm push ----

	JSONObject sceneStatus(JSONObject q) throws JSONException {
		Account a = account(q);
		if (a == null)
			return q == null ? null : re("4");
		JSONArray l = new JSONArray();
		for (String srid : new String[] { "1", "2", "3" })
			l.put(new JSONObject().put("srid", srid).put("status", srid.equals(a.scene) ? "1" : "0"));
		return re("1").put("scenelist", l);
	}

	JSONObject sceneSwitch(JSONObject q) throws JSONException {
		Account a = account(q);
		if (a == null)
			return q == null ? null : re("4");
		String srid = q.optString("srid");
		if (!srid.equals("1") && !srid.equals("2") && !srid.equals("3"))
			return re("2");
		a.scene = srid;
		return re("1");
	}

	/** the cameras of a scene with their push flags: home all off, outside all on, custom as set */
	JSONObject sceneInfo(JSONObject q) throws JSONException {
		Account a = account(q);
		if (a == null)
			return q == null ? null : re("4");
		String srid = q.optString("srid");
		JSONArray l = new JSONArray();
		for (Camera c : a.cameras.values())
			l.put(new JSONObject().put("comid", c.comid).put("devno", c.devno).put("devname", c.devname)
					.put("flag", srid.equals("1") ? "0" : srid.equals("2") ? "1" : c.customPush));
		return re("1").put("sdlist", new JSONObject().put("dlist", l));
	}

	/** scene_edit.php: the custom scene's push flag of each listed camera of the account */
	JSONObject sceneEdit(JSONObject q) throws JSONException {
		Account a = account(q);
		if (a == null)
			return q == null ? null : re("4");
		JSONArray l = q.optJSONArray("dlist");
		if (l == null && q.optString("dlist").startsWith("["))
			l = new JSONArray(q.optString("dlist"));
		if (!"3".equals(q.optString("srid")) || l == null)
			return re("2");
		for (int i = 0; i < l.length(); i++) {
			Camera c = a.cameras.get(l.getJSONObject(i).optString("devno"));
			if (c != null)
				c.customPush = "1".equals(l.getJSONObject(i).optString("flag")) ? "1" : "0";
		}
		return re("1");
	}

	JSONObject push(JSONObject q) throws JSONException {
		if (q == null)
			return null;
		JSONArray l = q.optJSONArray("dlist");
		String token = q.optString("token");
		if (l == null || token.length() == 0)
			return re("2");
		Map<String, String> m = st.push.get(token);
		if (m == null)
			st.push.put(token, m = new HashMap<String, String>());
		for (int i = 0; i < l.length(); i++) {
			JSONObject d = l.getJSONObject(i);
			m.put(d.optString("devno"), d.optString("flag"));
		}
		return re("1");
	}

	// ---- 433 sensors ----

	Sensor addSensor(Camera c, String comname, String acode, String tcode, String name, String push) {
		Sensor n = new Sensor();
		n.senid = st.newId();
		n.comname = comname;
		n.acode = acode;
		n.tcode = tcode;
		n.senname = name;
		n.pushflag = push;
		c.sensors.add(n);
		return n;
	}

	private static JSONObject sensor(Sensor n) throws JSONException {
		return new JSONObject().put("senid", n.senid).put("comname", n.comname).put("acode", n.acode)
				.put("tcode", n.tcode).put("senname", n.senname).put("pushflag", n.pushflag);
	}

	private static Sensor findSensor(Camera c, String senid) {
		for (Sensor n : c.sensors)
			if (n.senid.equals(senid))
				return n;
		return null;
	}

	JSONObject sensorList(JSONObject q) throws JSONException {
		Camera c = camera(q, "gwdevno");
		if (c == null)
			return q == null ? null : re("4").put("slist", new JSONArray());
		JSONArray l = new JSONArray();
		for (Sensor n : c.sensors)
			l.put(sensor(n));
		return re("1").put("slist", l);
	}

	JSONObject sensorAdd(JSONObject q) throws JSONException {
		Camera c = camera(q, "gwdevno");
		if (c == null)
			return q == null ? null : re("4");
		for (Sensor n : c.sensors)
			if (n.acode.equals(q.optString("acode")) && n.comname.equals(q.optString("comname")))
				return re("6");
		Sensor n = addSensor(c, q.optString("comname"), q.optString("acode"), q.optString("tcode"),
				q.optString("senname"), q.optString("pushflag"));
		return re("1").put("sendevid", n.senid);
	}

	JSONObject sensorEdit(JSONObject q) throws JSONException {
		Camera c = camera(q, "gwdevno");
		Sensor n = c == null ? null : findSensor(c, q.optString("senid"));
		if (n == null)
			return q == null ? null : re("4");
		n.senname = q.optString("senname", n.senname);
		n.pushflag = q.optString("pushflag", n.pushflag);
		return re("1");
	}

	JSONObject sensorDel(JSONObject q) throws JSONException {
		Camera c = camera(q, "gwdevno");
		Sensor n = c == null ? null : findSensor(c, q.optString("senid"));
		if (n == null)
			return q == null ? null : re("4");
		c.sensors.remove(n);
		return re("1");
	}

	// ---- alarm history ----

	/** a camera's alarms between two times, oldest first */
	private List<Alarm> alarms(JSONObject q) {
		List<Alarm> l = new ArrayList<Alarm>();
		String from = q.optString("startTime"), to = q.optString("endTime");
		for (Alarm al : st.alarms)
			if (al.devId.equals(q.optString("devId")) && al.time.compareTo(from) >= 0
					&& al.time.compareTo(to) <= 0)
				l.add(al);
		Collections.sort(l, new Comparator<Alarm>() {
			@Override
			public int compare(Alarm x, Alarm y) {
				return x.time.compareTo(y.time);
			}
		});
		return l;
	}

	JSONObject alarmCount(JSONObject q) throws JSONException {
		return q == null ? null : re("1").put("count", alarms(q).size());
	}

	JSONObject alarmInfo(JSONObject q) throws JSONException {
		if (q == null)
			return null;
		List<Alarm> all = alarms(q);
		int from = Math.max(0, q.optInt("startIndex")), to = Math.min(all.size(), from + q.optInt("len"));
		JSONArray l = new JSONArray();
		for (int i = from; i < to; i++) {
			Alarm al = all.get(i);
			l.put(new JSONObject().put("alarmId", al.id).put("devid", al.devId).put("alarmTime", al.time));
		}
		return re("1").put("alarmInfoList", l);
	}

	JSONObject alarmFile(JSONObject q) throws JSONException {
		if (q == null)
			return null;
		JSONArray ids = q.optJSONArray("alarmIdList"), l = new JSONArray();
		for (int i = 0; ids != null && i < ids.length(); i++)
			for (Alarm al : st.alarms)
				if (al.id == ids.optLong(i)) {
					JSONArray files = new JSONArray();
					for (Object[] f : al.files)
						files.put(new JSONObject().put("fileName", f[0]).put("fileType", f[1]));
					l.put(new JSONObject().put("alarmId", al.id).put("triggerType", al.triggerType)
							.put("channelNo", al.channelNo).put("bucket", al.bucket)
							.put("location", al.location).put("file", files));
				}
		return re("1").put("fileInfoList", l);
	}

	JSONObject deleteAlarms(JSONObject q) throws JSONException {
		if (q == null)
			return null;
		for (Iterator<Alarm> i = st.alarms.iterator(); i.hasNext();)
			if (i.next().devId.equals(q.optString("devId")))
				i.remove();
		return new JSONObject().put("re", 1);
	}

	JSONObject deleteAlarm(JSONObject q) throws JSONException {
		if (q == null)
			return new JSONObject().put("re", 2);
		for (Iterator<Alarm> i = st.alarms.iterator(); i.hasNext();)
			if (i.next().id == q.optLong("alarmId")) {
				i.remove();
				return new JSONObject().put("re", 1);
			}
		return new JSONObject().put("re", 2);
	}

	// ---- cloud plans and billing (always unpaid) ----

	private static JSONObject plan(CloudPlan p) throws JSONException {
		return new JSONObject().put("rid", p.rid).put("devno", p.devno).put("storagerid", p.storagerid)
				.put("rentrid", p.rentrid).put("regtime", p.regtime).put("exptime", p.exptime)
				.put("dsize", p.dsize).put("status", p.status).put("optype", p.optype)
				.put("targettype", p.targettype).put("storagename", p.storagename).put("days", p.days)
				.put("msgid", p.msgid).put("triggertype", p.triggertype);
	}

	/** the plan catalogue: "1" without a camera, "7" renewal of a camera's plan, "8" a new plan */
	JSONObject cloudInfo(JSONObject q) throws JSONException {
		if (q == null)
			return null;
		String gid = q.optString("devno");
		JSONObject r = re(gid.length() == 0 ? "1" : st.plans.containsKey(gid) ? "7" : "8");
		JSONArray l = new JSONArray();
		for (Service s : st.services) {
			JSONArray rents = new JSONArray();
			for (Rent t : s.rents)
				rents.put(new JSONObject().put("rid", t.rid).put("name", t.name)
						.put("storagerid", t.storagerid).put("rent", t.rent).put("renttype", t.renttype)
						.put("description", t.description));
			l.put(new JSONObject().put("rid", s.rid).put("name", s.name).put("dmaxsize", s.dmaxsize)
					.put("recorddays", s.recorddays).put("description", s.description)
					.put("targettype", s.targettype).put("storents", rents));
		}
		return r.put("strPub", "").put("strScr", "").put("stoservices", l);
	}

	JSONObject queryStorage(JSONObject q) throws JSONException {
		if (q == null)
			return null;
		String gid = q.optString("devno");
		JSONObject sto = new JSONObject();
		CloudPlan p = st.plans.get(gid);
		if (p != null)
			sto.put(gid, new JSONArray().put(plan(p)));
		return re("1").put("watch", "1").put("order", "1").put("stodevlist", sto);
	}

	/** the free trial is refused */
	JSONObject freeStorage(JSONObject q) throws JSONException {
		return q == null ? null : re("2");
	}

	/** a WeChat order for a plan; it is never paid */
	JSONObject wxPay(JSONObject q) throws JSONException {
		Camera c = camera(q, "devno");
		Rent t = q == null ? null : st.findRent(q.optString("rentrid"));
		if (c == null || t == null)
			return q == null ? null : re("2");
		Order o = new Order();
		o.prepayid = "wx" + st.newId();
		o.ua = q.optString("ua");
		o.devno = c.devno;
		o.rentrid = t.rid;
		o.storagerid = t.storagerid;
		o.renttime = q.optString("renttime");
		o.flag = q.optString("flag");
		st.orders.put(o.prepayid, o);
		return re("1").put("wxre", wxre(o));
	}

	private JSONObject wxre(Order o) throws JSONException {
		return new JSONObject().put("appid", "").put("partnerid", "").put("prepayid", o.prepayid)
				.put("noncestr", Long.toHexString(random.nextLong()))
				.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000))
				.put("package", "Sign=WXPay").put("sign", "");
	}

	/** "2": the order is not paid; "-1": no such order */
	JSONObject wxQuery(JSONObject q) throws JSONException {
		if (q == null)
			return null;
		return re(st.orders.containsKey(q.optString("prepayid")) ? "2" : "-1");
	}

	// ---- web shop pages ----

	private static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** sto_index_2.php: the camera's plan status and the plans, each with a pay link */
	Page shop(String c) throws JSONException {
		JSONObject q = c == null ? null : server.d1(c);
		Camera cam = camera(q, "devno");
		Page p = new Page();
		if (cam == null)
			return p.add("<p id=\"message\">Unknown account or camera</p>");
		CloudPlan plan = st.plans.get(cam.devno);
		p.add("<h3>" + esc(cam.devname) + " (" + esc(cam.devno) + ")</h3><p id=\"message\">")
				.add(plan != null && "1".equals(plan.status) ? "Cloud recording active until "
						+ plan.exptime : "Cloud recording not active").add("</p><ul>");
		for (Service s : st.services)
			for (Rent t : s.rents) {
				String link = "pay_3.php?c=" + c + "&rentrid=" + t.rid + "&payrid=";
				p.add("<li>" + esc(s.name) + ", " + esc(t.name) + ": " + esc(t.rent) + " <a href=\"" + link
						+ "2\">WeChat Pay</a> <a href=\"" + link + "1\">PayPal</a></li>");
			}
		return p.add("</ul>");
	}

	/**
	 * pay_3.php: with payrid "2" a WeChat order in #response; otherwise a redirect there to the
	 * failure page, since no payment completes; with success=... the result page.
	 */
	Page pay(String c, String rentrid, String payrid, String success, String base)
			throws JSONException {
		Page p = new Page();
		if (success != null)
			return p.add("<p id=\"message\">Payment not completed</p>");
		JSONObject q = c == null ? null : server.d1(c);
		JSONObject r;
		if ("2".equals(payrid)) {
			String ua = q == null ? "" : q.optString("ua"), gid = q == null ? "" : q.optString("devno");
			r = wxPay(new JSONObject().put("ua", ua).put("devno", gid).put("rentrid", rentrid)
					.put("renttime", "1").put("flag", st.plans.containsKey(gid) ? "2" : "1"));
		} else {
			r = new JSONObject().put("wxre", base + "/pay_3.php?success=false");
		}
		return p.add("<p id=\"message\"></p><div id=\"payrid\">" + esc(payrid) + "</div><div id=\"response\">"
				+ server.e1(r) + "</div>");
	}
}
