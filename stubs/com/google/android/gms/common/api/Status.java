// Stand-in for Google Play services' Status (the GoogleApiClient sign-in API): the outcome of a
// call to the sign-in stand-in, 0 being success.
package com.google.android.gms.common.api;

public final class Status {

    public static final int SUCCESS = 0;

    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    public boolean isSuccess() {
        return statusCode == SUCCESS;
    }
}
