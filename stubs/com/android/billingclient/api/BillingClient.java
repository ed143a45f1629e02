// Stand-in for Play Billing, which is not served here: only the members that GoogleBilling calls.
// It answers as a store with no purchases, and a purchase flow ends unpaid. Only a test's own call
// to setTestPurchases gives it purchases, which its queries and flows then report.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BillingClient {
    public @interface BillingResponseCode {
        int USER_CANCELED = 1;
        int BILLING_UNAVAILABLE = 3;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int OK = 0;
    }

    public @interface ProductType {
        String INAPP = "inapp";
    }

    private static final List<Purchase> store = new ArrayList<>();

    private final PurchasesUpdatedListener listener;
    private boolean ready = false;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /** Replaces the store's purchases; for tests only. */
    public static void setTestPurchases(Purchase... purchases) {
        store.clear();
        store.addAll(Arrays.asList(purchases));
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    /**
     * Connects at once and reports OK before returning, where Play Billing binds to the Play Store
     * service and reports the setup later.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        ready = true;
        stateListener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
    }

    public void endConnection() {
        ready = false;
    }

    public boolean isReady() {
        return ready;
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        responseListener.onQueryPurchasesResponse(result(BillingResponseCode.OK, ""), new ArrayList<>(store));
    }

    /**
     * Makes details for any product id it is asked for, where Play Billing returns only products
     * set up in the store.
     */
    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        List<ProductDetails> details = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.products) {
            details.add(new ProductDetails(product.productId));
        }
        responseListener.onProductDetailsResponse(result(BillingResponseCode.OK, ""), details);
    }

    /**
     * Reports the outcome to the purchases listener straight away, without the purchase screen
     * that Play Billing shows.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        List<Purchase> bought = new ArrayList<>();
        for (BillingFlowParams.ProductDetailsParams p : params.productDetailsParamsList) {
            for (Purchase purchase : store) {
                if (purchase.getProducts().contains(p.productDetails.getProductId())) {
                    bought.add(purchase);
                }
            }
        }
        if (bought.isEmpty()) {
            listener.onPurchasesUpdated(result(BillingResponseCode.BILLING_UNAVAILABLE, "No purchase made"), null);
        } else {
            listener.onPurchasesUpdated(result(BillingResponseCode.OK, ""), bought);
        }
        return result(BillingResponseCode.OK, "");
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        for (Purchase purchase : store) {
            if (purchase.getPurchaseToken().equals(params.purchaseToken)) {
                purchase.acknowledged = true;
            }
        }
        responseListener.onAcknowledgePurchaseResponse(result(BillingResponseCode.OK, ""));
    }

    private static BillingResult result(int code, String message) {
        return new BillingResult(code, message);
    }
}
