// Stand-in for Google Play services' Auth entry point of the GoogleApiClient sign-in API, which no
// machine here can reach. See GoogleSignInApi for what the sign-in stand-in does.
package com.google.android.gms.auth.api;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;

public final class Auth {

    // Names the sign-in API to GoogleApiClient.Builder.addApi.
    public static final String GOOGLE_SIGN_IN_API = "Auth.GOOGLE_SIGN_IN_API";

    public static final GoogleSignInApi GoogleSignInApi = new GoogleSignInApi();

    private Auth() {
    }
}
