// Stand-in for Google Play services' GoogleSignInApi (the GoogleApiClient sign-in API), which no
// machine here can reach. It keeps no signed-in account: silentSignIn answers "not signed in",
// getSignInIntent hands out an intent for the account picker (ACTION_SIGN_IN, the host's part),
// and getSignInResultFromIntent reads the chosen account from the extras of the intent the picker
// returns (EXTRA_EMAIL, EXTRA_DISPLAY_NAME, EXTRA_ID, EXTRA_PHOTO_URL); without an e-mail there the
// sign-in failed. signOut always succeeds.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.Status;

public final class GoogleSignInApi {

    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    private static final String EXTRA_EMAIL = "email";
    private static final String EXTRA_DISPLAY_NAME = "displayName";
    private static final String EXTRA_ID = "id";
    private static final String EXTRA_PHOTO_URL = "photoUrl";

    // Status codes of the real API for "sign-in required" and "sign-in cancelled".
    private static final int SIGN_IN_REQUIRED = 4;
    private static final int SIGN_IN_CANCELLED = 12501;

    public GoogleSignInApi() {
    }

    public OptionalPendingResult<GoogleSignInResult> silentSignIn(GoogleApiClient client) {
        return new OptionalPendingResult<>(new GoogleSignInResult(null, new Status(SIGN_IN_REQUIRED)));
    }

    public Intent getSignInIntent(GoogleApiClient client) {
        return new Intent(ACTION_SIGN_IN);
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null || data.getStringExtra(EXTRA_EMAIL) == null) {
            return new GoogleSignInResult(null, new Status(SIGN_IN_CANCELLED));
        }
        String photoUrl = data.getStringExtra(EXTRA_PHOTO_URL);
        GoogleSignInAccount account = new GoogleSignInAccount(data.getStringExtra(EXTRA_EMAIL),
                data.getStringExtra(EXTRA_DISPLAY_NAME), data.getStringExtra(EXTRA_ID),
                photoUrl == null ? null : Uri.parse(photoUrl));
        return new GoogleSignInResult(account, new Status(Status.SUCCESS));
    }

    public OptionalPendingResult<Status> signOut(GoogleApiClient client) {
        return new OptionalPendingResult<>(new Status(Status.SUCCESS));
    }
}
