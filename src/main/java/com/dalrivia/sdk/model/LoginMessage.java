/*
 * Login reply: the inherited result and message, the account's uid, name and password, a game
 * token and time, three addresses, the valid flag and the real-name check fields.
 * Utils.saveSeferencegameuser stores its uid and gametoken in the "game" preferences.
 */
package com.dalrivia.sdk.model;

public class LoginMessage extends Msg {
	private String gametoken;
	private String time;
	private String uid;
	/**
	 * The same kind of address as AppConfig.USERURL, which the user-centre page and the float
	 * button open.
	 */
	private String userurl;
	private String orderurl;
	private String uname;
	private String pwd;
	private String libaourl;
	/**
	 * A string, not a boolean; DZWBaseActivity.turnToIntent opens the user centre only when it
	 * equals "1".
	 */
	private String valid;
	/**
	 * An int, unlike the other certify fields, matching the type of AppConfig.nameCertify.
	 */
	private int name_certify;
	private String name_certify_msg;
	private String name_certify_url;

	public String getGametoken() {
		return gametoken;
	}

	public void setGametoken(String gametoken) {
		this.gametoken = gametoken;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUserurl() {
		return userurl;
	}

	public void setUserurl(String userurl) {
		this.userurl = userurl;
	}

	public String getOrderurl() {
		return orderurl;
	}

	public void setOrderurl(String orderurl) {
		this.orderurl = orderurl;
	}

	public String getUname() {
		return uname;
	}

	public void setUname(String uname) {
		this.uname = uname;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public String getLibaourl() {
		return libaourl;
	}

	public void setLibaourl(String libaourl) {
		this.libaourl = libaourl;
	}

	public String getValid() {
		return valid;
	}

	public void setValid(String valid) {
		this.valid = valid;
	}

	public int getName_certify() {
		return name_certify;
	}

	public void setName_certify(int name_certify) {
		this.name_certify = name_certify;
	}

	public String getName_certify_msg() {
		return name_certify_msg;
	}

	public void setName_certify_msg(String name_certify_msg) {
		this.name_certify_msg = name_certify_msg;
	}

	public String getName_certify_url() {
		return name_certify_url;
	}

	public void setName_certify_url(String name_certify_url) {
		this.name_certify_url = name_certify_url;
	}
}
