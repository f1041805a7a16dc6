/*
 * Handles one link in a chain of asynchronous billing calls. It only ever sets history entries to
 * true, so a SKU missing from the answer keeps whatever the local history already held, and
 * nothing is ever removed.
 */
package com.velsavio.inapppurchases.providers.google;

import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;

import java.util.List;

/**
 * Records every SKU of the purchase history in local history, then hands lastStep on, whatever
 * the answer.
 */
public class HistoryListener implements PurchaseHistoryResponseListener {

    private static final String LOG_DOMAIN = "HistoryListener";

    private Runnable _lastStep;
    private LocalHistoryItemsRetriver _localHistory;
    private BillingService _billingService;

    public HistoryListener(Runnable lastStep,
                           LocalHistoryItemsRetriver localHistory,
                           BillingService billingService) {
        _lastStep = lastStep;
        _localHistory = localHistory;
        _billingService = billingService;
    }

    @Override
    public void onPurchaseHistoryResponse(BillingResult billingResult,
                                          List<PurchaseHistoryRecord> list) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK &&
                list != null) {
            for (PurchaseHistoryRecord record : list) {
                String sku = record.getSku();
                // Null or empty SKUs are skipped and leave the local history unchanged.
                if (sku != null && !sku.isEmpty()) {
                    _localHistory.setItemInHistory(sku, true);
                }
            }
        } else {
            Log.e(LOG_DOMAIN, "Purchase history query failed: " + billingResult.getDebugMessage());
        }

        // lastStep goes in as both the request and the on-connect callback, because
        // executeServiceRequest runs only the callback when the client has disconnected. Either
        // way lastStep runs once, unless reconnecting fails, in which case it does not run at all.
        _billingService.executeServiceRequest(_lastStep, _lastStep);
    }
}
