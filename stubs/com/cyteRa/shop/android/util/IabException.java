// Stand-in for the billing sample code's IabException, the error of a failed billing call.
package com.cyteRa.shop.android.util;

public class IabException extends Exception {
}
