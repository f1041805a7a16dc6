/*
 * Holds one purchase as ten values that the constructor sets once and the getters read back. There
 * are no setters, so a Transaction passed to the delegate keeps the values the provider gave it.
 */
package com.velsavio.inapppurchases;

/**
 * One store purchase as a provider hands it to the delegate. The receipt is the store's original
 * purchase data, purchaseTime is in seconds and price is -1 when the provider does not know it.
 */
public class Transaction {

    private final String _token;
    private final String _productId;
    private final String _receipt;
    private final String _signature;
    private final String _orderId;
    private final long _purchaseTime;
    private final double _price;
    private final boolean _fromHistory;
    private final boolean _pendingPayment;
    private final boolean _acknowledged;

    /**
     * The three trailing booleans are positional and share a type, so the compiler cannot catch a
     * swap: pass them in the order fromHistory, pendingPayment, acknowledged.
     */
    public Transaction(String token,
                       String productId,
                       String receipt,
                       String signature,
                       String orderId,
                       long purchaseTime,
                       double price,
                       boolean fromHistory,
                       boolean pendingPayment,
                       boolean acknowledged) {
        _token = token;
        _productId = productId;
        _receipt = receipt;
        _signature = signature;
        _orderId = orderId;
        _purchaseTime = purchaseTime;
        _price = price;
        _fromHistory = fromHistory;
        _pendingPayment = pendingPayment;
        _acknowledged = acknowledged;
    }

    /**
     * A purchase can be finished either with the whole Transaction or with this token alone, as
     * the tests do with premium.token().
     */
    public String token() {
        return _token;
    }

    public String productId() {
        return _productId;
    }

    public String receipt() {
        return _receipt;
    }

    public String signature() {
        return _signature;
    }

    public String orderId() {
        return _orderId;
    }

    public long purchaseTime() {
        return _purchaseTime;
    }

    public double price() {
        return _price;
    }

    public boolean isFromHistory() {
        return _fromHistory;
    }

    public boolean isPendingPayment() {
        return _pendingPayment;
    }

    /**
     * When a finish acknowledges the purchase instead of consuming it, the store reports the same
     * token again later, with this set to true.
     */
    public boolean isAcknowledged() {
        return _acknowledged;
    }
}
