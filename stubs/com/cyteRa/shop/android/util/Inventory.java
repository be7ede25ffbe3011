// Stand-in for the billing sample code's Inventory: the items owned. Item details (prices) come
// from a store, and there is none here.
package com.cyteRa.shop.android.util;

import java.util.Set;

public class Inventory {

    private Set<String> mOwned;

    Inventory(Set<String> owned) {
        mOwned = owned;
    }

    public SkuDetails getSkuDetails(String sku) {
        return null;
    }

    public boolean hasPurchase(String sku) {
        return mOwned.contains(sku);
    }
}
