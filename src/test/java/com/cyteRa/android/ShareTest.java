/*
 * Checks the share dialog's rows under Robolectric. Each row sends an ACTION_SEND intent to one
 * app's package, carrying that row's text, a space and the share link, with the picture as a file
 * stream. The email row sets no package and uses the mail type. A null file sends text only, a
 * missing app ends in a toast, and the googlePlus row starts nothing unless the Play services
 * package is installed.
 */
package com.cyteRa.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;

import com.cyteRa.MainActivity;
import com.cyteRa.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    /**
     * The path is only turned into a file Uri, so the file need not exist for the intent to carry
     * it.
     */
    private static final String FILE = "/sdcard/Castle/share/castle_share.png";

    private MainActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Opens the share dialog for fileName, taps the row and checks the dialog closed.
     */
    private Intent share(String fileName, int rowId) {
        activity.showShareDialog(fileName);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.share_to), shadowOf(dialog).getTitle().toString());
        dialog.findViewById(rowId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        // Null when tapping the row started no activity.
        return shadowOf(activity).getNextStartedActivity();
    }

    private void assertSent(Intent sent, String appPackage, int textId) {
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(appPackage, sent.getPackage());
        // The row's own text and the share link are joined by a single space.
        assertEquals(activity.getString(textId) + " " + activity.getString(R.string.share_url),
                sent.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(Uri.fromFile(new File(FILE)), sent.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void rowsSendImageAndTextToTheirApps() {
        assertSent(share(FILE, R.id.facebook), "com.facebook.katana", R.string.share_facebook_text);
        assertSent(share(FILE, R.id.twitter), "com.twitter.android", R.string.share_twitter_text);
        Intent mail = share(FILE, R.id.email);
        // Mail goes to no particular package; the system chooser picks the app.
        assertSent(mail, null, R.string.share_email_text);
        assertEquals("message/rfc822", mail.getType());
    }

    @Test
    public void googlePlusNeedsPlayServices() {
        // Without the Play services package installed, the row starts nothing and leaves an error
        // dialog showing.
        assertNull(share(FILE, R.id.googlePlus));
        Dialog error = ShadowDialog.getLatestDialog();
        assertTrue(error.isShowing());

        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        // Installing a package record in the shadow package manager is enough for that check to
        // pass.
        shadowOf(activity.getPackageManager()).installPackage(playServices);
        assertSent(share(FILE, R.id.googlePlus), "com.google.android.apps.plus", R.string.share_google_text);
    }

    @Test
    public void shareWithoutFileSendsTextOnly() {
        // With a null file the intent is typed as plain text and carries no stream.
        Intent sent = share(null, R.id.twitter);
        assertEquals("com.twitter.android", sent.getPackage());
        assertTrue(sent.hasExtra(Intent.EXTRA_TEXT));
        assertFalse(sent.hasExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void missingAppIsToldNotThrown() {
        // With this on, starting an activity that no app resolves throws
        // ActivityNotFoundException, which the share code turns into a toast.
        shadowOf(activity.getApplication()).checkActivities(true);
        assertNull(share(FILE, R.id.facebook));
        assertEquals(activity.getString(R.string.app_not_installed), ShadowToast.getTextOfLatestToast());
    }
}
