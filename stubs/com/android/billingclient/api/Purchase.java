// Stand-in for Google Play Billing Library 2.x (see README.md): only what this library calls.
package com.android.billingclient.api;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A snapshot of one purchase as the store held it when it was asked.
 */
public class Purchase {
    private final Map<String, Object> data;

    Purchase(Map<String, Object> data) {
        this.data = new LinkedHashMap<>(data);
    }

    public String getPurchaseToken() {
        return (String) data.get("purchaseToken");
    }

    public String getSku() {
        return (String) data.get("productId");
    }

    public String getOriginalJson() {
        return new JSONObject(data).toString();
    }

    /**
     * The stand-in holds no signing key, so purchases are unsigned.
     */
    public String getSignature() {
        return "";
    }

    public String getOrderId() {
        return (String) data.get("orderId");
    }

    public long getPurchaseTime() {
        return (Long) data.get("purchaseTime");
    }

    public int getPurchaseState() {
        return (Integer) data.get("purchaseState");
    }

    public boolean isAcknowledged() {
        return (Boolean) data.get("acknowledged");
    }

    public @interface PurchaseState {
        int UNSPECIFIED_STATE = 0;
        int PURCHASED = 1;
        int PENDING = 2;
    }

    public static class PurchasesResult {
        private final BillingResult billingResult;
        private final List<Purchase> purchasesList;

        PurchasesResult(BillingResult billingResult, List<Purchase> purchasesList) {
            this.billingResult = billingResult;
            this.purchasesList = purchasesList;
        }

        public int getResponseCode() {
            return billingResult.getResponseCode();
        }

        public List<Purchase> getPurchasesList() {
            return purchasesList;
        }
    }
}
