package com.cyteRa.share;

import android.app.Activity;
import android.content.Intent;

import com.cyteRa.R;

/**
 * Sends the text and the image as an email with an attachment.
 */
public class MailSender {

    public void send(Activity activity, String text, String fileName) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
        AppShare.send(activity, intent, text, fileName);
    }
}
