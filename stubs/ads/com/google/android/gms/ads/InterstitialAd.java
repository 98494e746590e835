/* Stand-in for the Google Mobile Ads SDK (not the real one): an ad service is not rebuilt here. */
package com.google.android.gms.ads;

import android.content.Context;

/** A full-screen ad: loaded once loadAd is called; show() reports it closed, as when the user closes it. */
public class InterstitialAd {
    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        listener = adListener;
    }

    public void loadAd(AdRequest request) {
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        loaded = false;
        if (listener != null) {
            listener.onAdClosed();
        }
    }
}
