// Stand-in for the billing sample code's Purchase: the item bought. No store signs it here.
package com.cyteRa.shop.android.util;

public class Purchase {

    private String mSku;

    Purchase(String sku) {
        mSku = sku;
    }

    public String getSku() {
        return mSku;
    }

    public String getSignature() {
        return "";
    }
}
