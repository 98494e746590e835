/* Stand-in for the Google Mobile Ads SDK (not the real one): an ad service is not rebuilt here. */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

/** A banner: a plain grey placeholder marked "Ad", as tall as its size once loaded. */
public class AdView extends TextView {
    private AdSize adSize;

    public AdView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.LTGRAY);
        setTextColor(Color.BLACK);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize size) {
        adSize = size;
    }

    public void loadAd(AdRequest request) {
        setText("Ad");
        setHeight((int) (adSize.height * getResources().getDisplayMetrics().density));
    }

    public void destroy() {
    }
}
