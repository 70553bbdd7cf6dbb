package com.github.velvirio.bibliaccb.service;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.velvirio.bibliaccb.SessionApplication;
import com.github.velvirio.bibliaccb.utils.Global;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * Puts the ads on a screen: the banner in the screen's ad container, the native ad view
 * (R.layout.ad_unified) and the interstitial. Each ad is shown only while the session's noAds flag
 * is off; with it on, the ad views are hidden and the interstitial is never loaded.
 */
public class AdmobService {

    private static final String INTERSTITIAL_AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";
    private static final String BANNER_TAG = "admob_banner";

    private Activity classActivity;
    private SessionApplication sessionApp;

    public AdmobService(Activity classActivity) {
        this.classActivity = classActivity;
        this.sessionApp = (SessionApplication) classActivity.getApplicationContext();
    }

    /**
     * Shows the banner in the ad container layoutId. When a floating button is given, it is moved
     * up by the ad height, as Global.setFabMarginBottom does.
     */
    public void admob(int layoutId, SessionApplication sessionApp, FloatingActionButton floatingActionButton) {
        showBanner(layoutId, sessionApp);
        if (floatingActionButton != null && !sessionApp.isNoAds()) {
            new Global(sessionApp, classActivity).setFabMarginBottom(floatingActionButton);
        }
    }

    public void admobSimple(int layoutId) {
        showBanner(layoutId, sessionApp);
    }

    /**
     * nativeAd is a view inflated from R.layout.ad_unified by the caller.
     */
    public void nativeAdvancedAd(SessionApplication sessionApp, LinearLayout nativeAd) {
        nativeAd.setVisibility(sessionApp.isNoAds() ? View.GONE : View.VISIBLE);
    }

    /**
     * The interstitial comes back loaded, except with ads off, where it is never loaded and so
     * never shown.
     */
    public InterstitialAd setupInterstitialAd() {
        InterstitialAd interstitialAd = new InterstitialAd(classActivity);
        interstitialAd.setAdUnitId(INTERSTITIAL_AD_UNIT_ID);
        if (!sessionApp.isNoAds()) {
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }
        return interstitialAd;
    }

    /**
     * Height in pixels of a banner that fits the screen width: 32 dp on screens up to 400 dp high,
     * 50 dp up to 720 dp, 90 dp above.
     */
    public int getAdHeight(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        float screenHeightDp = displayMetrics.heightPixels / displayMetrics.density;
        int adHeightDp = 90;
        if (screenHeightDp <= 400) {
            adHeightDp = 32;
        } else if (screenHeightDp <= 720) {
            adHeightDp = 50;
        }
        return Math.round(adHeightDp * displayMetrics.density);
    }

    /**
     * The banner is added to the container once; later calls only show or hide the container.
     */
    private void showBanner(int layoutId, SessionApplication sessionApp) {
        ViewGroup adLayout = classActivity.findViewById(layoutId);
        if (sessionApp.isNoAds()) {
            adLayout.setVisibility(View.GONE);
            return;
        }
        if (adLayout.findViewWithTag(BANNER_TAG) == null) {
            int adHeight = sessionApp.getAdsHeight() > 0 ? sessionApp.getAdsHeight() : getAdHeight(classActivity);
            TextView banner = new TextView(classActivity);
            banner.setTag(BANNER_TAG);
            banner.setText("Anúncio");
            banner.setGravity(Gravity.CENTER);
            banner.setBackgroundColor(Color.LTGRAY);
            banner.setTextColor(Color.BLACK);
            adLayout.addView(banner, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, adHeight));
        }
        adLayout.setVisibility(View.VISIBLE);
    }
}
