// Stand-in for Google Play Billing (a billing service, not rebuilt): only what the SDK calls.
package com.android.billingclient.api;

/**
 * A product of the game's Play catalogue.
 */
public class SkuDetails {
    private final String sku;
    private final String price;

    public SkuDetails(String sku, String price) {
        this.sku = sku;
        this.price = price;
    }

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return price;
    }
}
