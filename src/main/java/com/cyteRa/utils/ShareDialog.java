/*
 * Builds and shows a dialog offering four share targets for one file. Each target's click handler
 * takes its own text resource and appends the share URL after a space when that URL is non-empty.
 * It then passes the text and file name to the matching sharer and dismisses the dialog. The
 * Google target first checks that Play services are available and shows the library's error dialog
 * instead when they are not.
 */
package com.cyteRa.utils;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.cyteRa.R;
import com.cyteRa.share.FacebookShare;
import com.cyteRa.share.GoogleShare;
import com.cyteRa.share.MailSender;
import com.cyteRa.share.TwitterShare;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

public class ShareDialog {

    /**
     * fileName is passed unchanged to whichever sharer the user picks. Each sharer is created only
     * when its row is clicked.
     */
    public static void showShareDialog(final Activity activity, final String fileName){

        View shareView = activity.getLayoutInflater().inflate(R.layout.share_dialog, null);
        final Dialog dialog = new Dialog(activity, R.style.Theme_LightDialog);
        dialog.setTitle(activity.getString(R.string.share_to));
        dialog.setContentView(shareView);

        TextView facebook = shareView.findViewById(R.id.facebook);
        TextView twitter = shareView.findViewById(R.id.twitter);
        TextView googlePlus = shareView.findViewById(R.id.googlePlus);
        TextView email = shareView.findViewById(R.id.email);

        facebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String shareStr = activity.getString(R.string.share_facebook_text);
                String shareUrl = activity.getString(R.string.share_url);
                // Example: text "Try it" with URL "u" becomes "Try it u". An empty URL leaves the
                // text as it is.
                if (!TextUtils.isEmpty(shareUrl)) {
                    shareStr = shareStr.concat(" ").concat(shareUrl);
                }
                FacebookShare fbShare = new FacebookShare(activity);
                fbShare.postOnMyWall(shareStr, fileName);
                dialog.dismiss();
            }
        });
        twitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String shareStr = activity.getString(R.string.share_twitter_text);
                String shareUrl = activity.getString(R.string.share_url);
                if (!TextUtils.isEmpty(shareUrl)) {
                    shareStr = shareStr.concat(" ").concat(shareUrl);
                }
                TwitterShare twShare = new TwitterShare(activity);
                twShare.postOnMyWall(shareStr, fileName);
                dialog.dismiss();
            }
        });
        googlePlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int checkGooglePlayServices =
                        GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
                // Any result other than SUCCESS shows the library's error dialog with request code
                // 1122 and closes the share dialog without sharing.
                if (checkGooglePlayServices != ConnectionResult.SUCCESS) {
                    GooglePlayServicesUtil.getErrorDialog(checkGooglePlayServices,
                            activity, 1122).show();
                    dialog.dismiss();
                } else {
                    String shareStr = activity.getString(R.string.share_google_text);
                    String shareUrl = activity.getString(R.string.share_url);
                    if (!TextUtils.isEmpty(shareUrl)) {
                        shareStr = shareStr.concat(" ").concat(shareUrl);
                    }
                    GoogleShare googleShare = new GoogleShare(activity);
                    googleShare.postOnMyWall(shareStr, fileName);
                    dialog.dismiss();
                }
            }
        });

        email.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                String shareStr = activity.getString(R.string.share_email_text);
                String shareUrl = activity.getString(R.string.share_url);
                if (!TextUtils.isEmpty(shareUrl)) {
                    shareStr = shareStr.concat(" ").concat(shareUrl);
                }
                // MailSender gets the activity at send time rather than in its constructor, unlike
                // the other sharers.
                MailSender sender = new MailSender();
                sender.send(activity, shareStr, fileName);
                dialog.dismiss();
            }
        });

        // Skips showing for a finishing activity, and any exception from show is swallowed, so the
        // call then does nothing visible.
        try {
            if (!activity.isFinishing())
                dialog.show();
        }
        catch (Exception e){}
    }
}
