/*
 * Wraps the Google Play Billing client to find out, and to change, whether the user owns one of a
 * list of in-app products, reporting every outcome through the abstract onOwnershipChecked with
 * one of the OWNERSHIP_ codes. The constructor prepares query parameters for the product at index
 * inAppSKU_current. checkOwnership and makePurchase each end the old connection, build a fresh
 * client and, once setup succeeds, run checkFullVersion or launchPurchase. Results of a purchase
 * flow arrive in onPurchasesUpdated, and a purchase accepted as paid but not yet acknowledged goes
 * to acknowledgePurchase. All steps share the one billingClient field, so a new check or purchase
 * replaces the client an earlier call was using.
 */
package com.lantarel.reloadcost.util;

import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.lantarel.reloadcost.MainActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses supply onOwnershipChecked. This object is the PurchasesUpdatedListener of every
 * client it builds, so purchase-flow results always land in onPurchasesUpdated.
 */
public abstract class GoogleBilling implements PurchasesUpdatedListener {
    /**
     * Built once in initBillingClient and reused by every later query; none of them is rebuilt
     * when the client is replaced.
     */
    ArrayList<QueryProductDetailsParams.Product> products;
    QueryProductDetailsParams.Product product;
    QueryProductDetailsParams queryProductDetailsParams;
    QueryPurchasesParams purchasesParams;
    /**
     * Holds the product details matched by the latest launchPurchase. It is reset to null before
     * each match.
     */
    private ProductDetails sku = null;

    private final MainActivity mainActivity;
    private final List<String> inAppSKUs;
    /**
     * Index into inAppSKUs of the one product offered for sale. Ownership checks accept a purchase
     * of any SKU in the list.
     */
    private final int inAppSKU_current;
    private BillingClient billingClient;

    public static final int OWNERSHIP_UNKNOWN = -1;
    public static final int OWNERSHIP_FREE = 0;
    public static final int OWNERSHIP_PAID = 1;
    public static final int OWNERSHIP_ALREADY = 2;
    public static final int OWNERSHIP_ERROR = 3;
    public static final int OWNERSHIP_PENDING = 4;
    public static final int OWNERSHIP_CANCELLED = 5;
    /**
     * orderId and allSkus are non-null only with OWNERSHIP_PAID. customMessage carries either the
     * library's debug text or a message for the user.
     */
    public abstract void onOwnershipChecked(int status, String orderId, List<String> allSkus, String customMessage);

    // Orders that are not accepted as proof of purchase
    private static final String[] badOrders = {"GPA.3349-0862-6508-77585", "GPA.3301-0082-8169-69635", "GPA.3327-9325-1174-40629"};

    /**
     * inAppSKU_current must be a valid index into inAppSKUs, or the get call in initBillingClient
     * throws IndexOutOfBoundsException.
     */
    public GoogleBilling(MainActivity mainActivity, List<String> inAppSKUs, int inAppSKU_current) {
        this.mainActivity = mainActivity;
        this.inAppSKUs = inAppSKUs;
        this.inAppSKU_current = inAppSKU_current;
        initBillingClient();
    }

    /**
     * Builds a client without connecting it. Connections are opened only by checkOwnership,
     * makePurchase and acknowledgePurchase.
     */
    void initBillingClient() {
        billingClient = BillingClient.newBuilder(mainActivity)
                .setListener(this)
                .enablePendingPurchases()
                .build();
        products = new ArrayList<>();
        product = QueryProductDetailsParams.Product.newBuilder().setProductId(inAppSKUs.get(inAppSKU_current)).setProductType(BillingClient.ProductType.INAPP).build();
        products.add(product);
        queryProductDetailsParams = QueryProductDetailsParams.newBuilder().setProductList(products).build();
        // Filters by product type only, so the query returns every in-app purchase and the
        // matching against inAppSKUs happens locally in checkFullVersion.
        purchasesParams = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build();
    }

    public void endConnection() {
        if (billingClient != null)
            billingClient.endConnection();
    }

    public void checkOwnership() {
        // Ending the previous client first means only one connection is held at a time. The answer
        // arrives later through onOwnershipChecked.
        endConnection();
        billingClient = BillingClient.newBuilder(mainActivity)
                .setListener(this)
                .enablePendingPurchases()
                .build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                // A failed setup is reported as OWNERSHIP_UNKNOWN with the library's debug
                // message, not as free.
                if (result.getResponseCode() == BillingResponseCode.OK) {
                    checkFullVersion();
                } else
                    onOwnershipChecked(OWNERSHIP_UNKNOWN, null, null, result.getDebugMessage());
            }

            @Override
            public void onBillingServiceDisconnected() {
                // A disconnect is only logged, with no retry, so the caller gets no callback in
                // that case.
                android.util.Log.w("Billing initialization", "Disconnected");
            }
        });
    }

    void checkFullVersion() {
        // Requires a connected billingClient, which is why it is called only from the setup
        // callback.
        billingClient.queryPurchasesAsync(purchasesParams, (billingResult, purchases) -> {
            if (purchases.isEmpty())
                onOwnershipChecked(OWNERSHIP_FREE, null, null, null);
            else {
                // pending ends as the index of the last purchase that includes a listed SKU, is
                // PURCHASED and has an order id outside badOrders. For example, with purchases
                // [pending, qualifying, qualifying] it ends as 2.
                int pending = -1;
                Purchase purchase = null;
                for (int p = 0; p < purchases.size(); p++) {
                    purchase = purchases.get(p);
                    for (int i = 0; i < inAppSKUs.size(); i++) {
                        if (purchase.getProducts().contains(inAppSKUs.get(i)) && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            boolean fraud = false;
                            // Order ids are compared ignoring case, and a match disqualifies that
                            // purchase as proof of ownership.
                            for (String badOrder : badOrders) {
                                if (badOrder.equalsIgnoreCase(purchase.getOrderId())) {
                                    fraud = true;
                                    break;
                                }
                            }
                            if (!fraud) {
                                pending = p;
                                // This break leaves only the SKU loop, so the outer loop keeps
                                // going and a later qualifying purchase overwrites pending.
                                break;
                            }
                        }
                    }
                }
                if (pending > -1) {
                    purchase = purchases.get(pending);
                    // Ownership is reported before acknowledgement, so the caller does not wait on
                    // that network round trip.
                    onOwnershipChecked(OWNERSHIP_PAID, purchase.getOrderId(), purchase.getProducts(), null);
                    if (!purchase.isAcknowledged())
                        acknowledgePurchase(purchase);
                    return;
                } else {
                    // With no qualifying purchase, purchase still holds the last element of the
                    // list, so only that element's state is checked for PENDING.
                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                        onOwnershipChecked(OWNERSHIP_PENDING, null, null, "Purchase is pending. May take up to 48 hours to resolve.");
                    }
                }
            }
            // Reached whenever nothing qualified, including right after the PENDING report. In
            // that case the callback fires twice, first PENDING and then FREE.
            onOwnershipChecked(OWNERSHIP_FREE, null, null, null);
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        Log.i("PurchaseUpdate", billingResult.toString());
        billingResult.getDebugMessage();
        // With OK, a callback fires only if some purchase matches a listed SKU and is PURCHASED.
        // Otherwise nothing is reported.
        if (billingResult.getResponseCode() == BillingResponseCode.OK) {
            if (purchases != null) {
                Purchase purchase;
                for (int p = 0; p < purchases.size(); p++) {
                    int pending = -1;
                    purchase = purchases.get(p);
                    for (int i = 0; i < inAppSKUs.size(); i++) {
                        // Unlike checkFullVersion, this path does not compare order ids against
                        // badOrders.
                        if (purchase.getProducts().contains(inAppSKUs.get(i))) {
                            pending = i;
                            break;
                        }
                    }
                    if (pending > -1 && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                        onOwnershipChecked(OWNERSHIP_PAID, purchase.getOrderId(), purchase.getProducts(), null);
                        if (!purchase.isAcknowledged())
                            acknowledgePurchase(purchase);
                        // Stops at the first paid purchase, so at most one OWNERSHIP_PAID is
                        // reported per update.
                        return;
                    }
                }
            }
        } else if (billingResult.getResponseCode() == BillingResponseCode.ITEM_ALREADY_OWNED) {
            android.util.Log.i("onPurchaseUpdate", "Item already purchased");
            onOwnershipChecked(OWNERSHIP_ALREADY, null, null, "SKU Already Purchased");
        } else if (billingResult.getResponseCode() == BillingResponseCode.ERROR) {
            android.util.Log.w("onPurchaseUpdate", billingResult.getDebugMessage());
            onOwnershipChecked(OWNERSHIP_ERROR, null, null, billingResult.getDebugMessage());
        } else if (billingResult.getResponseCode() == BillingResponseCode.USER_CANCELED) {
            android.util.Log.w("onPurchaseUpdate", billingResult.getDebugMessage());
            onOwnershipChecked(OWNERSHIP_CANCELLED, null, null, "You cancelled the purchase of the upgrade. You will still be using the free version.");
        } else if (billingResult.getResponseCode() == BillingResponseCode.BILLING_UNAVAILABLE) {
            android.util.Log.w("onPurchaseUpdate", billingResult.getDebugMessage());
            onOwnershipChecked(OWNERSHIP_CANCELLED, null, null, "Cannot purchase at this time.");
        } else {
            android.util.Log.w("onPurchaseUpdate", billingResult.getDebugMessage());
            onOwnershipChecked(OWNERSHIP_ERROR, null, null, billingResult.getDebugMessage());
        }
    }

    public void makePurchase() {
        endConnection();
        billingClient = BillingClient.newBuilder(mainActivity)
                .setListener(this)
                .enablePendingPurchases()
                .build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                // Unlike checkOwnership, a failed setup here is reported as OWNERSHIP_ERROR.
                if (result.getResponseCode() == BillingResponseCode.OK)
                    launchPurchase();
                else
                    onOwnershipChecked(OWNERSHIP_ERROR, null, null, "Cannot make purchase at this time. Could not connect to Google.");
            }

            @Override
            public void onBillingServiceDisconnected() {
                android.util.Log.w("Billing initialization", "Disconnected");
            }
        });
    }

    void launchPurchase() {
        // Requests details for the single product in queryProductDetailsParams. The purchase flow
        // needs these ProductDetails and cannot be started from the id alone.
        billingClient.queryProductDetailsAsync(queryProductDetailsParams, (billingResult, productDetails) -> {
            android.util.Log.i("querySkuDetailsAsync", Integer.toString(billingResult.getResponseCode()));
            if (!productDetails.isEmpty()) {
                sku = null;
                for (int i = 0; i < productDetails.size(); i++) {
                    // Product ids are matched ignoring case against the current SKU. No match
                    // gives OWNERSHIP_UNKNOWN.
                    if (productDetails.get(i).getProductId().equalsIgnoreCase(inAppSKUs.get(inAppSKU_current))) {
                        sku = productDetails.get(i);
                        break;
                    }
                }
                if (sku == null) {
                    onOwnershipChecked(OWNERSHIP_UNKNOWN, null, null, "No matching SKU");
                    return;
                }
                try {
                    ArrayList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
                    productDetailsParamsList.add(BillingFlowParams.ProductDetailsParams.newBuilder()
                            .setProductDetails(sku)
                            .build());
                    BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                            .setProductDetailsParamsList(productDetailsParamsList).build();
                    // A success here only means the purchase screen was shown. The purchase
                    // outcome comes later through onPurchasesUpdated.
                    BillingResult billingResult2 = billingClient.launchBillingFlow(mainActivity, billingFlowParams);
                    if (billingResult2.getResponseCode() != BillingResponseCode.OK) {
                        onOwnershipChecked(OWNERSHIP_ERROR, null, null, "Cannot purchase upgrade at this time");
                    }
                } catch (Exception e) {
                    android.util.Log.w("Purchase failed:", e.toString());
                    onOwnershipChecked(OWNERSHIP_ERROR, null, null, "Cannot purchase upgrade at this time");
                }
            } else {
                // An empty details list is reported as OWNERSHIP_UNKNOWN with the query's debug
                // message.
                sku = null;
                onOwnershipChecked(OWNERSHIP_UNKNOWN, null, null, billingResult.getDebugMessage());
            }
        });
    }

    void acknowledgePurchase(final Purchase purchase) {
        if (!purchase.isAcknowledged()) {
            // When the current client is not connected, it reconnects first. A failed reconnect is
            // only logged.
            if (billingClient.isReady())
                sendAcknowledgement(purchase);
            else {
                billingClient.startConnection(new BillingClientStateListener() {
                    @Override
                    public void onBillingSetupFinished(BillingResult result) {
                        if (result.getResponseCode() == BillingResponseCode.OK)
                            sendAcknowledgement(purchase);
                        else
                            android.util.Log.i("acknowledge", result.getDebugMessage());
                    }

                    @Override
                    public void onBillingServiceDisconnected() {
                        android.util.Log.w("Billing initialization", "Disconnected");
                    }
                });
            }
        }
    }

    void sendAcknowledgement(Purchase purchase) {
        AcknowledgePurchaseParams acknowledgePurchaseParams =
                AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
        // The acknowledgement result is ignored. If it fails, a later checkFullVersion finds the
        // purchase still unacknowledged and calls acknowledgePurchase again.
        billingClient.acknowledgePurchase(acknowledgePurchaseParams,
                billingResult -> {
                });
    }

}
