/*
 * Drives the InAppPurchases facade end to end through a GoogleProvider. Its billing client answers
 * on the calling thread from the in-memory PlayStore, so every delegate callback has arrived by
 * the time a facade call returns. setUp rebuilds a three-product store, registers the products
 * again and clears the RecordingDelegate. Each test then sets the store's purchase state, makes
 * calls, and compares the delegate's ordered log of "name:args" strings and the completed
 * transactions.
 */
package com.velsavio.inapppurchases;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.SkuType;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PlayStore;
import com.android.billingclient.api.SkuDetailsParams;
import com.velsavio.inapppurchases.Provider.PurchaseRequestResult;
import com.velsavio.inapppurchases.providers.GoogleProvider;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InAppPurchasesTest {

    /**
     * The facade keeps its first provider for the life of the process, so every test goes through
     * the provider registered with this activity and delegate.
     */
    private static Activity activity;
    /**
     * This is static because the provider registered first keeps this instance; a fresh delegate
     * created per test would receive no callbacks.
     */
    private static final RecordingDelegate delegate = new RecordingDelegate();

    @Before
    public void setUp() {
        // Only the first test registers a provider. Later registrations are ignored, as
        // registerProviderKeepsTheFirstProvider shows.
        if (activity == null) {
            activity = Robolectric.buildActivity(Activity.class).setup().get();
            InAppPurchases.registerProvider(new GoogleProvider(activity, delegate));
        }

        PlayStore.reset();
        // Prices are in millionths: premium's 1990000 reads back as 1.99 from getPrice, and coins'
        // 990000 as 0.99.
        PlayStore.addProduct("coins", SkuType.INAPP, 990000, "USD");
        PlayStore.addProduct("premium", SkuType.INAPP, 1990000, "EUR");
        PlayStore.addProduct("monthly", SkuType.SUBS, 4990000, "USD");
        // The second array holds ids that a finish consumes (coins), the first holds ids that a
        // finish only acknowledges (premium), and the third holds subscriptions (monthly).
        InAppPurchases.registerProducts(new String[]{"premium"},
                new String[]{"coins"},
                new String[]{"monthly"});
        // Cleared after registering, so each test's log starts without the
        // registerProductsComplete entry.
        delegate.clear();
    }

    @Test
    public void registerProviderKeepsTheFirstProvider() {
        // A later provider has loaded no product details, the first one has.
        InAppPurchases.registerProvider(new GoogleProvider(activity, new RecordingDelegate()));

        // Had the new provider been used, the price would be the unknown-product value of -1.
        assertEquals(1.99, InAppPurchases.getPrice("premium"), 1e-9);
    }

    @Test
    public void registerProductsRecordsStoreHistoryAndLoadsDetails() {
        PlayStore.addProduct("old_coins", SkuType.INAPP, 500000, "USD");
        PlayStore.addProduct("old_monthly", SkuType.SUBS, 2990000, "USD");
        // From now on a purchase completes instead of being cancelled.
        PlayStore.setPurchaseState(Purchase.PurchaseState.PURCHASED);
        buyElsewhere("old_coins", SkuType.INAPP, true);
        buyElsewhere("old_monthly", SkuType.SUBS, false);

        assertTrue(InAppPurchases.registerProducts(null,
                new String[]{"old_coins"},
                new String[]{"old_monthly"}));

        // The consumed one is only in the purchase history, the subscription is only owned.
        assertTrue(InAppPurchases.isProductInHistory("old_coins"));
        assertTrue(InAppPurchases.isProductInHistory("old_monthly"));
        assertEquals(0.5, InAppPurchases.getPrice("old_coins"), 1e-9);
        assertEquals(2.99, InAppPurchases.getPrice("old_monthly"), 1e-9);
        // Both stages of SKU loading produce one completion, whose info after the colon is empty.
        assertEquals(List.of("registerProductsComplete:"), delegate.calls);
    }

    @Test
    public void pricesOfLoadedProducts() {
        assertEquals(1.99, InAppPurchases.getPrice("premium"), 1e-9);
        assertEquals("EUR", InAppPurchases.getCurrencyCode("premium"));
        assertEquals("€1.99", InAppPurchases.getPriceString("premium"));
        assertEquals("$4.99", InAppPurchases.getPriceString("monthly"));

        assertEquals(-1, InAppPurchases.getPrice(""), 0);
        assertEquals(-1, InAppPurchases.getPrice("unknown"), 0);
        assertEquals("", InAppPurchases.getCurrencyCode("unknown"));
        assertEquals("", InAppPurchases.getPriceString(null));
    }

    @Test
    public void performPurchaseReportsTheFlowOutcome() throws Exception {
        // The store is unpaid until a test sets a purchase state.
        assertEquals(PurchaseRequestResult.OK, InAppPurchases.performPurchase("premium", "player-1"));

        // A paying state makes the flow complete and adds an owned purchase to the store.
        PlayStore.setPurchaseState(Purchase.PurchaseState.PURCHASED);
        assertEquals(PurchaseRequestResult.OK, InAppPurchases.performPurchase("monthly", "player-1"));

        // The product left the catalogue after its details were loaded.
        PlayStore.reset();
        // The store refuses to start the flow with code 4, yet performPurchase still returns OK;
        // the refusal reaches the delegate as purchaseFailed with the provider's own message.
        assertEquals(PurchaseRequestResult.OK, InAppPurchases.performPurchase("coins", null));

        // A cancelled purchase logs no Transaction, so transactions.get(0) below is monthly's.
        assertEquals(List.of("purchaseCancelled:premium",
                "purchaseComplete:monthly",
                "purchaseFailed:coins:4:Requested product is not available for purchase"),
                delegate.calls);

        // The account id sent to the store is the SHA-256 of "player-1", written as 64 upper-case
        // hex digits because %064X zero-pads.
        byte[] hash = MessageDigest.getInstance("SHA-256").digest("player-1".getBytes());
        String receipt = delegate.transactions.get(0).receipt();
        assertEquals(String.format("%064X", new BigInteger(1, hash)),
                new JSONObject(receipt).getString("obfuscatedAccountId"));
    }

    @Test
    public void purchaseOfEmptyOrUnloadedIdIsRefused() {
        // This product is added after setUp registered products, so its details were never loaded.
        PlayStore.addProduct("extra", SkuType.INAPP, 100000, "USD");

        // An empty id gives Invalid, and an id the store has but registerProducts never loaded
        // gives Unknown. Neither case reaches the delegate.
        assertEquals(PurchaseRequestResult.Invalid, InAppPurchases.performPurchase("", null));
        assertEquals(PurchaseRequestResult.Unknown, InAppPurchases.performPurchase("extra", null));
        assertTrue(delegate.calls.isEmpty());
    }

    @Test
    public void finishConsumesConsumablesAndAcknowledgesTheRest() {
        PlayStore.setPurchaseState(Purchase.PurchaseState.PURCHASED);
        InAppPurchases.performPurchase("coins", null);
        InAppPurchases.performPurchase("premium", null);
        InAppPurchases.performPurchase("monthly", null);
        // Transactions are in purchase order, because each flow completes before performPurchase
        // returns.
        Transaction coins = delegate.transactions.get(0);
        Transaction premium = delegate.transactions.get(1);

        // The info string passed here comes back after the product id in finishPurchaseComplete.
        InAppPurchases.finishTransaction(coins, "c");
        InAppPurchases.finishTransaction(premium.token(), "p");
        InAppPurchases.finishTransaction(delegate.transactions.get(2), "m");

        // A consumed product is bought anew; an acknowledged one is still owned and comes back.
        InAppPurchases.performPurchase("coins", null);
        InAppPurchases.performPurchase("premium", null);

        assertEquals(Arrays.asList("purchaseComplete:coins",
                "purchaseComplete:premium",
                "purchaseComplete:monthly",
                "finishPurchaseComplete:coins:c",
                "finishPurchaseComplete:premium:p",
                "finishPurchaseComplete:monthly:m",
                "purchaseComplete:coins",
                "purchaseComplete:premium"), delegate.calls);
        // Consuming coins freed it, so buying again makes a new token. premium was only
        // acknowledged, so its second purchase comes back with the old token.
        assertNotEquals(coins.token(), delegate.transactions.get(3).token());
        assertEquals(premium.token(), delegate.transactions.get(4).token());
        assertTrue(delegate.transactions.get(4).isAcknowledged());
    }

    @Test
    public void finishFailsForUnknownTokensAndUnregisteredIds() {
        PlayStore.setPurchaseState(Purchase.PurchaseState.PURCHASED);
        InAppPurchases.performPurchase("premium", null);
        PlayStore.setPurchaseState(Purchase.PurchaseState.PENDING);
        InAppPurchases.performPurchase("coins", null);
        Transaction premium = delegate.transactions.get(0);
        Transaction pending = delegate.transactions.get(1);
        // Registering again with only coins leaves premium without a known SKU type, hence its
        // "sku type not found" below.
        InAppPurchases.registerProducts(null, new String[]{"coins"}, null);
        delegate.clear();

        // A pending payment is reported but not kept for finishing.
        assertTrue(pending.isPendingPayment());
        InAppPurchases.finishTransaction(pending.token(), "x");
        InAppPurchases.finishTransaction("no-such-token", "x");
        InAppPurchases.finishTransaction(premium, "x");

        // A token-only finish that finds nothing has no product id to report, so the field between
        // the colons is empty.
        assertEquals(List.of("finishPurchaseFailed::transaction not found",
                "finishPurchaseFailed::transaction not found",
                "finishPurchaseFailed:premium:sku type not found"), delegate.calls);
    }

    @Test
    public void forceUpdateReportsUnacknowledgedPurchasesAgain() {
        PlayStore.setPurchaseState(Purchase.PurchaseState.PURCHASED);
        InAppPurchases.performPurchase("coins", null);
        InAppPurchases.performPurchase("premium", null);
        InAppPurchases.finishTransaction(delegate.transactions.get(1), "");
        PlayStore.setPurchaseState(Purchase.PurchaseState.PENDING);
        // A pending purchase is not reported by forceUpdate.
        InAppPurchases.performPurchase("monthly", null);
        delegate.clear();

        // coins is owned and unacknowledged, premium was acknowledged by its finish, and monthly
        // is pending, so only coins is reported again.
        InAppPurchases.forceUpdate();

        assertEquals(List.of("purchaseComplete:coins"), delegate.calls);
    }

    @Test
    public void restorePurchasesIsNotSupported() {
        InAppPurchases.restorePurchases();

        assertEquals(List.of("restorePurchasesFailed:Not supported operation"), delegate.calls);
    }

    @Test
    public void productHistoryOutlivesTheProvider() {
        PlayStore.addProduct("lifetime", SkuType.INAPP, 9990000, "USD");
        InAppPurchases.registerProducts(new String[]{"lifetime"}, null, null);
        // Just loaded and never bought, so the local history has no entry for it.
        assertFalse(InAppPurchases.isProductInHistory("lifetime"));

        PlayStore.setPurchaseState(Purchase.PurchaseState.PURCHASED);
        InAppPurchases.performPurchase("lifetime", null);

        assertTrue(InAppPurchases.isProductInHistory("lifetime"));
        // A second provider on the same activity already sees the purchase that the first provider
        // recorded.
        assertTrue(new GoogleProvider(activity, new RecordingDelegate())
                .isProductInHistory("lifetime"));
    }

    /**
     * A purchase made on another device: the store knows it, this app's local history does not.
     */
    private static void buyElsewhere(String sku, String type, boolean consume) {
        List<String> tokens = new ArrayList<>();
        // A separate client with its own listener buys straight from the store, so this app's
        // provider and its local history never see the purchase.
        BillingClient device = BillingClient.newBuilder(activity)
                .setListener((result, purchases) -> tokens.add(purchases.get(0).getPurchaseToken()))
                .build();
        // This relies on synchronous answers: the details callback launches the flow, and the
        // token is already in tokens before the consume below reads it.
        device.querySkuDetailsAsync(
                SkuDetailsParams.newBuilder().setSkusList(List.of(sku)).setType(type).build(),
                (result, details) -> device.launchBillingFlow(activity,
                        BillingFlowParams.newBuilder().setSkuDetails(details.get(0)).build()));
        if (consume) {
            device.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(tokens.get(0)).build(),
                    (result, token) -> { });
        }
    }

    /**
     * Logs each callback as "name:args" in arrival order. Only purchaseComplete keeps its
     * Transaction, so indexes into transactions count completed purchases only.
     */
    private static class RecordingDelegate implements ProviderDelegate {
        final List<String> calls = new ArrayList<>();
        final List<Transaction> transactions = new ArrayList<>();

        /**
         * Both lists are cleared together so that transaction indexes line up with the purchases
         * made afterwards.
         */
        void clear() {
            calls.clear();
            transactions.clear();
        }

        public void registerProductsComplete(String info) {
            calls.add("registerProductsComplete:" + info);
        }

        public void registerProductsFailed(String info) {
            calls.add("registerProductsFailed:" + info);
        }

        public void purchaseComplete(Transaction transaction) {
            calls.add("purchaseComplete:" + transaction.productId());
            transactions.add(transaction);
        }

        public void purchaseFailed(String productId, int status, String info) {
            calls.add("purchaseFailed:" + productId + ":" + status + ":" + info);
        }

        public void purchaseCancelled(String productId) {
            calls.add("purchaseCancelled:" + productId);
        }

        public void purchaseRestored(Transaction transaction) {
            calls.add("purchaseRestored:" + transaction.productId());
        }

        public void restorePurchasesComplete() {
            calls.add("restorePurchasesComplete");
        }

        public void restorePurchasesFailed(String info) {
            calls.add("restorePurchasesFailed:" + info);
        }

        public void finishPurchaseComplete(String productId, String info) {
            calls.add("finishPurchaseComplete:" + productId + ":" + info);
        }

        public void finishPurchaseFailed(String productId, String info) {
            calls.add("finishPurchaseFailed:" + productId + ":" + info);
        }
    }
}
