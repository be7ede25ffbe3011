// Stand-in for Google Mobile Ads' banner AdView: a plain strip of the banner's usual height (50dp)
// that reports a load to its listener when asked to load.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class AdView extends View {

    private static final int BANNER_HEIGHT_DP = 50;

    private AdListener mListener;

    public AdView(Context context) {
        super(context);
        setBackgroundColor(Color.LTGRAY);
    }

    public void setAdListener(AdListener listener) {
        mListener = listener;
    }

    public void loadAd() {
        post(new Runnable() {
            public void run() {
                if (mListener != null)
                    mListener.onAdLoaded();
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
                (int) (BANNER_HEIGHT_DP * getResources().getDisplayMetrics().density));
    }
}
