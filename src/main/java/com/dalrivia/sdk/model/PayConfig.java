/*
 * Payment configuration reply: the inherited result and message, glod, money and rate as longs,
 * changepay as an int, and the list of payment channels. isResult just returns getResult.
 */
package com.dalrivia.sdk.model;

import java.util.List;

public class PayConfig extends Msg {
	private long glod;
	private int changepay;
	private long money;
	private long rate;
	/**
	 * Null until setPaylist is called; getPaylist returns the stored list itself.
	 */
	private List<PayData> paylist;

	public boolean isResult() {
		return getResult();
	}

	public long getGlod() {
		return glod;
	}

	public void setGlod(long glod) {
		this.glod = glod;
	}

	public int getChangepay() {
		return changepay;
	}

	public void setChangepay(int changepay) {
		this.changepay = changepay;
	}

	public long getMoney() {
		return money;
	}

	public void setMoney(long money) {
		this.money = money;
	}

	public long getRate() {
		return rate;
	}

	public void setRate(long rate) {
		this.rate = rate;
	}

	public List<PayData> getPaylist() {
		return paylist;
	}

	public void setPaylist(List<PayData> paylist) {
		this.paylist = paylist;
	}
}
