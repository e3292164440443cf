/*
 * Login reply in a separate shape that does not extend Msg. It carries result and msg as strings,
 * the uid, time, game token, session id, and the real-name check code and message.
 */
package com.dalrivia.sdk.model;

public class LoginUserInfo {
	/**
	 * Text here, unlike the boolean in Msg, so callers must compare strings.
	 */
	private String result;
	private String msg;
	private String uid;
	private String time;
	private String gametoken;
	private String sessid;
	/**
	 * An int, the same type as AppConfig.nameCertify, while its message is a String.
	 */
	private int nameCertify;
	private String nameCertifyMsg;

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getGametoken() {
		return gametoken;
	}

	public void setGametoken(String gametoken) {
		this.gametoken = gametoken;
	}

	public String getSessid() {
		return sessid;
	}

	public void setSessid(String sessid) {
		this.sessid = sessid;
	}

	public int getNameCertify() {
		return nameCertify;
	}

	public void setNameCertify(int nameCertify) {
		this.nameCertify = nameCertify;
	}

	public String getNameCertifyMsg() {
		return nameCertifyMsg;
	}

	public void setNameCertifyMsg(String nameCertifyMsg) {
		this.nameCertifyMsg = nameCertifyMsg;
	}
}
