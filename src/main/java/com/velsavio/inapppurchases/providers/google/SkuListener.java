/*
 * Handles SKU details answers as a two-stage chain. The first instance, built with the
 * subscription ids, stores its answer in the shared map and sends a SUBS query. That query's
 * listener gets an empty id list, so the second answer ends the chain with
 * registerProductsComplete. A non-OK answer at either stage ends it with registerProductsFailed.
 */
package com.velsavio.inapppurchases.providers.google;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.velsavio.inapppurchases.ProviderDelegate;

import java.util.LinkedList;
import java.util.List;

/**
 * Stores the loaded SKU details, then asks for the subscription ids' details while any are left,
 * and at the end tells the delegate that registration is complete.
 */
public class SkuListener implements SkuDetailsResponseListener {

    private List<String> _subscriptionIds;
    private BillingService _billingService;
    private ProviderDelegate _delegate;

    public SkuListener(List<String> subscriptionIds,
                       BillingService billingService,
                       ProviderDelegate delegate) {
        _subscriptionIds = subscriptionIds;
        _billingService = billingService;
        _delegate = delegate;
    }

    @Override
    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            // Nothing from a failed answer is stored, but a failure at the second stage leaves the
            // first stage's details in the map. The info reads, for example, "response code:6".
            _delegate.registerProductsFailed("response code:" + billingResult.getResponseCode());

            return;
        }

        if (list != null) {
            for (SkuDetails details : list) {
                _billingService.GetProducts().put(details.getSku(), details);
            }
        }

        // A null or empty list skips the subscription stage, so a registration with no
        // subscription ids completes after a single answer.
        if (_subscriptionIds != null && !_subscriptionIds.isEmpty()) {
            SkuListener listener =
                    new SkuListener(new LinkedList<String>(), _billingService, _delegate);
            _billingService.querySkuDetailsAsync(_subscriptionIds,
                    BillingClient.SkuType.SUBS,
                    listener);

            return;
        }

        // The info is the final answer's debug message, which the tests expect to be empty for an
        // OK answer.
        _delegate.registerProductsComplete(billingResult.getDebugMessage());
    }
}
