/*
 * Google Play purchase check reply: the inherited result and message, plus an int submit code and
 * two amounts kept as text. isResult just returns getResult.
 */
package com.dalrivia.sdk.model;

public class GoogleCheck extends Msg {
	private int submit;
	private String amount;
	private String otheramount;

	public boolean isResult() {
		return getResult();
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
