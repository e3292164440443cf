/*
 * Holds a purchase record. It has the fields of the purchase itself (order id, payload, original
 * JSON and signature, state, time, token and sku), a row id, and the game's order id, price and
 * account name. Every field is a plain value with a getter and setter, and state and time are kept
 * as text rather than numbers.
 */
package com.dalrivia.sdk.pay;

/**
 * One Google Play purchase as PurchaseDBDao stores it, with the game order it pays for.
 */
public class PurchaseDomain {
	/**
	 * Row id; 0 until it is set.
	 */
	private int id;
	private String developerPayload;
	private String orderId;
	/**
	 * The original JSON and its signature are stored side by side exactly as given.
	 */
	private String originalJson;
	/**
	 * Text, so comparing it with a numeric state means parsing it first.
	 */
	private String purchaseState;
	private String purchaseTime;
	private String purchaseToken;
	private String signature;
	private String sku;
	/**
	 * These three fields tie the purchase to the game's own order and account.
	 */
	private String gameOrderId;
	private String gamePrice;
	private String userName;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getDeveloperPayload() {
		return developerPayload;
	}

	public void setDeveloperPayload(String developerPayload) {
		this.developerPayload = developerPayload;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getOriginalJson() {
		return originalJson;
	}

	public void setOriginalJson(String originalJson) {
		this.originalJson = originalJson;
	}

	public String getPurchaseState() {
		return purchaseState;
	}

	public void setPurchaseState(String purchaseState) {
		this.purchaseState = purchaseState;
	}

	public String getPurchaseTime() {
		return purchaseTime;
	}

	public void setPurchaseTime(String purchaseTime) {
		this.purchaseTime = purchaseTime;
	}

	public String getPurchaseToken() {
		return purchaseToken;
	}

	public void setPurchaseToken(String purchaseToken) {
		this.purchaseToken = purchaseToken;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public String getSku() {
		return sku;
	}

	public void setSku(String sku) {
		this.sku = sku;
	}

	public String getGameOrderId() {
		return gameOrderId;
	}

	public void setGameOrderId(String gameOrderId) {
		this.gameOrderId = gameOrderId;
	}

	public String getGamePrice() {
		return gamePrice;
	}

	public void setGamePrice(String gamePrice) {
		this.gamePrice = gamePrice;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
}
