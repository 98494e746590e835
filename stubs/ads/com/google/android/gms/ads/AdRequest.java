/* Stand-in for the Google Mobile Ads SDK (not the real one): an ad service is not rebuilt here. */
package com.google.android.gms.ads;

/** An ad request; the test devices are only collected. */
public class AdRequest {
    public static class Builder {
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
