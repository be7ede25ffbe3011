/*
 * Purchase kinds, each mapped to the fixed string key that getKey returns.
 */
package com.cyteRa.Castle.enums;

import com.cyteRa.enums.PurchaseType;

public enum CastlePurchase implements PurchaseType {
    UNLOCK_ALL_ITEMS("unlock_all_items"),
    UNLOCK_DECORATIONS("buy_decorations")
    ;

    private String key;

    CastlePurchase(String key) {
        this.key = key;
    }

    @Override
    public String getKey() {
        return key;
    }
}
