/*
 * Implements Provider on top of the Google Play Billing library, sending requests through a
 * BillingService and reporting their outcomes to a ProviderDelegate. registerProducts stores the
 * three id sets, refreshes owned purchases, and then queries purchase history and in-app SKU
 * details. performPurchase launches the billing flow for a SkuDetails entry held by
 * billingService.GetProducts(), and the result comes back through onPurchasesUpdated. Reported
 * purchases are kept by token in _pendingTransactions until finishTransaction consumes or
 * acknowledges them, choosing between the two by which registered id set holds the product.
 */
package com.velsavio.inapppurchases.providers;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.velsavio.inapppurchases.Provider;
import com.velsavio.inapppurchases.ProviderDelegate;
import com.velsavio.inapppurchases.Transaction;
import com.velsavio.inapppurchases.providers.google.BillingService;
import com.velsavio.inapppurchases.providers.google.HistoryListener;
import com.velsavio.inapppurchases.providers.google.LocalHistoryItemsRetriver;
import com.velsavio.inapppurchases.providers.google.SkuListener;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class GoogleProvider implements Provider, PurchasesUpdatedListener {

    private static final String LOG_DOMAIN = "GoogleProvider";

    /**
     * Receives every asynchronous outcome; the constructor rejects null, so callbacks never need a
     * null check.
     */
    private ProviderDelegate _delegate = null;

    private Activity activity;

    private BillingService billingService;
    private LocalHistoryItemsRetriver _localHistoryItemsRetriver;

    // Sku that launched a purchase flow
    private String currentPurchaseSku = "";

    /**
     * Filled by registerProducts; finishTransaction uses these sets to decide whether to consume
     * or acknowledge, and processPurchaseFailure uses them to pick the SKU type.
     */
    private Set<String> _nonConsumableIds = new HashSet<>();
    private Set<String> _consumableIds = new HashSet<>();
    private Set<String> _subscriptionsIds = new HashSet<>();

    /**
     * Keyed by purchase token; holds reported but unfinished transactions, and entries are removed
     * when the consume or acknowledge response arrives, whatever its result.
     */
    private HashMap<String, Transaction> _pendingTransactions = new HashMap<>();

    /**
     * Store prices are in micro-units, so dividing by this gives the amount, for example 1990000 /
     * 1000000.0 = 1.99.
     */
    final double MICRO_UNITS_COEFF = 1000000.0;

    /**
     * The delegate is checked before the activity, so passing both as null reports the delegate.
     * The BillingService is created with this provider, which is the class's
     * PurchasesUpdatedListener.
     */
    public GoogleProvider(Activity a, ProviderDelegate delegate) {
        if (delegate == null) {
            throw new IllegalArgumentException("Delegate must not be null");
        }

        if (a == null) {
            throw new IllegalArgumentException("Activity must not be null");
        }

        _delegate = delegate;
        activity = a;

        _localHistoryItemsRetriver = new LocalHistoryItemsRetriver(a);

        billingService = new BillingService(a, this);
    }

    // region Public Functions

    @Override
    public boolean registerProducts(String[] nonConsumableIds,
                                    String[] consumableIds,
                                    String[] subscriptionIds) {
        // An all-empty registration is only logged; the sets below are still cleared, so the call
        // wipes any earlier registration.
        if ((nonConsumableIds == null || nonConsumableIds.length == 0) &&
                (consumableIds == null || consumableIds.length == 0) &&
                (subscriptionIds == null || subscriptionIds.length == 0)) {
            Log.e(LOG_DOMAIN, "Empty product Id lists");
        }

        // Each set is cleared before it is refilled, so calling this again replaces the previous
        // ids instead of merging with them.
        _nonConsumableIds.clear();
        _nonConsumableIds.addAll(asListSkipNulls(nonConsumableIds));

        _consumableIds.clear();
        _consumableIds.addAll(asListSkipNulls(consumableIds));

        _subscriptionsIds.clear();
        _subscriptionsIds.addAll(asListSkipNulls(subscriptionIds));

        // Consumables and non-consumables are both queried as the INAPP type, while subscription
        // ids are passed on separately.
        final List<String> allInApps = new LinkedList<>();
        allInApps.addAll(asListSkipNulls(nonConsumableIds));
        allInApps.addAll(asListSkipNulls(consumableIds));

        final Runnable registerProductsLastSteps =
                new RegisterProductsLastSteps(allInApps, asListSkipNulls(subscriptionIds));

        Runnable request = new Runnable() {
            @Override
            public void run() {
                // Refreshes the locally stored history from currently owned purchases before the
                // history query runs; the returned list is not needed here.
                GetPurchasesListOfTypeAndUpdateDiskData(false);

                HistoryListener listener = new HistoryListener(registerProductsLastSteps,
                        _localHistoryItemsRetriver,
                        billingService);

                billingService.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP, listener);
            }
        };

        // The method returns true once the request is handed over; success or failure of
        // registration is reported later through the delegate.
        billingService.executeServiceRequest(request, request);

        return true;
    }

    /**
     * Final step of registration: it queries INAPP SKU details for the combined in-app ids, giving
     * the SkuListener the subscription ids and the delegate.
     */
    private class RegisterProductsLastSteps implements  Runnable {
        private List<String> inAppsIds;
        private List<String> subscriptionIds;

        public RegisterProductsLastSteps(List<String> inAppsIds, List<String> subscriptionIds) {
            this.inAppsIds = inAppsIds;
            this.subscriptionIds = subscriptionIds;
        }

        @Override
        public void run() {
            SkuListener listener = new SkuListener(subscriptionIds,
                    billingService,
                    _delegate);
            billingService.querySkuDetailsAsync(inAppsIds, BillingClient.SkuType.INAPP, listener);

        }
    }

    @Override
    public void forceUpdate() {
        Runnable request = new Runnable() {
            @Override
            public void run() {
                // The purchases are read before the history query so that ForceUpdateLastStep can
                // report them after it.
                List<Purchase> purchases = GetPurchasesListOfTypeAndUpdateDiskData(true);

                Runnable lastStep = new ForceUpdateLastStep(purchases);
                HistoryListener listener =
                        new HistoryListener(lastStep, _localHistoryItemsRetriver, billingService);
                billingService.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP, listener);
            }
        };

        billingService.executeServiceRequest(request, null);
    }

    /**
     * Re-reports each owned purchase that is PURCHASED but not yet acknowledged, caching it and
     * calling purchaseComplete, so unfinished purchases from earlier sessions reach the delegate
     * again.
     */
    private class ForceUpdateLastStep implements Runnable {

        private List<Purchase> purchases;

        ForceUpdateLastStep(List<Purchase> purchases) {
            this.purchases = purchases;
        }

        @Override
        public void run() {
            for (Purchase p : purchases) {
                if (!p.isAcknowledged() &&
                        p.getPurchaseState() == Purchase.PurchaseState.PURCHASED)
                {
                    Transaction newTransaction = PurchaseToTransaction(p, false);

                    addPendingTransaction(newTransaction);

                    _delegate.purchaseComplete(newTransaction);
                }
            }
        }
    }

    @Override
    public PurchaseRequestResult performPurchase(final String productId, final String accountId) {
        // Synchronous checks give the caller an immediate result; null or "" returns Invalid, and
        // an id with no loaded SkuDetails returns Unknown.
        if (productId == null || productId.isEmpty()) {
            Log.e(LOG_DOMAIN, "Empty product Id");

            return PurchaseRequestResult.Invalid;
        }

        final SkuDetails product = billingService.GetProducts().get(productId);
        if (product == null) {
            return PurchaseRequestResult.Unknown;
        }

        Runnable request = new Runnable() {
            @Override
            public void run() {
                // Set before launching so that onPurchasesUpdated, which receives no product id,
                // can tell the delegate which product the result belongs to.
                GoogleProvider.this.currentPurchaseSku = productId;

                BillingFlowParams.Builder builder = BillingFlowParams.newBuilder();
                builder.setSkuDetails(product);

                // Only the SHA-256 digest of a non-empty account id is passed to the builder, as
                // 64 upper-case hex characters; if hashing throws, the flow still launches without
                // an account id.
                if (accountId != null && !accountId.isEmpty()) {
                    try {
                        MessageDigest digest = MessageDigest.getInstance("SHA-256");
                        byte[] hash = digest.digest(accountId.getBytes());

                        if (hash != null && hash.length > 0) {
                            String hashHex = GoogleProvider.bytesToHex(hash);
                            builder.setAccountId(hashHex);
                        }
                    } catch (Exception e) {
                        Log.e(LOG_DOMAIN, "Error creating account Id hash: " + e.getMessage());
                    }
                }

                BillingResult result = billingService.launchBillingFlow(activity, builder.build());
                if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    // onPurchasesUpdated also clears the sku, so the launch failure is reported
                    // only if that callback has not already handled this purchase.
                    if (!GoogleProvider.this.currentPurchaseSku.isEmpty()) {
                        GoogleProvider.this.currentPurchaseSku = "";

                        processPurchaseFailure(productId, result.getResponseCode());
                    }
                }
            }
        };

        billingService.executeServiceRequest(request, request);

        // OK means only that the request was queued; the purchase outcome reaches the delegate
        // later.
        return PurchaseRequestResult.OK;
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        boolean isSuccess =
                billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK;

        // The sku is read and reset before any branch, so a later callback never sees a stale
        // product id.
        String productId = currentPurchaseSku;
        currentPurchaseSku = "";
        List<Transaction> transactions = new LinkedList<>();

        if (!isSuccess || list == null) {
            // A cancellation is reported on its own and returns early, so it never reaches
            // processPurchaseFailure.
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                _delegate.purchaseCancelled(productId);

                return;
            }

            // On failure, transactions stays empty, so the loop below is skipped.
            processPurchaseFailure(productId, billingResult.getResponseCode());
        } else {
            for (Purchase p : list) {
                transactions.add(PurchaseToTransaction(p, false));
            }
        }

        if (transactions.size() > 0) {
            // Each transaction is reported to the delegate, even one that addPendingTransaction
            // did not cache because it is pending payment or already tracked.
            for (Transaction t : transactions) {
                addPendingTransaction(t);
                _delegate.purchaseComplete(t);
            }
        }
    }

    /**
     * The purchase time is converted from milliseconds to whole seconds by integer division, for
     * example 1700500 ms becomes 1700. The pending flag comes from the PENDING state.
     */
    private Transaction PurchaseToTransaction(Purchase p, boolean fromHistory) {
        return new Transaction(p.getPurchaseToken(),
                        p.getSku(),
                        p.getOriginalJson(),
                        p.getSignature(),
                        p.getOrderId(),
                        p.getPurchaseTime() / 1000,
                        -1.0,
                        fromHistory,
                        p.getPurchaseState() == Purchase.PurchaseState.PENDING,
                        p.isAcknowledged());
    }

    @Override
    public void restorePurchases() {
        // Always fails through the delegate, so callers get the failure callback rather than a
        // return value.
        _delegate.restorePurchasesFailed("Not supported operation");
    }

    /**
     * Returns -1 for an empty or unknown id; otherwise it converts the micro-unit price, for
     * example 990000 micros gives 0.99.
     */
    @Override
    public double getPrice(String productId) {
        if (productId == null || productId.isEmpty()) {
            Log.e(LOG_DOMAIN, "Empty product Id");

            return -1.f;
        }

        SkuDetails product = billingService.GetProducts().get(productId);
        if (product == null) {
            Log.e(LOG_DOMAIN, "Unknown product Id");

            return -1.f;
        }

        return product.getPriceAmountMicros() / MICRO_UNITS_COEFF;
    }

    /**
     * Returns "" when the id is empty or has no loaded SkuDetails, otherwise the store's currency
     * code.
     */
    @Override
    public String getCurrencyCode(String productId) {
        if (productId == null || productId.isEmpty()) {
            Log.e(LOG_DOMAIN, "Empty product Id");

            return "";
        }

        SkuDetails product = billingService.GetProducts().get(productId);
        if (product == null) {
            Log.e(LOG_DOMAIN, "Unknown product Id");

            return "";
        }

        return product.getPriceCurrencyCode();
    }
    
    /**
     * Returns "" on the same conditions as getCurrencyCode, otherwise the store's formatted price
     * string.
     */
    @Override
    public String getPriceString(String productId) {
        if (productId == null || productId.isEmpty()) {
            Log.e(LOG_DOMAIN, "Empty product Id");

            return "";
        }

        SkuDetails product = billingService.GetProducts().get(productId);
        if (product == null) {
            Log.e(LOG_DOMAIN, "Unknown product Id");

            return "";
        }

        return product.getPrice();
    }

    /**
     * Answers from the local history store only, without a billing query; an empty id gives false.
     */
    @Override
    public boolean isProductInHistory(String productId) {
        if (productId == null || productId.isEmpty()) {
            Log.e(LOG_DOMAIN, "Empty product Id");

            return false;
        }

        return _localHistoryItemsRetriver.isItemInHistory(productId);
    }

    /**
     * Each validation failure is reported through finishPurchaseFailed instead of being thrown,
     * using "" as the product id when none is known yet.
     */
    @Override
    public void finishTransaction(final Transaction transaction,final String info) {
        if (transaction == null) {
            _delegate.finishPurchaseFailed( "", "transaction must not be null");
            return;
        }

        final String productId = transaction.productId();
        if (productId == null || productId.length() == 0) {
            _delegate.finishPurchaseFailed("", "sku must not be null or empty");
            return;
        }

        final String token = transaction.token();
        if (token == null || token.length() == 0) {
            _delegate.finishPurchaseFailed(productId, "token must not be null or empty");
            return;
        }

        // Non-consumable and subscription ids are checked first, so an id registered both there
        // and as consumable is acknowledged, not consumed.
        if (isNonConsumable(productId) ||
            isSubscription(productId)) {
            finishTransaction(productId, token, info, false);
        } else if (isConsumable(productId)) {
            finishTransaction(productId, token, info, true);
        } else {
            _delegate.finishPurchaseFailed(productId, "sku type not found");
        }
    }

    /**
     * Runs the consume or acknowledge call as a billing service request; the result is reported
     * through the listener in consumeProduct or acknowledgePurchase.
     */
    private void finishTransaction(final String sku,
                                   final String token,
                                   final String info,
                                   final boolean isConsume) {
        Runnable request = new Runnable() {
            @Override
            public void run() {
                if (isConsume) {
                    consumeProduct(sku, token, info);
                } else {
                    acknowledgePurchase(sku, token, info);
                }
            }
        };

        billingService.executeServiceRequest(request, request);
    }

    /**
     * Finds the Transaction for the token, refreshing from owned purchases if it is not cached,
     * and then goes through the same checks as the Transaction overload.
     */
    @Override
    public void finishTransaction(String token, String info) {
        if (token == null || token.length() == 0) {
            _delegate.finishPurchaseFailed("", "token must not be null or empty");

            return;
        }

        // Only unacknowledged PURCHASED purchases are ever cached, so a token that is already
        // acknowledged or unknown ends up as "transaction not found".
        Transaction transaction = GetTransaction(token);
        if (transaction == null) {
            _delegate.finishPurchaseFailed("", "transaction not found");

            return;
        }

        finishTransaction(transaction, info);
    }

    private void consumeProduct(final String productId,
                                final String token,
                                final String info) {
        ConsumeParams consumeParams = ConsumeParams.newBuilder().
                setDeveloperPayload(info).
                setPurchaseToken(token).
                build();

        ConsumeResponseListener consumeResponseListener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String token) {
                // OK reports completion and ITEM_NOT_OWNED reports failure; the token is removed
                // from the cache afterwards in every case.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    _delegate.finishPurchaseComplete(productId, info);
                } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_NOT_OWNED) {
                    _delegate.finishPurchaseFailed(productId, "response code:" + billingResult.getResponseCode());
                }

                _pendingTransactions.remove(token);
            }
        };

        billingService.consumeAsync(consumeParams, consumeResponseListener);
    }

    private void acknowledgePurchase(final String productId,
                                     final String token,
                                     final String info) {
        AcknowledgePurchaseParams.Builder builder =
                AcknowledgePurchaseParams.newBuilder().
                setDeveloperPayload(info).
                setPurchaseToken(token);

        AcknowledgePurchaseResponseListener listener = new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                // Any code other than OK is reported as a failure carrying the numeric response
                // code.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    _delegate.finishPurchaseComplete(productId, info);
                } else {
                    _delegate.finishPurchaseFailed(productId, "response code:" + billingResult.getResponseCode());
                }

                _pendingTransactions.remove(token);
            }
        };

        billingService.acknowledgePurchase(builder.build(), listener);
    }

    // endregion

    // region Private Functions

    private boolean isConsumable(String sku) {
        return _consumableIds != null && _consumableIds.contains(sku);
    }

    private boolean isNonConsumable(String sku) {
        return _nonConsumableIds != null && _nonConsumableIds.contains(sku);
    }

    private boolean isInApp(String sku) {
        return isConsumable(sku) || isNonConsumable(sku);
    }

    private boolean isSubscription(String sku) {
        return _subscriptionsIds != null && _subscriptionsIds.contains(sku);
    }

    /**
     * Skips purchases still awaiting payment and tokens already cached, so each token is stored
     * once. Before caching, it marks the product as present in local history.
     */
    private  void addPendingTransaction(Transaction transaction) {
        if (transaction.isPendingPayment() ||
            _pendingTransactions.containsKey(transaction.token())) {
            return;
        }

        if (! _localHistoryItemsRetriver.isItemInHistory(transaction.productId())) {
            _localHistoryItemsRetriver.setItemInHistory(transaction.productId(), true);
        }

        _pendingTransactions.put(transaction.token(), transaction);
    }

    /**
     * On a cache miss it queries owned purchases of both types and caches the unfinished ones,
     * then looks the token up again; a null result means it was not found.
     */
    private Transaction GetTransaction(String token) {
        if (!_pendingTransactions.containsKey(token)) {
            List<Purchase> purchases = GetPurchasesListOfTypeAndUpdateDiskData(false);
            UpdateCachedPurchaseTokens(purchases, false);
        }

        return _pendingTransactions.get(token);
    }

    /**
     * Does nothing for a null or empty list and skips null entries. Only PURCHASED, unacknowledged
     * purchases are cached, replacing any entry with the same token.
     */
    private void UpdateCachedPurchaseTokens(List<Purchase> list, boolean fromHistory) {
        if (list == null || list.size() == 0) {
            return;
        }

        for (Purchase purchase : list) {
            if (purchase == null) {
                continue;
            }

            if (!purchase.isAcknowledged() &&
                purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                _pendingTransactions.put(purchase.getPurchaseToken(),
                                         PurchaseToTransaction(purchase, fromHistory));
            }
        }
    }

    /**
     * Returns INAPP purchases followed by SUBS purchases in one list, updating local history for
     * both types.
     */
    private List<Purchase> GetPurchasesListOfTypeAndUpdateDiskData(boolean updateDisk) {
        List<Purchase> results = new LinkedList<>();

        results.addAll(GetPurchasesListOfTypeAndUpdateDiskData(BillingClient.SkuType.INAPP, updateDisk));
        results.addAll(GetPurchasesListOfTypeAndUpdateDiskData(BillingClient.SkuType.SUBS, updateDisk));

        return results;
    }

    /**
     * Marks in local history each PURCHASED purchase that has a non-empty sku and is not already
     * recorded, then returns the full list, including purchases that are not PURCHASED.
     */
    private List<Purchase> GetPurchasesListOfTypeAndUpdateDiskData(String type, boolean updateDisk) {
        List<Purchase> purchases = GetPurchasesListOfType(type);
        for (Purchase purchase : purchases) {
            if (purchase != null && purchase.getSku() != null && !purchase.getSku().isEmpty() &&
                    purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED &&
                    !_localHistoryItemsRetriver.isItemInHistory(purchase.getSku())) {
                _localHistoryItemsRetriver.setItemInHistory(purchase.getSku(), true);
            }
        }

        return purchases;
    }

    private List<Purchase> GetPurchasesListOfType(String type) {
        Purchase.PurchasesResult result = billingService.queryPurchases(type);
        int responseCode = result.getResponseCode();

        // Any response other than OK gives an empty list, so callers can iterate without checking
        // the response.
        if (responseCode != BillingClient.BillingResponseCode.OK) {
            return new ArrayList<Purchase>();
        }

        return result.getPurchasesList();
    }

    private void processPurchaseFailure(String sku, int responseCode) {
        // When the product is already owned, the matching owned purchase is reported as a
        // completed purchase and cached, and no failure is sent. If no match is found, the code
        // falls through to purchaseFailed.
        if (responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {

            String skuType = null;
            if (isInApp(sku)) {
                skuType = BillingClient.SkuType.INAPP;
            } else if (isSubscription(sku)) {
                skuType = BillingClient.SkuType.SUBS;
            }

            List<Purchase> purchases = GetPurchasesListOfType(skuType);

            for (Purchase purchase : purchases) {
                if (purchase.getSku().equals(sku)) {
                    Transaction transaction = PurchaseToTransaction(purchase, false);

                    addPendingTransaction(transaction);

                    _delegate.purchaseComplete(transaction);

                    return;
                }
            }
        }

        _delegate.purchaseFailed(sku, responseCode,
                    errorMessageForPurchaseFailure(responseCode, isConsumable(sku)));
    }

    /**
     * Maps a billing response code to a user-facing message; ITEM_ALREADY_OWNED wording depends on
     * whether the product is consumable, and any unlisted code gives "".
     */
    private String errorMessageForPurchaseFailure(int responseCode, boolean isConsumable) {
        switch (responseCode) {
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
            case BillingClient.BillingResponseCode.ERROR:
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
            case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
                return "An error has occurred";
            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                return "Service is currently unavailable";
            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                return "Requested product is not available for purchase";
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                return isConsumable ? "A purchase is already pending for this product" : "Product is already owned";
            case BillingClient.BillingResponseCode.OK:
                return "OK";
            case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                return "Product is not owned";
            case BillingClient.BillingResponseCode.USER_CANCELED:
                return "User has cancelled";
            case BillingClient.BillingResponseCode.SERVICE_TIMEOUT:
                return "A timeout has occurred";
            default:
                return "";
        }
    }

    /**
     * A null array gives an empty list, and null entries are dropped, for example {"a", null, "b"}
     * gives ["a", "b"].
     */
    private List<String> asListSkipNulls(String[] array) {
        List<String> list = new LinkedList<>();

        if (array == null) {
            return list;
        }

        for (String s : array) {
            if (s != null) {
                list.add(s);
            }
        }

        return list;
    }

    /**
     * Upper-case hex digits indexed by a 4-bit value.
     */
    private final static char[] HEX_ARRAY = "0123456789ABCDEF".toCharArray();

    private static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            // Masking with 0xFF turns a signed byte into 0 to 255, for example byte -1 becomes
            // 255, which gives the digits F and F, so each byte becomes exactly two characters.
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = HEX_ARRAY[v >>> 4];
            hexChars[j * 2 + 1] = HEX_ARRAY[v & 0x0F];
        }
        return new String(hexChars);
    }

    // endregion
}
