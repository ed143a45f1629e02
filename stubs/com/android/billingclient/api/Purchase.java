// Stand-in for Play Billing, which is not served here: only the members that GoogleBilling calls.
package com.android.billingclient.api;

import java.util.List;

/** A purchase of the stand-in's store; only a test's own call puts one there. */
public class Purchase {
    public static final class PurchaseState {
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;
    }

    private final String orderId;
    private final List<String> products;
    private final int purchaseState;
    boolean acknowledged;

    public Purchase(String orderId, List<String> products, int purchaseState, boolean acknowledged) {
        this.orderId = orderId;
        this.products = products;
        this.purchaseState = purchaseState;
        this.acknowledged = acknowledged;
    }

    public String getOrderId() {
        return orderId;
    }

    public List<String> getProducts() {
        return products;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public String getPurchaseToken() {
        return "token:" + orderId;
    }
}
