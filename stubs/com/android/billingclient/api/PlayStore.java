// Stand-in for Google Play Billing Library 2.x (see README.md): only what this library calls.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The store's side of the stand-in, kept in memory for the process. Only tests call it: the
 * catalogue, and what the next purchase flows end in (unpaid until a test says otherwise).
 */
public final class PlayStore {
    static final Map<String, SkuDetails> catalogue = new HashMap<>();

    /**
     * Owned purchases by token; history keeps every purchase made, consumed ones too.
     */
    static final Map<String, Map<String, Object>> owned = new LinkedHashMap<>();
    static final List<Map<String, Object>> history = new ArrayList<>();

    static int purchaseState = Purchase.PurchaseState.UNSPECIFIED_STATE;

    private PlayStore() {
    }

    public static void addProduct(String sku,
                                  String skuType,
                                  long priceAmountMicros,
                                  String currencyCode) {
        catalogue.put(sku, new SkuDetails(sku, skuType, priceAmountMicros, currencyCode));
    }

    /**
     * PURCHASED or PENDING; UNSPECIFIED_STATE leaves the store unpaid, so flows are cancelled.
     */
    public static void setPurchaseState(int state) {
        purchaseState = state;
    }

    public static void reset() {
        catalogue.clear();
        owned.clear();
        history.clear();
        purchaseState = Purchase.PurchaseState.UNSPECIFIED_STATE;
    }
}
