// Stand-in for Google Play Billing (a billing service, not rebuilt): only what the SDK calls.
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
