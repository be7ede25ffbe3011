/*
 * Android host of CastleGame: it puts the libGDX view and a top banner into a RelativeLayout and
 * answers the ActionResolver calls for purchases, dialogs, sharing, rating, ads and messages.
 * Ownership and purchases go through ShopAndroidHandler, which also gets first say in
 * onActivityResult and is released in onDestroy. The play count and rating flags live in the
 * activity's private SharedPreferences. Calls that show dialogs, toasts or change views are posted
 * with runOnUiThread, while the ownership, rating and banner queries answer at once on the
 * caller's thread.
 */
package com.cyteRa;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.files.FileHandle;
import com.cyteRa.Castle.CastleGame;
import com.cyteRa.Castle.enums.CastleBlockType;
import com.cyteRa.Castle.enums.CastlePurchase;
import com.cyteRa.callbacks.ActionResolver;
import com.cyteRa.callbacks.BlockObjectType;
import com.cyteRa.enums.GameType;
import com.cyteRa.enums.PurchaseType;
import com.cyteRa.helpers.Constants;
import com.cyteRa.shop.SKU;
import com.cyteRa.shop.android.ShopAndroidHandler;
import com.cyteRa.utils.Const;
import com.cyteRa.utils.ShareDialog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Starts the game with a banner above it and answers the game's resolver calls. The game calls
 * from its render thread, so whatever touches the views runs on the UI thread.
 */
public class MainActivity extends AndroidApplication implements ActionResolver {

    /**
     * Log tag, used by printMemoryInfo.
     */
    private static final String TAG = "CastleMain";

    /**
     * Plays after which the rate dialog is asked once.
     */
    public static final int PLAYS_FOR_RATE = 3;

    private SKU mSKU = new SKU();
    private ShopAndroidHandler mShopHandler;
    private SharedPreferences mPrefs;
    /**
     * Created in onCreate and not cancelable, so only hideProgress closes it.
     */
    private ProgressDialog mProgressDialog;

    private AdView mAdView;
    private InterstitialAd mInterstitial;
    /**
     * Set once the banner has loaded, so showADMob can notify the callback when a banner that
     * loaded while hidden is shown.
     */
    private boolean mAdLoaded = false;
    /**
     * Stays null until setAdsLoadCallback, so each use checks for null first.
     */
    private IAds mAdsCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Preferences private to this activity; the play count and rating flags live here.
        mPrefs = getPreferences(MODE_PRIVATE);

        AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
        config.useAccelerometer = false;
        config.useCompass = false;
        // CastleGame receives this activity as its ActionResolver.
        View gameView = initializeForView(new CastleGame(this), config);

        mAdView = new AdView(this);
        // The banner starts hidden; the game shows it through showADMob.
        mAdView.setVisibility(View.INVISIBLE);
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                mAdLoaded = true;
                if (mAdsCallback != null)
                    mAdsCallback.onAdsLoad(0);
            }
        });

        // The game view is added first, so the banner, added second, is drawn over its top edge.
        RelativeLayout layout = new RelativeLayout(this);
        layout.addView(gameView);
        RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        adParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layout.addView(mAdView, adParams);
        setContentView(layout);
        mAdView.loadAd();

        mInterstitial = new InterstitialAd(this);

        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(getString(R.string.saving));
        mProgressDialog.setCancelable(false);

        // The Handler is made on the UI thread here, so the shop handler's posts run on the main
        // looper.
        mShopHandler = new ShopAndroidHandler(new Handler(), this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The shop handler returns true when the result was its own; only otherwise does the
        // default handling run.
        if (!mShopHandler.onActivityResult(requestCode, resultCode, data))
            super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // The shop handler is released before the activity is torn down.
        mShopHandler.onDestroy();
        super.onDestroy();
    }

    public SKU getSKU() {
        return mSKU;
    }

    // Purchases

    @Override
    public void purchaseItem(final PurchaseType purchaseType, final Runnable afterOperation) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // afterOperation is handed to the shop handler.
                mShopHandler.buyPurchase(purchaseType, afterOperation);
            }
        });
    }

    @Override
    public void purchaseAll(Runnable afterOperation) {
        // Buying everything is the UNLOCK_ALL_ITEMS purchase.
        purchaseItem(CastlePurchase.UNLOCK_ALL_ITEMS, afterOperation);
    }

    @Override
    public boolean isObjectBlocked(BlockObjectType blockObjectType) {
        // FREE objects are never locked. Any other type is locked unless UNLOCK_ALL_ITEMS or its
        // own purchase is owned; a DECORATIONS block, for example, opens with either
        // UNLOCK_DECORATIONS or UNLOCK_ALL_ITEMS.
        if (blockObjectType.getType() == CastleBlockType.FREE)
            return false;
        return !isAllOwned() && !mShopHandler.isPurchaseOwned(purchaseOf(blockObjectType));
    }

    @Override
    public boolean isAllOwned() {
        return mShopHandler.isPurchaseOwned(CastlePurchase.UNLOCK_ALL_ITEMS);
    }

    @Override
    public void showWantToBuyDialog(BlockObjectType blockObjectType, Runnable onYes) {
        // onYes is passed on to buyPurchase, and nothing runs when the answer is no.
        askToBuy(R.string.want_to_buy, purchaseOf(blockObjectType), onYes);
    }

    @Override
    public void showWantToBuyBackgroundsDialog() {
        // No follow-up runnable is passed.
        askToBuy(R.string.want_to_buy_all, CastlePurchase.UNLOCK_ALL_ITEMS, null);
    }

    /**
     * Decorations have their own purchase; the other locked types open with unlocking all.
     */
    private PurchaseType purchaseOf(BlockObjectType blockObjectType) {
        if (blockObjectType.getType() == CastleBlockType.DECORATIONS)
            return CastlePurchase.UNLOCK_DECORATIONS;
        return CastlePurchase.UNLOCK_ALL_ITEMS;
    }

    /**
     * Yes starts the purchase with afterPurchase; no only closes the dialog.
     */
    private void askToBuy(final int messageId, final PurchaseType purchaseType, final Runnable afterPurchase) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(MainActivity.this)
                        .setMessage(messageId)
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mShopHandler.buyPurchase(purchaseType, afterPurchase);
                            }
                        })
                        .setNegativeButton(R.string.no, null)
                        .show();
            }
        });
    }

    // Saving and sharing

    @Override
    public void showShareDialog(final String fileName) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ShareDialog.showShareDialog(MainActivity.this, fileName);
            }
        });
    }

    @Override
    public void showProgress() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mProgressDialog.show();
            }
        });
    }

    @Override
    public void hideProgress() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mProgressDialog.dismiss();
            }
        });
    }

    @Override
    public void showScreenshotToast(final boolean shareAllow) {
        // The flag only picks the saved or not-saved message.
        showToast(shareAllow ? R.string.castle_saved : R.string.castle_not_saved);
    }

    /**
     * Opens the newest castle saved by the game (PNG files right in the save folder).
     */
    @Override
    public void showMyCakes() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The newest file wins by lastModified; on a tie the one listed first stays.
                FileHandle newest = null;
                for (FileHandle file : Gdx.files.external(Constants.SAVE_FOLDER).list(".png")) {
                    if (newest == null || file.lastModified() > newest.lastModified())
                        newest = file;
                }
                // An empty folder ends with a toast and no viewer is started.
                if (newest == null) {
                    showToast(R.string.no_saved_castles);
                    return;
                }
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(newest.file()), "image/*");
                startOrTell(intent);
            }
        });
    }

    // Rating and other games

    @Override
    public void incrementPlays() {
        // Reads, adds one and writes back; apply saves asynchronously.
        mPrefs.edit().putInt(Const.APP_PLAYS_COUNT, mPrefs.getInt(Const.APP_PLAYS_COUNT, 0) + 1).apply();
    }

    @Override
    public void showRateForPlays(IOnRate callback) {
        // Returns early once the app has been rated, after this dialog has been offered before, or
        // below three plays. A count of 2 returns; at 3 the flag is cleared and the dialog shows.
        if (isRateCompleted() || !mPrefs.getBoolean(Const.SHOW_RATE_PLAYS_DIALOG, true)
                || mPrefs.getInt(Const.APP_PLAYS_COUNT, 0) < PLAYS_FOR_RATE)
            return;
        // Cleared before showing, so choosing later still means this play-count prompt never
        // appears again.
        mPrefs.edit().putBoolean(Const.SHOW_RATE_PLAYS_DIALOG, false).apply();
        showRateApp(callback);
    }

    @Override
    public void showRateApp(final IOnRate callback) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(MainActivity.this)
                        .setMessage(R.string.rate_message)
                        .setPositiveButton(R.string.rate_now, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // SHOW_RATE_DIALOG set to false is what isRateCompleted reads as
                                // rated.
                                mPrefs.edit().putBoolean(Const.SHOW_RATE_DIALOG, false).apply();
                                startOrTell(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("market://details?id=" + getPackageName())));
                                // The game's callback runs after the store page has been asked
                                // for, or after the not-installed toast.
                                callback.onRate();
                            }
                        })
                        .setNegativeButton(R.string.rate_later, null)
                        .show();
            }
        });
    }

    @Override
    public boolean isRateCompleted() {
        // The flag defaults to true, so a fresh install counts as not rated.
        return !mPrefs.getBoolean(Const.SHOW_RATE_DIALOG, true);
    }

    @Override
    public void showMoreGames() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The address comes from a string resource.
                startOrTell(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.more_games_url))));
            }
        });
    }

    // Ads

    @Override
    public void setAdsLoadCallback(IAds callback) {
        mAdsCallback = callback;
    }

    @Override
    public void showADMob(final boolean visible, final Runnable callback) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // INVISIBLE keeps the banner's height in the layout, so getAdsHeight stays the
                // same while it is hidden.
                mAdView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
                // Repeats the load notification when a banner that loaded earlier is shown.
                if (visible && mAdLoaded && mAdsCallback != null)
                    mAdsCallback.onAdsLoad(0);
                // The optional callback runs on the UI thread after the visibility has changed.
                if (callback != null)
                    callback.run();
            }
        });
    }

    @Override
    public boolean isAdMobVisible() {
        // Read straight from the view, not posted to the UI thread.
        return mAdView.getVisibility() == View.VISIBLE;
    }

    /**
     * The banner's height in the game's virtual units.
     */
    @Override
    public int getAdsHeight() {
        // Pixels times virtual units per pixel, cut to an int. Example: a 150 px banner with a
        // ratio of 0.444 gives 66; before layout the view height is 0, so this returns 0.
        return (int) (mAdView.getHeight() * CyteRaGame.VIRTUAL_Y_RATIO);
    }

    @Override
    public void showInterstitial(int id) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mInterstitial.show();
            }
        });
    }

    // Other calls

    @Override
    public void addMessage(final String message, final IAddMessage callback) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The field starts with the current message; the dialog has only OK, which passes
                // the edited text to the callback.
                final EditText input = new EditText(MainActivity.this);
                input.setText(message);
                new AlertDialog.Builder(MainActivity.this)
                        .setTitle(R.string.your_message)
                        .setView(input)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                callback.onSuccess(input.getText().toString());
                            }
                        })
                        .show();
            }
        });
    }

    @Override
    public void showOkMessage() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(MainActivity.this)
                        .setMessage(R.string.ok_message)
                        .setPositiveButton(android.R.string.ok, null)
                        .show();
            }
        });
    }

    @Override
    public boolean getFreeCakes() {
        // False until the flag has been stored.
        return mPrefs.getBoolean(Const.SHOW_UNLOCK_FREE_CAKE, false);
    }

    @Override
    public void printMemoryInfo() {
        Runtime runtime = Runtime.getRuntime();
        // Used memory is total minus free, in KB by integer division.
        Log.d(TAG, "Memory: used " + (runtime.totalMemory() - runtime.freeMemory()) / 1024
                + " KB, max " + runtime.maxMemory() / 1024 + " KB");
    }

    @Override
    public GameType getGameType() {
        return GameType.CASTLE;
    }

    private void showToast(final int textId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MainActivity.this, textId, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void startOrTell(Intent intent) {
        // A missing app to handle the intent gives a toast; the callers reach this on the UI
        // thread.
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.app_not_installed, Toast.LENGTH_SHORT).show();
        }
    }
}
