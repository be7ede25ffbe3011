/*
 * Item the shop handler can buy or check, identified by getKey.
 */
package com.cyteRa.enums;

public interface PurchaseType {
	String getKey();
}
