/*
 * Holds an account profile as ten strings; every field but rid has a getter and setter, while rid
 * is only set. The empty constructor lets a mapper build it before filling the fields.
 */
package com.pritevo.anycam.api.bean;

/**
 * An account's profile. Gson writes it as the "userinfo" of a third-party login, so the
 * field names are the server's names.
 */
public class User {
	private String rid;
	private String userid;
	/**
	 * Gson writes every field that is not transient, so the password goes into the JSON together
	 * with the rest of the profile.
	 */
	private String userpwd;
	private String openid;
	private String nickname;
	private String sex;
	private String province;
	private String city;
	private String country;
	private String headimgurl;

	public User() {
	}

	/**
	 * Takes all ten fields in declaration order and stores each as given, null included.
	 */
	public User(String rid, String userid, String userpwd, String openid, String nickname, String sex,
			String province, String city, String country, String headimgurl) {
		this.rid = rid;
		this.userid = userid;
		this.userpwd = userpwd;
		this.openid = openid;
		this.nickname = nickname;
		this.sex = sex;
		this.province = province;
		this.city = city;
		this.country = country;
		this.headimgurl = headimgurl;
	}

	public void setRid(String rid) {
		this.rid = rid;
	}

	/**
	 * Gson goes by the field userid, so the accessor's name userId does not change the JSON key.
	 */
	public String getUserId() {
		return userid;
	}

	public void setUserId(String userid) {
		this.userid = userid;
	}

	public String getUserpwd() {
		return userpwd;
	}

	public void setUserpwd(String userpwd) {
		this.userpwd = userpwd;
	}

	public String getOpenid() {
		return openid;
	}

	public void setOpenid(String openid) {
		this.openid = openid;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getHeadimgurl() {
		return headimgurl;
	}

	public void setHeadimgurl(String headimgurl) {
		this.headimgurl = headimgurl;
	}
}
