/*
 * Init reply: the inherited result and message, plus a session token and id, qq and phone strings,
 * a forgotten-password address, a boolean fblogin and a language code. isResult just returns
 * getResult.
 */
package com.dalrivia.sdk.model;

public class InitMsg extends Msg {
	/**
	 * The token and sessid correspond to AppConfig.Token and AppConfig.Sessid, which
	 * Utils.getSeferencegame restores from the "game" preferences when Sessid is empty.
	 */
	private String token;
	private String sessid;
	private String qq;
	private String phone;
	private String fpwd;
	private boolean fblogin;
	private String lang;

	public boolean isResult() {
		return getResult();
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getSessid() {
		return sessid;
	}

	public void setSessid(String sessid) {
		this.sessid = sessid;
	}

	public String getQq() {
		return qq;
	}

	public void setQq(String qq) {
		this.qq = qq;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getFpwd() {
		return fpwd;
	}

	public void setFpwd(String fpwd) {
		this.fpwd = fpwd;
	}

	public boolean isFblogin() {
		return fblogin;
	}

	public void setFblogin(boolean fblogin) {
		this.fblogin = fblogin;
	}

	public String getLang() {
		return lang;
	}

	public void setLang(String lang) {
		this.lang = lang;
	}
}
