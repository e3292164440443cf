/*
 * Base of the reply models: whether the server reported success, and its message. result is false
 * until it is set.
 */
package com.dalrivia.sdk.model;

public class Msg {
	private boolean result;
	private String msg;

	public boolean getResult() {
		return result;
	}

	public void setResult(boolean result) {
		this.result = result;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
