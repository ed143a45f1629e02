// Stand-in for Play Billing, which is not served here: only the members that GoogleBilling calls.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult result);

    void onBillingServiceDisconnected();
}
