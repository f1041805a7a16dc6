// Stand-in for Google Play Billing Library 2.x (see README.md): only what this library calls.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Answers at once, on the calling thread, from the in-memory store in PlayStore.
 */
public class BillingClient {

    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public @interface BillingResponseCode {
        int SERVICE_TIMEOUT = -3;
        int FEATURE_NOT_SUPPORTED = -2;
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    private final PurchasesUpdatedListener listener;
    private boolean ready = false;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * The context is ignored here, while the library needs it to reach the Play service.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Does nothing here, whereas Play Billing Library 2.x refuses to build a client unless
         * pending purchases were enabled.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    /**
     * Always succeeds, and never later reports a disconnection, so onBillingServiceDisconnected is
     * never called with this class. A real connection can be dropped by the Play service.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        ready = true;
        stateListener.onBillingSetupFinished(result(BillingResponseCode.OK));
    }

    public boolean isReady() {
        return ready;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener l) {
        List<SkuDetails> found = new ArrayList<>();
        for (String sku : params.getSkusList()) {
            SkuDetails details = PlayStore.catalogue.get(sku);
            if (details != null && details.getType().equals(params.getSkuType())) {
                found.add(details);
            }
        }
        l.onSkuDetailsResponse(result(BillingResponseCode.OK), found);
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!SkuType.INAPP.equals(skuType) && !SkuType.SUBS.equals(skuType)) {
            return new Purchase.PurchasesResult(result(BillingResponseCode.DEVELOPER_ERROR), null);
        }

        List<Purchase> purchases = new ArrayList<>();
        for (Map<String, Object> p : PlayStore.owned.values()) {
            if (isOfType(p, skuType)) {
                purchases.add(new Purchase(p));
            }
        }
        return new Purchase.PurchasesResult(result(BillingResponseCode.OK), purchases);
    }

    public void queryPurchaseHistoryAsync(String skuType, PurchaseHistoryResponseListener l) {
        List<PurchaseHistoryRecord> records = new ArrayList<>();
        for (Map<String, Object> p : PlayStore.history) {
            if (isOfType(p, skuType)) {
                records.add(new PurchaseHistoryRecord((String) p.get("productId")));
            }
        }
        l.onPurchaseHistoryResponse(result(BillingResponseCode.OK), records);
    }

    /**
     * Returns OK once the flow starts; its outcome goes to the PurchasesUpdatedListener.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        String sku = params.getSkuDetails().getSku();
        if (!PlayStore.catalogue.containsKey(sku)) {
            return result(BillingResponseCode.ITEM_UNAVAILABLE);
        }

        boolean isOwned = false;
        for (Map<String, Object> p : PlayStore.owned.values()) {
            isOwned |= sku.equals(p.get("productId"));
        }

        if (isOwned) {
            listener.onPurchasesUpdated(result(BillingResponseCode.ITEM_ALREADY_OWNED), null);
        } else if (PlayStore.purchaseState == Purchase.PurchaseState.UNSPECIFIED_STATE) {
            listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null);
        } else {
            Map<String, Object> p = new LinkedHashMap<>();
            p.put("orderId", "GPA." + UUID.randomUUID());
            p.put("productId", sku);
            p.put("purchaseTime", System.currentTimeMillis());
            p.put("purchaseState", PlayStore.purchaseState);
            p.put("purchaseToken", UUID.randomUUID().toString());
            p.put("acknowledged", false);
            if (params.getAccountId() != null) {
                p.put("obfuscatedAccountId", params.getAccountId());
            }
            PlayStore.owned.put((String) p.get("purchaseToken"), p);
            PlayStore.history.add(p);

            listener.onPurchasesUpdated(result(BillingResponseCode.OK),
                    Collections.singletonList(new Purchase(p)));
        }
        return result(BillingResponseCode.OK);
    }

    /**
     * The purchase is no longer owned; history keeps it.
     */
    public void consumeAsync(ConsumeParams params, ConsumeResponseListener l) {
        Map<String, Object> p = PlayStore.owned.remove(params.getPurchaseToken());
        if (p != null) {
            p.put("developerPayload", params.getDeveloperPayload());
        }
        l.onConsumeResponse(result(p == null ? BillingResponseCode.ITEM_NOT_OWNED
                : BillingResponseCode.OK), params.getPurchaseToken());
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params,
                                    AcknowledgePurchaseResponseListener l) {
        Map<String, Object> p = PlayStore.owned.get(params.getPurchaseToken());
        if (p != null) {
            p.put("acknowledged", true);
            p.put("developerPayload", params.getDeveloperPayload());
        }
        l.onAcknowledgePurchaseResponse(result(p == null ? BillingResponseCode.ITEM_NOT_OWNED
                : BillingResponseCode.OK));
    }

    private static boolean isOfType(Map<String, Object> purchase, String skuType) {
        SkuDetails details = PlayStore.catalogue.get(purchase.get("productId"));
        return details != null && details.getType().equals(skuType);
    }

    private static BillingResult result(int responseCode) {
        String debugMessage = responseCode == BillingResponseCode.OK ? "" : "code " + responseCode;
        return new BillingResult(responseCode, debugMessage);
    }
}
