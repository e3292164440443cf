// Stand-in for Google Play Billing (a billing service, not rebuilt): only what the SDK calls.
package com.android.billingclient.api;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A purchase of one product. Its original JSON is signed with the Base64 SHA-256 digest of that
 * JSON, which the SDK's server stand-in checks.
 */
public class Purchase {
    private static final AtomicInteger ORDERS = new AtomicInteger();
    private final String sku;
    private final String orderId;
    private final String purchaseToken;
    private final long purchaseTime;
    private final String originalJson;

    Purchase(String packageName, String sku) {
        this.sku = sku;
        this.orderId = "GPA." + (1000 + ORDERS.incrementAndGet());
        this.purchaseToken = UUID.randomUUID().toString();
        this.purchaseTime = System.currentTimeMillis();
        this.originalJson = "{\"orderId\":\"" + orderId + "\",\"packageName\":\"" + packageName
                + "\",\"productId\":\"" + sku + "\",\"purchaseTime\":" + purchaseTime
                + ",\"purchaseState\":0,\"purchaseToken\":\"" + purchaseToken + "\"}";
    }

    public static String sign(String json) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(json.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(digest);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getSku() {
        return sku;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    /**
     * Always PURCHASED here; the library can also report PENDING.
     */
    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    /**
     * A Base64 SHA-256 digest of the JSON, not the RSA signature Google Play provides, which apps
     * verify with their public key.
     */
    public String getSignature() {
        return sign(originalJson);
    }

    public String getDeveloperPayload() {
        return "";
    }

    /**
     * A purchase is acknowledged by consuming it, after which the store no longer holds it.
     */
    public boolean isAcknowledged() {
        return !BillingClient.holds(this);
    }

    public static final class PurchaseState {
        public static final int UNSPECIFIED_STATE = 0;
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;
    }

    public static class PurchasesResult {
        private final BillingResult billingResult;
        private final List<Purchase> purchases;

        public PurchasesResult(BillingResult billingResult, List<Purchase> purchases) {
            this.billingResult = billingResult;
            this.purchases = purchases;
        }

        public int getResponseCode() {
            return billingResult.getResponseCode();
        }

        public List<Purchase> getPurchasesList() {
            return purchases;
        }
    }
}
