// Stand-in for Google Mobile Ads' AdRequest (play-services-ads 19.x), which no registry here
// serves. No ad network is reached: a request carries nothing.
package com.google.android.gms.ads;

public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {

        public Builder() {
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
