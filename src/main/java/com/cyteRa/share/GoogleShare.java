/*
 * Shares through the single app whose package this class passes to AppShare.
 */
package com.cyteRa.share;

import android.app.Activity;

public class GoogleShare extends AppShare {

    public GoogleShare(Activity activity) {
        super(activity, "com.google.android.apps.plus");
    }
}
