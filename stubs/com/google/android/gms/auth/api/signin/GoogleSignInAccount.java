// Stand-in for Google Play services' GoogleSignInAccount: the account the sign-in stand-in
// (GoogleSignInApi) read from the account picker's answer.
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

public final class GoogleSignInAccount {

    private final String email;
    private final String displayName;
    private final String id;
    private final Uri photoUrl;

    GoogleSignInAccount(String email, String displayName, String id, Uri photoUrl) {
        this.email = email;
        this.displayName = displayName;
        this.id = id;
        this.photoUrl = photoUrl;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getId() {
        return id;
    }

    // null when the account has no photo.
    public Uri getPhotoUrl() {
        return photoUrl;
    }
}
