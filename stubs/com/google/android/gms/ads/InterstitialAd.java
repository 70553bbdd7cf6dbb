// Stand-in for Google Mobile Ads' InterstitialAd (play-services-ads 19.x), which no registry here
// serves. No ad network is reached: loadAd "loads" at once, and show() displays nothing and at once
// reports the ad closed, so the code that runs after an ad goes on.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {

    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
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
