// Stand-in for Google Play services' ConnectionResult (the GoogleApiClient sign-in API). The
// sign-in stand-in never fails to connect, so it makes none.
package com.google.android.gms.common;

public final class ConnectionResult {

    private ConnectionResult() {
    }
}
