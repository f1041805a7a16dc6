/*
 * Routes every in-app purchase call through one static Provider that the whole process shares. The
 * Provider starts as a StubProvider, and registerProvider can swap it for a real one. All the
 * other methods pass their arguments straight to that provider and return its result unchanged. A
 * provider must therefore be registered before any other call, or the call reaches the stub, which
 * only logs a warning and returns a default value.
 */
package com.velsavio.inapppurchases;

import android.util.Log;

import com.velsavio.inapppurchases.providers.StubProvider;

public class InAppPurchases {

    private static final String LOG_DOMAIN = "InAppPurchases";

    /**
     * Shared by every static method; it holds the stub until registerProvider replaces it.
     */
    private static Provider sProvider = new StubProvider();

    public static boolean registerProvider(Provider provider) {
        // The real provider is accepted only while the stub is still in place, so the first
        // registration wins and any later ones are logged and ignored.
        if (sProvider instanceof StubProvider) {
            sProvider = provider;
        } else {
            Log.e(LOG_DOMAIN, "Provider already registered, ignoring...");
        }

        return false;
    }

    public static boolean registerProducts(String[] nonConsumableIds,
                                           String[] consumableIds,
                                           String[] subscriptionIds) {
        return sProvider.registerProducts(nonConsumableIds,
                                          consumableIds,
                                          subscriptionIds);
    }

    public static void forceUpdate() {
        sProvider.forceUpdate();
    }

    public static Provider.PurchaseRequestResult performPurchase(String productId,
                                                                 String accountId) {
        return sProvider.performPurchase(productId, accountId);
    }

    public static void restorePurchases() {
        sProvider.restorePurchases();
    }

    public static double getPrice(String productId) {
        return sProvider.getPrice(productId);
    }

    public static String getCurrencyCode(String productId) {
        return sProvider.getCurrencyCode(productId);
    }
        
    public static String getPriceString(String productId) {
        return sProvider.getPriceString(productId);
    }
    
    public static boolean isProductInHistory(String productId) {
        return sProvider.isProductInHistory(productId);
    }

    public static void finishTransaction(Transaction transaction, String info) {
        sProvider.finishTransaction(transaction, info);
    }

    public static void finishTransaction(String token, String info) {
        sProvider.finishTransaction(token, info);
    }
}
