/*
 * Checks how billing ownership results reach MainActivity, with store contents set through
 * BillingClient.setTestPurchases and cleared after every test. An empty store or a failed Upgrade
 * purchase must leave order_id null. A purchased item present at start-up must make the app paid,
 * be acknowledged, and show its order id in About. One bought through Upgrade must also bring the
 * SqlHelper.MSG3 alert. Pending purchases, and the purchased item in the last test, must leave the
 * app free.
 */
package com.lantarel.reloadcost;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import org.junit.After;
import org.junit.Test;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class BillingTest extends AppTestBase {

    private static Purchase purchase(String orderId, int state) {
        // Every purchase is for premium_upgrade, the only SKU MainActivity buys.
        return new Purchase(orderId, Collections.singletonList("premium_upgrade"), state, false);
    }

    @After
    public void emptyTheStore() {
        // Store contents are static and would otherwise carry into the next test.
        BillingClient.setTestPurchases();
    }

    private View aboutOrderId() {
        menu(R.id.menu_about);
        return dialog().findViewById(R.id.about_order_id);
    }

    @Test
    public void startsFreeAgainstAnEmptyStore() {
        start();
        assertNull(activity.order_id);
        // While the app is free, About keeps the order id view invisible rather than gone.
        assertEquals(View.INVISIBLE, aboutOrderId().getVisibility());
    }

    @Test
    public void upgradeEndsUnpaid() {
        start();
        menu(R.id.menu_upgrade);
        assertTrue(text(dialog(), R.id.upgrade_info).startsWith("Upgrade to premium"));
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Cannot purchase at this time.", alertMessage());
        assertNull(activity.order_id);
    }

    @Test
    public void aPurchaseMadeThroughUpgradeThanksTheUser() {
        start();
        // The purchase is added after start, so the start-up check misses it and only the Upgrade
        // flow sees it; purchaseStarted then turns the paid result into the MSG3 alert.
        BillingClient.setTestPurchases(purchase("GPA.9999-0000-1111-22222", Purchase.PurchaseState.PURCHASED));
        menu(R.id.menu_upgrade);
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(SqlHelper.MSG3, alertMessage());
        assertEquals("GPA.9999-0000-1111-22222", activity.order_id);
    }

    @Test
    public void aPurchaseInTheStoreMakesTheAppPaid() {
        Purchase bought = purchase("GPA.1111-2222-3333-44444", Purchase.PurchaseState.PURCHASED);
        BillingClient.setTestPurchases(bought);
        start();
        View orderId = aboutOrderId();
        assertEquals(View.VISIBLE, orderId.getVisibility());
        assertEquals("Order id: GPA.1111-2222-3333-44444", ((TextView) orderId).getText().toString());
        // The purchase found at start-up must be acknowledged.
        assertTrue(bought.isAcknowledged());
    }

    @Test
    public void refusedAndPendingPurchasesLeaveTheAppFree() {
        // A purchased item with this order id must still leave order_id null.
        BillingClient.setTestPurchases(purchase("GPA.3349-0862-6508-77585", Purchase.PurchaseState.PURCHASED));
        start();
        assertNull(activity.order_id);

        BillingClient.setTestPurchases(purchase("GPA.5555-6666-7777-88888", Purchase.PurchaseState.PENDING));
        // Starts a fresh activity against the pending store; the pending alert comes from the
        // start-up ownership check alone.
        start();
        assertNull(activity.order_id);
        assertEquals("Purchase is pending. May take up to 48 hours to resolve.", alertMessage());
    }
}
