/*
 * Order request reply: the inherited result and message, the address of the payment page, and the
 * bill number the server gives the order.
 */
package com.dalrivia.sdk.model;

public class PayMsg extends Msg {
	private String payUrl;
	private String billno;

	public String getPayUrl() {
		return payUrl;
	}

	public void setPayUrl(String payUrl) {
		this.payUrl = payUrl;
	}

	public String getBillno() {
		return billno;
	}

	public void setBillno(String billno) {
		this.billno = billno;
	}
}
