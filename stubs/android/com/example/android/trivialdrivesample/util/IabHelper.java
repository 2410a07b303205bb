// Stand-in for the in-app billing sample's IabHelper (Google's TrivialDrive helper over the Play
// Store's billing service, which cannot be had here). No store is reached: setup succeeds, the
// inventory holds nothing unless a test has called setOwnedForTest, and a purchase flow always
// ends as not completed.
package com.example.android.trivialdrivesample.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    private static Purchase ownedForTest;

    boolean debugLog = false;
    boolean setupDone = false;
    Context context;
    String signatureBase64;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public IabHelper(Context ctx, String base64PublicKey) {
        context = ctx.getApplicationContext();
        signatureBase64 = base64PublicKey;
    }

    /** For tests only: the purchase that the inventory reports as owned (null: none). */
    public static void setOwnedForTest(Purchase purchase) {
        ownedForTest = purchase;
    }

    public void enableDebugLogging(boolean enable) {
        debugLog = enable;
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        setupDone = true;
        logDebug("Setup finished.");
        // Succeeds at once on the caller's thread; the sample's helper binds the billing service
        // first and may report failure.
        listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        checkSetupDone("queryInventory");
        Inventory inventory = new Inventory();
        if (ownedForTest != null) {
            inventory.addPurchase(ownedForTest);
        }
        // The listener runs before this returns, not later as in the sample's helper, which
        // queries on another thread.
        listener.onQueryInventoryFinished(
                new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
            OnIabPurchaseFinishedListener listener, String extraData) {
        checkSetupDone("launchPurchaseFlow");
        logDebug("Purchase of " + sku + " requested; no store to complete it.");
        // Always fails as billing unavailable, with no purchase and no store screen.
        listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                "Purchase not completed."), null);
    }

    /** No purchase flow ever waits for an activity result here. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    void checkSetupDone(String operation) {
        if (!setupDone) {
            throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
        }
    }

    void logDebug(String msg) {
        if (debugLog) {
            Log.d("IabHelper", msg);
        }
    }
}
