// Stand-in for Google Mobile Ads' InterstitialAd (play-services-ads 19.x), which no registry here
// serves. No ad network is reached: loadAd "loads" at once, and show() displays nothing and at once
// reports the ad closed, so the code that runs after an ad goes on.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {

    private String adUnitId;
    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    // As with the real ad, the ad unit id must be set first.
    public void loadAd(AdRequest adRequest) {
        if (adUnitId == null) {
            throw new IllegalStateException("The ad unit ID must be set on InterstitialAd before loadAd is called.");
        }
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    // A load finishes inside loadAd, so no load is ever pending.
    public boolean isLoading() {
        return false;
    }

    // As with the real ad, an ad shows once: it must be loaded again before the next show.
    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        if (adListener != null) {
            adListener.onAdClosed();
        }
    }
}
