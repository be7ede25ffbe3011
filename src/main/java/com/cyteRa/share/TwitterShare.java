/*
 * Shares through the single app whose package this class passes to AppShare.
 */
package com.cyteRa.share;

import android.app.Activity;

public class TwitterShare extends AppShare {

    public TwitterShare(Activity activity) {
        super(activity, "com.twitter.android");
    }
}
