package com.dalrivia.sdk.model;

public class GoogleCheck {
	private boolean result;
	private String msg;
	private int submit;
	private String amount;
	private String otheramount;

	public boolean isResult() {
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

	public int getSubmit() {
		return submit;
	}

	public void setSubmit(int submit) {
		this.submit = submit;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getOtheramount() {
		return otheramount;
	}

	public void setOtheramount(String otheramount) {
		this.otheramount = otheramount;
	}
}
