// Stand-in for Google Mobile Ads' AdListener (play-services-ads 19.x): the callbacks the project
// overrides. Every callback does nothing unless overridden.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }
}
