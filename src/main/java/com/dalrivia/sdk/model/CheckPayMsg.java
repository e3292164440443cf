/*
 * Payment check reply: the inherited result and message, plus the order's status and money as
 * text. isResult just returns getResult.
 */
package com.dalrivia.sdk.model;

public class CheckPayMsg extends Msg {
	private String status;
	private String money;

	public boolean isResult() {
		return getResult();
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}
}
