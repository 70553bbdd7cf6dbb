// Stand-in for Google Mobile Ads' MobileAds (play-services-ads 19.x). There is no ad network to
// set up, so initialize does nothing.
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {

    private MobileAds() {
    }

    public static void initialize(Context context, String appId) {
    }
}
