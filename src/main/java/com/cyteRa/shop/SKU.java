package com.cyteRa.shop;

import com.cyteRa.Castle.enums.CastlePurchase;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The store's items: store id to purchase key, and the billing public key.
 */
public class SKU {

    /**
     * The store's public key of this app, used to check purchases. Ships empty: it is set when
     * the app is listed in a store.
     */
    private static final String PUBLIC_KEY = "";

    public static final HashMap<String, String> data = new HashMap<String, String>();

    static {
        // The store ids are the purchase keys.
        for (CastlePurchase purchase : CastlePurchase.values())
            data.put(purchase.getKey(), purchase.getKey());
    }

    public String getPS() {
        return PUBLIC_KEY;
    }

    public static ArrayList<String> getSKUList() {
        return new ArrayList<String>(data.keySet());
    }
}
