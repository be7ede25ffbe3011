package com.cyteRa.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.cyteRa.R;

import java.io.File;

/**
 * Sends a text and an image file to one app with a plain ACTION_SEND intent.
 */
class AppShare {

    private Activity mActivity;
    private String mAppPackage;

    AppShare(Activity activity, String appPackage) {
        mActivity = activity;
        mAppPackage = appPackage;
    }

    public void postOnMyWall(String text, String fileName) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage(mAppPackage);
        intent.setType(fileName != null ? "image/png" : "text/plain");
        send(mActivity, intent, text, fileName);
    }

    /**
     * Adds the text and, when fileName is not null, the file to the intent and starts it; a
     * missing app is told with a toast.
     */
    static void send(Activity activity, Intent intent, String text, String fileName) {
        intent.putExtra(Intent.EXTRA_TEXT, text);
        if (fileName != null)
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(fileName)));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, R.string.app_not_installed, Toast.LENGTH_SHORT).show();
        }
    }
}
