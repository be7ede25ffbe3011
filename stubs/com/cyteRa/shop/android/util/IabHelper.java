// Stand-in for the in-app billing helper (IabHelper) of Google Play's billing sample code.
// No store exists here: setup succeeds, nothing is owned and every purchase ends unpaid, unless a
// test has called setPaidForTest(true).
package com.cyteRa.shop.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashSet;
import java.util.List;

public class IabHelper {

    private static final String TAG = "IabHelper";

    private static boolean paidForTest = false;

    private Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mSetupDone = false;
    private HashSet<String> mOwned = new HashSet<String>();

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    /**
     * Context and key are ignored here, whereas the billing sample's helper keeps the key to check
     * purchase signatures.
     */
    public IabHelper(Context context, String base64PublicKey) {
    }

    /**
     * Test hook: from this call on, purchase flows end as paid (true) or unpaid (false).
     */
    public static void setPaidForTest(boolean paid) {
        paidForTest = paid;
    }

    public void enableDebugLogging(boolean enable) {
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        mHandler.post(new Runnable() {
            public void run() {
                mSetupDone = true;
                listener.onIabSetupFinished(new IabResult(0, "Setup successful."));
            }
        });
    }

    public void checkSetupDone(String operation) {
        if (!mSetupDone)
            throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
    }

    public Inventory queryInventory(boolean querySkuDetails, List<String> moreSkus) throws IabException {
        checkSetupDone("queryInventory");
        // Only items bought through this helper since it was made are owned, unlike the sample,
        // which asks the store.
        return new Inventory(new HashSet<String>(mOwned));
    }

    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus,
                                    final QueryInventoryFinishedListener listener) {
        checkSetupDone("queryInventory");
        mHandler.post(new Runnable() {
            public void run() {
                listener.onQueryInventoryFinished(new IabResult(0, "Inventory refresh successful."),
                        new Inventory(new HashSet<String>(mOwned)));
            }
        });
    }

    public void launchPurchaseFlow(Activity activity, final String sku, int requestCode,
                                   final OnIabPurchaseFinishedListener listener, String extraData) {
        checkSetupDone("launchPurchaseFlow");
        Log.d(TAG, "Purchase flow for " + sku + ", paid: " + paidForTest);
        final boolean paid = paidForTest;
        mHandler.post(new Runnable() {
            public void run() {
                if (paid) {
                    mOwned.add(sku);
                    listener.onIabPurchaseFinished(new IabResult(0, "Success"), new Purchase(sku));
                } else {
                    listener.onIabPurchaseFinished(new IabResult(1, "Not paid (no store on this device)"), null);
                }
            }
        });
    }

    /**
     * The purchase flow here starts no activity, so no result is this helper's.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /**
     * Only clears the setup flag here; the sample's dispose also unbinds from the billing service.
     */
    public void dispose() {
        mSetupDone = false;
    }
}
