// Stand-in for Google Play services' GoogleSignInOptions: the scopes a sign-in asks for. The
// sign-in stand-in (GoogleSignInApi) asks the account picker for nothing more.
package com.google.android.gms.auth.api.signin;

import java.util.LinkedHashSet;
import java.util.Set;

public final class GoogleSignInOptions {

    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(new String[]{"profile"});

    private final String[] scopes;

    private GoogleSignInOptions(String[] scopes) {
        this.scopes = scopes;
    }

    public String[] getScopeArray() {
        return scopes.clone();
    }

    public static final class Builder {

        private final Set<String> scopes = new LinkedHashSet<>();

        public Builder(GoogleSignInOptions options) {
            for (String scope : options.scopes) {
                scopes.add(scope);
            }
        }

        public Builder requestEmail() {
            scopes.add("email");
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(scopes.toArray(new String[0]));
        }
    }
}
