/* Stand-in for the Google Mobile Ads SDK (not the real one): an ad service is not rebuilt here. */
package com.google.android.gms.ads;

/** Told when an interstitial is closed. */
public abstract class AdListener {
    public void onAdClosed() {
    }
}
