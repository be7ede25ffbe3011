/*
 * Drives MainActivity under Robolectric as the game's resolver and checks what each call shows or
 * starts: the launch setup, purchases, dialogs, toasts, the rate prompt, saved pictures and ads.
 * Most tests use an activity taken through its whole start in setUp. A few build their own
 * activity that is only created, to see what happens before start. Work the activity posts to the
 * main thread runs only when the main looper is idled, and results are read from the newest
 * dialog, toast or started intent.
 */
package com.cyteRa.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.graphics.Pixmap;
import com.cyteRa.Castle.CastleGame;
import com.cyteRa.Castle.enums.CastleBlockType;
import com.cyteRa.Castle.enums.CastlePurchase;
import com.cyteRa.CyteRaGame;
import com.cyteRa.MainActivity;
import com.cyteRa.R;
import com.cyteRa.enums.GameType;
import com.cyteRa.helpers.ScreenshotSaver;
import com.cyteRa.shop.android.util.IabHelper;
import com.cyteRa.utils.Const;
import com.google.android.gms.ads.AdView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity activity;
    /**
     * A one-element array lets the anonymous Runnable count; JUnit makes a new instance per test,
     * so every test starts from zero.
     */
    private final int[] calls = {0};
    private final Runnable counted = new Runnable() {
        public void run() {
            calls[0]++;
        }
    };

    @Before
    public void setUp() {
        // setup() runs create, start and resume and makes the activity visible, so billing and the
        // banner get set up as they would on a device.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        // The paid flag is set through a static call, so it is cleared here to keep a paid test
        // from leaking into the next one.
        IabHelper.setPaidForTest(false);
    }

    static void idle() {
        // Runs what has been posted to the main looper; without it, posted alerts, toasts and
        // callbacks would not have happened yet.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String alertMessage() {
        // Message of the newest alert dialog; this throws if no alert has been shown in the test.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    static void clickPositive() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idles so work posted by the click handler runs before the caller asserts.
        idle();
    }

    private static String save(boolean forSharing) {
        // The picture's content does not matter. forSharing picks where it is written, and a save
        // made for sharing is not counted among the saved castles, as the showMyCakes test checks.
        return ScreenshotSaver.saveScreenshot(new Pixmap(4, 2, Pixmap.Format.RGBA8888), forSharing);
    }

    private String text(int id) {
        return activity.getString(id);
    }

    @Test
    public void startsTheGameInLandscapeWithBanner() throws Exception {
        Intent launch = activity.getPackageManager().getLaunchIntentForPackage("com.cyteRa");
        // The manifest's launcher entry must be MainActivity, and it must be locked to landscape.
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        ActivityInfo info = activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, info.screenOrientation);

        assertTrue(activity.getApplicationListener() instanceof CastleGame);
        assertSame(activity, Gdx.app);
        // The content view's first child holds the GL view at index 0 and the banner at index 1.
        ViewGroup layout = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertSame(((AndroidGraphics) activity.getGraphics()).getView(), layout.getChildAt(0));
        assertTrue(layout.getChildAt(1) instanceof AdView);
    }

    @Test
    public void unpaidPurchaseAlertsAndSkipsCallback() {
        // With the paid flag off the purchase fails: an error alert, no callback, and DECORATIONS
        // stays locked.
        activity.purchaseItem(CastlePurchase.UNLOCK_DECORATIONS, counted);
        idle();
        assertTrue(alertMessage().startsWith("Error purchasing"));
        assertEquals(0, calls[0]);
        assertTrue(activity.isObjectBlocked(CastleBlockType.DECORATIONS));
    }

    @Test
    public void paidPurchaseThanksRunsCallbackAndOpensOnlyItsType() {
        IabHelper.setPaidForTest(true);
        // FREE items are open before anything is bought.
        assertFalse(activity.isObjectBlocked(CastleBlockType.FREE));
        activity.purchaseItem(CastlePurchase.UNLOCK_DECORATIONS, counted);
        idle();
        assertEquals(text(R.string.thanks_for_purchase), alertMessage());
        assertEquals(1, calls[0]);
        assertFalse(activity.isObjectBlocked(CastleBlockType.DECORATIONS));
        // Buying decorations opens only that type: backgrounds stay locked, so not everything is
        // owned.
        assertTrue(activity.isObjectBlocked(CastleBlockType.BACKGROUNDS));
        assertFalse(activity.isAllOwned());
    }

    @Test
    public void wantToBuyYesBuysThenRunsCallback() {
        IabHelper.setPaidForTest(true);
        activity.showWantToBuyDialog(CastleBlockType.BACKGROUNDS, counted);
        // At first only the question is shown; the callback waits for the positive answer.
        assertEquals(text(R.string.want_to_buy), alertMessage());
        assertEquals(0, calls[0]);
        clickPositive();
        assertEquals(1, calls[0]);
        // Saying yes to a backgrounds item ends with every type owned, decorations included.
        assertTrue(activity.isAllOwned());
        assertFalse(activity.isObjectBlocked(CastleBlockType.DECORATIONS));
        assertFalse(activity.isObjectBlocked(CastleBlockType.BACKGROUNDS));
    }

    @Test
    public void purchaseBeforeBillingSetupToastsIabError() {
        // This activity is only created, never started or resumed, so billing setup has not run
        // and the purchase ends in the IAB error toast.
        MainActivity fresh = Robolectric.buildActivity(MainActivity.class).create().get();
        fresh.purchaseAll(counted);
        idle();
        assertEquals(text(R.string.iab_error), ShadowToast.getTextOfLatestToast());
        assertEquals(0, calls[0]);
    }

    @Test
    public void progressWhileSavingThenToastFromRenderThread() throws Exception {
        activity.showProgress();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());
        activity.hideProgress();
        assertFalse(progress.isShowing());

        // showScreenshotToast is called off the main thread, as the render thread would call it.
        // The toast appears only after idling, so the call posts its work to the main looper.
        Thread render = new Thread(new Runnable() {
            public void run() {
                activity.showScreenshotToast(true);
            }
        });
        render.start();
        render.join();
        idle();
        assertEquals(text(R.string.castle_saved), ShadowToast.getTextOfLatestToast());
        activity.showScreenshotToast(false);
        idle();
        assertEquals(text(R.string.castle_not_saved), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rateAskedOnceAfterEnoughPlaysAndRatingOpensStore() {
        final int[] rated = {0};
        MainActivity.IOnRate onRate = new MainActivity.IOnRate() {
            public void onRate() {
                rated[0]++;
            }
        };
        // Plays are counted to one short of PLAYS_FOR_RATE, and with that many no rate dialog is
        // shown.
        for (int i = 1; i < MainActivity.PLAYS_FOR_RATE; i++)
            activity.incrementPlays();
        activity.showRateForPlays(onRate);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        activity.incrementPlays();
        // The count is kept in the activity's private preferences under APP_PLAYS_COUNT.
        assertEquals(MainActivity.PLAYS_FOR_RATE,
                activity.getPreferences(Context.MODE_PRIVATE).getInt(Const.APP_PLAYS_COUNT, 0));
        activity.showRateForPlays(onRate);
        AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(text(R.string.rate_message), alertMessage());
        asked.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        // After a No, asking again shows no new dialog: the newest dialog is still the one that
        // was answered.
        activity.showRateForPlays(onRate);
        assertSame(asked, ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(activity.isRateCompleted());

        // showRateApp asks whatever the count. Yes opens the store page, runs onRate once and
        // marks rating as done.
        activity.showRateApp(onRate);
        clickPositive();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.cyteRa", store.getDataString());
        assertEquals(1, rated[0]);
        assertTrue(activity.isRateCompleted());
    }

    @Test
    public void myCastlesSaysNoneUntilSavedThenOpensNewest() throws Exception {
        // A save made only for sharing leaves the saved list empty, so the toast says there are
        // none and nothing is started.
        save(true);
        activity.showMyCakes();
        idle();
        assertEquals(text(R.string.no_saved_castles), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        File old = new File(save(false));
        // The first save is backdated by a minute and a short pause comes before the second, so
        // the second is the newest by modification time. The viewer must open that one as an
        // image.
        old.setLastModified(old.lastModified() - 60000);
        Thread.sleep(5);
        File saved = new File(save(false));
        activity.showMyCakes();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("image/*", view.getType());
        assertEquals(Uri.fromFile(saved), view.getData());
    }

    @Test
    public void moreGamesOpensTheStoreList() {
        activity.showMoreGames();
        Intent more = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, more.getAction());
        assertEquals(text(R.string.more_games_url), more.getDataString());
    }

    @Test
    public void bannerReportsLoadWithHeightAndInterstitialShows() {
        final int[] loads = {0};
        MainActivity.IAds onLoad = new MainActivity.IAds() {
            public void onAdsLoad(int error) {
                if (error == 0)
                    loads[0]++;
            }
        };
        // Created only, so the load callback is in place before start and resume bring the banner
        // in. The load is reported once even though the banner is not made visible.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        MainActivity fresh = controller.get();
        fresh.setAdsLoadCallback(onLoad);
        controller.start().resume().visible();
        idle();
        assertEquals(1, loads[0]);
        assertFalse(fresh.isAdMobVisible());

        activity.setAdsLoadCallback(onLoad);
        // Showing the banner on the started activity reports a second load and runs the given
        // Runnable once.
        activity.showADMob(true, counted);
        assertTrue(activity.isAdMobVisible());
        assertEquals(2, loads[0]);
        assertEquals(1, calls[0]);
        float density = activity.getResources().getDisplayMetrics().density;
        // The ads height is the 50 dp banner in pixels, truncated, then scaled by VIRTUAL_Y_RATIO
        // and truncated again. At density 2 that is 100 pixels times the ratio.
        assertEquals((int) ((int) (50 * density) * CyteRaGame.VIRTUAL_Y_RATIO), activity.getAdsHeight());
        activity.showADMob(false, null);
        assertFalse(activity.isAdMobVisible());

        // The interstitial is a dialog that closes when its content view is clicked.
        activity.showInterstitial(0);
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad.isShowing());
        ((ViewGroup) ad.findViewById(android.R.id.content)).getChildAt(0).performClick();
        assertFalse(ad.isShowing());
    }

    @Test
    public void otherCallsDoWhatTheirNamesSay() {
        final String[] added = {null};
        // addMessage shows an input prefilled with the given text; the positive button hands back
        // whatever the input holds at that moment.
        activity.addMessage("Hello", new MainActivity.IAddMessage() {
            public void onSuccess(String message) {
                added[0] = message;
            }
        });
        EditText input = (EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        assertEquals("Hello", input.getText().toString());
        input.setText("My castle");
        clickPositive();
        assertEquals("My castle", added[0]);

        activity.showOkMessage();
        assertEquals(text(R.string.ok_message), alertMessage());

        // getFreeCakes is false until SHOW_UNLOCK_FREE_CAKE is set true in the activity's
        // preferences.
        assertFalse(activity.getFreeCakes());
        activity.getPreferences(Context.MODE_PRIVATE).edit().putBoolean(Const.SHOW_UNLOCK_FREE_CAKE, true).apply();
        assertTrue(activity.getFreeCakes());
        assertEquals(GameType.CASTLE, activity.getGameType());
    }
}
