/*
 * Wraps one BillingClient for the Google provider. The constructor builds the client with the
 * purchases listener and starts connecting. executeServiceRequest decides what to run from a
 * connection flag that only the state listener sets and clears. GetProducts returns the SKU
 * details map itself, which SkuListener fills and other code reads. The remaining methods forward
 * to the client; querySkuDetailsAsync first builds its params.
 */
package com.velsavio.inapppurchases.providers.google;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.HashMap;
import java.util.List;

/**
 * Owns the BillingClient and the SKU details loaded by registerProducts, keyed by SKU. Requests
 * run through executeServiceRequest, which connects first when the client is not connected.
 */
public class BillingService {

    private static final String LOG_DOMAIN = "BillingService";

    private BillingClient _billingClient;

    /**
     * Becomes true only after a setup answer of OK and false again on a disconnect. While it is
     * false, executeServiceRequest never runs its request argument.
     */
    private boolean _isServiceConnected = false;

    /**
     * Keyed by SKU, so if the same id is loaded twice, the later details replace the earlier ones.
     */
    private HashMap<String, SkuDetails> _products = new HashMap<>();

    public BillingService(Activity activity, PurchasesUpdatedListener listener) {
        _billingClient = BillingClient.newBuilder(activity).
                setListener(listener).
                enablePendingPurchases().
                build();

        // Nothing waits on this first connection. A request made before setup answers starts
        // another connection with its own callback.
        startServiceConnection(null);
    }

    /**
     * Returns the live map, not a copy, so entries put by SkuListener are what later lookups see.
     */
    public HashMap<String, SkuDetails> GetProducts() {
        return _products;
    }

    /**
     * Runs request at once while connected. Otherwise the connection starts and onConnected, when
     * not null, runs once setup answers OK.
     */
    public void executeServiceRequest(Runnable request, Runnable onConnected) {
        if (_isServiceConnected) {
            request.run();
        } else {
            // The request itself is dropped here and only onConnected runs once setup succeeds. A
            // caller that needs the request done either way must pass it as both arguments, as
            // HistoryListener does.
            startServiceConnection(onConnected);
        }
    }

    private void startServiceConnection(final Runnable onConnected) {
        _billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // On failure the flag stays false and onConnected is dropped, so that step never
                // runs. The next executeServiceRequest tries to connect again.
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    Log.e(LOG_DOMAIN, "Billing setup failed: " + billingResult.getDebugMessage());

                    return;
                }

                // The flag is set before onConnected runs, so any request that onConnected makes
                // goes straight to the client.
                _isServiceConnected = true;

                if (onConnected != null) {
                    onConnected.run();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // The next request connects again.
                _isServiceConnected = false;
            }
        });
    }

    public Purchase.PurchasesResult queryPurchases(String type) {
        return _billingClient.queryPurchases(type);
    }

    public void queryPurchaseHistoryAsync(String type, PurchaseHistoryResponseListener listener) {
        _billingClient.queryPurchaseHistoryAsync(type, listener);
    }

    public void querySkuDetailsAsync(List<String> ids,
                                     String type,
                                     SkuDetailsResponseListener listener) {
        SkuDetailsParams params = SkuDetailsParams.newBuilder().
                setSkusList(ids).
                setType(type).
                build();

        _billingClient.querySkuDetailsAsync(params, listener);
    }

    /**
     * The returned result only tells whether the flow started. The purchase outcome arrives at the
     * PurchasesUpdatedListener given to the constructor.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        return _billingClient.launchBillingFlow(activity, params);
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        _billingClient.consumeAsync(params, listener);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params,
                                    AcknowledgePurchaseResponseListener listener) {
        _billingClient.acknowledgePurchase(params, listener);
    }
}
