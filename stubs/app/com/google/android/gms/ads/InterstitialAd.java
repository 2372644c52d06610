package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the Google Mobile Ads interstitial. There is no ad network here: loadAd tells the
 * listener the ad loaded, and show opens and closes it at once through the listener.
 */
public final class InterstitialAd {

    private AdListener adListener = null;
    private boolean loaded = false;

    public InterstitialAd(Context context) {
    }

    /** No ad network here, so the unit id names nothing to fetch. */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        loaded = true;
        if (adListener != null) {
            // Called at once here; real ads load asynchronously first.
            adListener.onAdLoaded();
        }
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        if (adListener != null) {
            adListener.onAdOpened();
            // Real ads close only when the user dismisses them.
            adListener.onAdClosed();
        }
    }
}
