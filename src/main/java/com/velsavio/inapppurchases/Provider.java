/*
 * Defines the operations that the static facade forwards to the active provider, and the result
 * codes that performPurchase uses to say whether a purchase request was accepted. Most outcomes
 * arrive later through ProviderDelegate callbacks rather than as return values.
 */
package com.velsavio.inapppurchases;

public interface Provider {

    enum PurchaseRequestResult {
        OK,
        Invalid,
        Unknown,
        NotAllowed,
        Error
    }

    boolean registerProducts(String[] nonConsumableIds,
                             String[] consumableIds,
                             String[] subscriptionIds);

    void forceUpdate();

    PurchaseRequestResult performPurchase(String productId, String accountId);

    void restorePurchases();

    double getPrice(String productId);

    String getCurrencyCode(String productId);
    
    String getPriceString(String productId);

    boolean isProductInHistory(String productId);

    void finishTransaction(Transaction transaction, String info);

    void finishTransaction(String token, String info);
}
