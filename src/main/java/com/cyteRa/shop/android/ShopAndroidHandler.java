/*
 * Wraps the in-app billing helper so the activity can read localized prices, check ownership and
 * buy items chosen by a PurchaseType. The constructor starts setup, which runs asynchronously, and
 * then queries the inventory through mGotInventoryListener. That listener caches the inventory in
 * mInventory and fills itemsPrices. SKU.data maps each store SKU to a purchase key, and
 * isPurchaseOwned and buyPurchase scan it for the SKU whose value equals the type's key. After
 * launchPurchaseFlow, the activity's result must reach onActivityResult so the helper can call
 * mPurchaseFinishedListener, which queries the inventory again and runs the stored callback;
 * onDestroy releases the helper.
 */
package com.cyteRa.shop.android;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.cyteRa.MainActivity;
import com.cyteRa.R;
import com.cyteRa.enums.PurchaseType;
import com.cyteRa.shop.SKU;
import com.cyteRa.shop.android.util.IabException;
import com.cyteRa.shop.android.util.IabHelper;
import com.cyteRa.shop.android.util.IabResult;
import com.cyteRa.shop.android.util.Inventory;
import com.cyteRa.shop.android.util.Purchase;
import com.cyteRa.shop.android.util.SkuDetails;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ShopAndroidHandler {
   
    private String TAG = "CakePopShop";

    /**
     * Maps a store SKU to its localized price string. It is filled only by a successful inventory
     * query, so lookups return null before that.
     */
    private final HashMap<String,String> itemsPrices = new HashMap<String, String>();

    /**
     * Replaced on every buyPurchase call, even one that aborts. It runs only after a successful
     * purchase of a SKU listed in SKU.data.
     */
    private Runnable purchaseGameCallBack = null;
    /**
     * Dialog and toast work is posted through this Handler so it runs on the thread the Handler
     * belongs to rather than in billing callbacks.
     */
    private Handler mHandler;
    private MainActivity mContext;

    private ProgressDialog mProgressDialog;
	
    // The helper object
    private IabHelper mHelper;

    // Inventory
    private Inventory mInventory = null;

    /**
     * On failure this returns early, leaving mInventory, the prices and the wait screen as they
     * were. On success it caches the inventory, records prices and hides the wait screen through
     * the handler.
     */
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.d(TAG, "Query inventory finished.");

            if (result.isFailure()) {
                return;
            }

            Log.d(TAG, "Query inventory was successful.");

            mInventory = inventory;

            receiveItemPrices(inventory);

            mHandler.post(new Runnable() {
				@Override
				public void run() {
					setWaitScreen(false);
				}
            });

            Log.d(TAG, "Initial inventory query finished; enabling main UI.");
        }
    };
		
	public ShopAndroidHandler(Handler uiThread, MainActivity context) {
		mHandler = uiThread;
		mContext = context;

	    // The public key comes from the activity's SKU object and is handed to the helper
	    // unchanged.
	    String base64EncodedPublicKey = mContext.getSKU().getPS();
	    
	    Log.d(TAG, "Creating IAB helper.");
        mHelper = new IabHelper(mContext, base64EncodedPublicKey);

	    // enable debug logging (for a production application, you should set this to false).
	    mHelper.enableDebugLogging(false);

	    // Start setup. This is asynchronous and the specified listener 
	    // will be called once setup completes.
	    Log.d(TAG, "Starting setup.");
	    // The inventory query is issued whatever the setup result, and any exception it throws is
	    // only printed. It asks for details of every SKU in SKU.getSKUList() so prices become
	    // available.
	    mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
	        public void onIabSetupFinished(IabResult result) {
	        	
	            if (!result.isSuccess()) {
	                // Oh noes, there was a problem.
	            	Log.d(TAG, "Problem setting up In-app Billing: " + result);
	            }

	            // Query the inventory of owned items and their prices.
	            Log.d(TAG, "Setup successful. Querying inventory.");
	            try {
					mHelper.queryInventoryAsync(true, SKU.getSKUList(), mGotInventoryListener);
	            } catch (Exception e) {
					e.printStackTrace();
	            } 
	        }
	    });


        // Created once and reused by setWaitScreen for every show and hide.
        mProgressDialog = new ProgressDialog(mContext);
	}

    /**
     * Returns true only when the helper handled the result. It returns false when the helper is
     * disposed or throws, so the caller then handles the result itself.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data)
    {
        Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        if (mHelper != null)
            try{ return mHelper.handleActivityResult(requestCode, resultCode, data);}
            catch (Exception e){}
        return false;
    }

    /**
     * Returns null for a SKU with no recorded price, for example before the query succeeds or when
     * the store sent no details for it.
     */
    public String getItemPriceLocalized(String SKUData)
    {
        return itemsPrices.containsKey(SKUData) ? itemsPrices.get(SKUData) : null;
    }

    /**
     * Walks every SKU key in SKU.data and skips SKUs the inventory has no details for, so
     * itemsPrices can hold fewer entries than SKU.data.
     */
    private void receiveItemPrices(Inventory inventory)
    {
        Iterator it = SKU.data.entrySet().iterator();

        while( it.hasNext())
        {
            Map.Entry<String,String> pairs = (Map.Entry<String,String>) it.next();

            SkuDetails skDet = inventory.getSkuDetails(pairs.getKey());

            if (skDet != null)
                itemsPrices.put(skDet.getSku(), skDet.getPrice());

        }
    }

	// Enables or disables the "please wait" screen.
	void setWaitScreen(boolean set) {
        // The dialog is cancelable, so the user can close it with the back button before any hide
        // call.
        if (set)
        {
            mProgressDialog.setMessage("Working... Please don't leave this screen!");
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.setMax(100);
            mProgressDialog.setCancelable(true);
            mProgressDialog.show();
        }
        else
            mProgressDialog.hide();
	}

	/**
	 * Posts the log and the alert to the handler, so billing callbacks can call this from any
	 * thread.
	 */
	void complain(final String message) {

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Log.e(TAG, "**** ExampleStudio Error: " + message);
                alert(message);
            }
        });

	}

	/**
	 * Does nothing if the activity is finishing, and any exception from create or show is
	 * swallowed.
	 */
	void alert(String message) {
		AlertDialog.Builder bld = new AlertDialog.Builder(mContext);
		bld.setMessage(message);
		bld.setNeutralButton("OK", null);
		Log.d(TAG, "Showing alert dialog: " + message);
		try {
            if (!mContext.isFinishing())
                bld.create().show();
        }
        catch (Exception e){}
	}

    /**
     * Nulls the helper after disposing it so onActivityResult stops forwarding. Exceptions here
     * are ignored.
     */
    public void onDestroy()
    {
        try {
            if (mHelper != null) mHelper.dispose();
            mHelper = null;

            if (mProgressDialog != null)
                mProgressDialog.dismiss();
        }
        catch (Exception e){}
    }

    /**
     * Example: if SKU.data holds "sku_a"→"k1" and the type's key is "k1", the result is
     * mInventory.hasPurchase("sku_a"). It returns false when no inventory is cached yet or no SKU
     * maps to the key.
     */
    public boolean isPurchaseOwned(PurchaseType pType)
    {
        if (mInventory != null)
        {
            Iterator it = SKU.data.entrySet().iterator();

            while (it.hasNext()) {
                Map.Entry<String,String> pairs = (Map.Entry<String,String>)it.next();

                if (pairs.getValue().equals(pType.getKey()))
                    return mInventory.hasPurchase(pairs.getKey());
            }
        }

        return false;
    }

    public void buyPurchase(PurchaseType pType)
    {
        buyPurchase(pType, null);
    }

	/**
	 * Aborts with a toast if setup is not done. Otherwise it launches the flow with request code
	 * 1001 for the first SKU mapped to the type's key. If no SKU matches, nothing is launched and
	 * no wait screen appears.
	 */
	public void buyPurchase(PurchaseType pType, Runnable callback) {
        purchaseGameCallBack = callback;

        final String payload = "ololoTest";

        try {
            mHelper.checkSetupDone("launchPurchaseFlow");
        } catch (IllegalStateException e) {
            e.printStackTrace();
            mHandler.post(new Runnable() {
                public void run() {
                    Toast toast = Toast.makeText(mContext, mContext.getString(R.string.iab_error), Toast.LENGTH_SHORT);
                    toast.show();
                }
            });
            return;
        }

        Iterator it = SKU.data.entrySet().iterator();

        while (it.hasNext()) {
            final Map.Entry<String,String> pairs = (Map.Entry<String,String>)it.next();

            if (pairs.getValue().equals(pType.getKey()))
            {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        setWaitScreen(true);
                    }
                });

                Log.d(TAG, "Launching purchase flow");

                try {
                    // Exceptions from launching are swallowed without hiding the wait screen
                    // posted just above.
                    mHelper.launchPurchaseFlow(mContext, pairs.getKey(), 1001, mPurchaseFinishedListener, payload);
                } catch (Exception e) {
                }

                return;
            }
        }

    }
	// Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        // On failure it alerts with the result message and hides the wait screen. On success it
        // queries the inventory synchronously, then, for a SKU listed in SKU.data, logs a Purchase
        // analytics event mapping the SKU to its signature, shows the thanks alert and runs the
        // stored callback.
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

            if (result.isFailure()) {
                complain("Error purchasing: " + result.getMessage());
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        setWaitScreen(false);
                    }
                });
                return;
            }

            Log.d(TAG, "Purchase successful.");

            try {
                mHelper.checkSetupDone("OnIabPurchaseFinishedListener");
            } catch (IllegalStateException e) {
                mHandler.post(new Runnable() {
                    public void run() {
                        Toast toast = Toast.makeText(mContext, mContext.getString(R.string.iab_error), Toast.LENGTH_SHORT);
                        toast.show();
                    }
                });
                return;
            }

            // Cleared first so a failed query leaves no stale inventory; isPurchaseOwned then
            // returns false until a later query succeeds.
            mInventory = null;
            try {
                mInventory = mHelper.queryInventory(false, SKU.getSKUList());
            } catch (IabException e) {
                e.printStackTrace();
            }

            try {
                if (SKU.data.containsKey(purchase.getSku())) {

                    Map<String, String> purchaseEvent = new HashMap<String, String>(1);
                    purchaseEvent.put(purchase.getSku(), String.valueOf(purchase.getSignature()));
                    FlurryAgent.logEvent("Purchase", purchaseEvent);

                    alert(mContext.getString(R.string.thanks_for_purchase));

                    if (purchaseGameCallBack != null)
                        purchaseGameCallBack.run();



                }
            }
            catch (Exception e){}

            // Reached on every success path, including an unknown SKU or an exception in the block
            // above, so the wait screen is always hidden afterwards.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    setWaitScreen(false);
                }
            });
        }
    };
}
