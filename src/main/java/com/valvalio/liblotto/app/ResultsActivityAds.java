/*
 * Adds a banner and an interstitial ad to the results screen. showContent sets the ad layout and
 * finds the ad container before the base setup, then starts the ads library, whose callback and
 * every onResume call loadAd. doMenuAction lets a menu action pass through an interstitial now and
 * then: the caller's callback gets true at once when no ad is shown, or false from the ad listener
 * once the ad is closed. isResumed follows the lifecycle so ads are shown only while the activity
 * is started.
 */
package com.valvalio.liblotto.app;

import android.util.DisplayMetrics;
import android.view.Display;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.valvalio.liblotto.R;

public abstract class ResultsActivityAds extends ResultsActivity
{
    private FrameLayout adContainer;
    private InterstitialAd interstitialAd;
    private AdView bannerAdView;
    private boolean isResumed;
    private AdClosedCallback adClosedCallback;

    public interface AdClosedCallback
    {
        void callback(boolean cancelledAd);
    }

    /**
     * Static, so the count is shared by every instance of this activity in the process.
     */
    private static int menuActionCount = 0;

    private AdSize getBannerAdSize()
    {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Pixels divided by density give the width in dp; for example 1080 px at density 3.0 gives
        // 360.
        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    private void onAdsInitialized(InitializationStatus initializationStatus)
    {
        loadAd();
    }

    public void doMenuAction(AdClosedCallback callback, boolean close)
    {
        if(close) {
            drawerLayout.closeDrawers();
        }

        adClosedCallback = callback;

        // A null callback shows no ad and does not advance the counter.
        if(adClosedCallback != null) {
            // Show an interstitial only on every fifth menu action
            if (isResumed && interstitialAd.isLoaded() && menuActionCount % 5 == 0) {
                interstitialAd.show();
            } else {
                adClosedCallback.callback(true);
            }
            menuActionCount++;
        }
    }

    protected AdRequest getAdRequest()
    {
        return new AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .addTestDevice("DDF29A3CFE8A32270A8AA5787452C9D2")
                .addTestDevice("8229E9254713FD9A9C34546347FF5201")
                .addTestDevice("A6CFBF36A06F719DE99B7C515BE2B349")
                .addTestDevice("1879F6F103C20FBE38E24BD61D816C0F")
                .addTestDevice("7EC541F59D6345C2FD37782BD66DBBB8")
                .addTestDevice("F592BF5BFCE8CD3B4F0391BC053FD9B0")
                .build();
    }


    protected void loadAd()
    {
        AdRequest request = getAdRequest();

        // Initialize the Banner ad once
        if(bannerAdView == null)
        {
            bannerAdView = new AdView(this);
            bannerAdView.setAdUnitId(getString(R.string.BannerID));
            adContainer.addView(bannerAdView);

            AdSize adSize = getBannerAdSize();
            bannerAdView.setAdSize(adSize);
            bannerAdView.loadAd(request);
        }

        // Initialize the Interstitial ad
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.InterstitalID));
        interstitialAd.loadAd(request);

        // Load the next interstitial once the current one is closed
        interstitialAd.setAdListener(new AdListener()
        {
            @Override
            public void onAdClosed() {
                interstitialAd.loadAd(getAdRequest());
                // Reports false to the action waiting in doMenuAction, which saved its callback
                // before showing the ad.
                adClosedCallback.callback(false);
            }
        });

    }

    @Override
    protected void onDestroy()
    {
        if(bannerAdView != null)
        {
            bannerAdView.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        isResumed = false;
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        loadAd();
        isResumed = true;
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // True from onStart on, before onResume, and cleared again in onPause.
        isResumed = true;
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        isResumed = false;
    }

    @Override
    protected void showContent()
    {
        // The layout must be set before super.showContent, which finds its views in it.
        setContentView(R.layout.main_ads);
        adContainer = findViewById(R.id.adContainerView);

        // Initialization reports back through onAdsInitialized, which loads the ads.
        MobileAds.initialize(this, this::onAdsInitialized);
        super.showContent();
    }



}
