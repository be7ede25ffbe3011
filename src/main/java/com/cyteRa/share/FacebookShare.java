/*
 * Shares through the single app whose package this class passes to AppShare.
 */
package com.cyteRa.share;

import android.app.Activity;

public class FacebookShare extends AppShare {

    public FacebookShare(Activity activity) {
        super(activity, "com.facebook.katana");
    }
}
