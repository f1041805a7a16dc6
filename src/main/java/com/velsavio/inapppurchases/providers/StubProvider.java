/*
 * Default provider installed before a real one is registered. Every operation logs the same
 * warning and then returns a value that signals nothing is available: false from registerProducts
 * and isProductInHistory, NotAllowed from performPurchase, -1 from getPrice, and "" for currency
 * and price strings. The void methods, including restorePurchases and both finishTransaction
 * overloads, only log. None of its methods ever calls a delegate, so callers relying on callbacks
 * receive none until a real provider replaces the stub.
 */
package com.velsavio.inapppurchases.providers;

import android.util.Log;

import com.velsavio.inapppurchases.Provider;
import com.velsavio.inapppurchases.Transaction;

public class StubProvider implements Provider {

    private void logStubMessage() {
        Log.w("StubProvider", "This provider is a stub, please register a provider");
    }

    @Override
    public boolean registerProducts(String[] nonConsumableIds,
                                    String[] consumableIds,
                                    String[] subscriptionIds) {
        logStubMessage();

        return false;
    }

    @Override
    public void forceUpdate() {
        logStubMessage();
    }

    @Override
    public PurchaseRequestResult performPurchase(String productId,
                                                 String accountId) {
        logStubMessage();

        // NotAllowed lets a caller of performPurchase tell a missing provider apart from an
        // invalid or unknown product.
        return PurchaseRequestResult.NotAllowed;
    }

    @Override
    public void restorePurchases() {
        logStubMessage();
    }

    @Override
    public double getPrice(String productId) {
        logStubMessage();

        return -1.f;
    }

    @Override
    public String getCurrencyCode(String productId) {
        logStubMessage();

        return "";
    }
    
    @Override
    public String getPriceString(String productId) {
        logStubMessage();

        return "";
    }

    @Override
    public boolean isProductInHistory(String productId) {
        logStubMessage();

        return false;
    }

    @Override
    public void finishTransaction(Transaction transaction, String info) {
        logStubMessage();
    }

    @Override
    public void finishTransaction(String token, String info) {
        logStubMessage();
    }
}
