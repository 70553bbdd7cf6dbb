// Stand-in for Google Play services' ResultCallback (the GoogleApiClient sign-in API).
package com.google.android.gms.common.api;

public interface ResultCallback<R> {

    void onResult(R result);
}
