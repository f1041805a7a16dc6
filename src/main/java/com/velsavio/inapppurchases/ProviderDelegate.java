/*
 * Callbacks through which a provider reports the asynchronous outcome of product registration,
 * purchases, restores and transaction finishing, each with a product id or Transaction and a
 * message.
 */
package com.velsavio.inapppurchases;

public interface ProviderDelegate {

    void registerProductsComplete(String info);

    void registerProductsFailed(String info);

    void purchaseComplete(Transaction transaction);

    void purchaseFailed(String productId, int status, String info);

    void purchaseCancelled(String productId);

    void purchaseRestored(Transaction transaction);

    void restorePurchasesComplete();

    void restorePurchasesFailed(String info);

    void finishPurchaseComplete(String productId, String info);

    void finishPurchaseFailed(String productId, String info);
}
