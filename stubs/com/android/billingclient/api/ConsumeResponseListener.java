// Stand-in for Google Play Billing Library 2.x (see README.md): only what this library calls.
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
