// Stand-in for the billing sample code's SkuDetails: a store item's id and localized price. With
// no store here none is ever made.
package com.cyteRa.shop.android.util;

public class SkuDetails {

    private String mSku;
    private String mPrice;

    public String getSku() {
        return mSku;
    }

    public String getPrice() {
        return mPrice;
    }
}
