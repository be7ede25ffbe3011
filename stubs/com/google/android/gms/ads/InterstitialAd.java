// Stand-in for Google Mobile Ads' InterstitialAd: a plain full-screen dialog that a tap closes.
package com.google.android.gms.ads;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

public class InterstitialAd {

    private Context mContext;

    public InterstitialAd(Context context) {
        mContext = context;
    }

    /**
     * Shows at once, whereas the library shows nothing until an ad has loaded.
     */
    public void show() {
        final Dialog dialog = new Dialog(mContext, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        TextView view = new TextView(mContext);
        view.setText("Ad");
        view.setTextColor(Color.WHITE);
        view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        dialog.show();
    }
}
