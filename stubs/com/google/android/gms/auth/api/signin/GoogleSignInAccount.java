// Stand-in for Google Sign-in (a sign-in service, not served): the one local account.
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

import com.google.android.gms.common.api.Scope;

import java.util.Set;

public final class GoogleSignInAccount {
    static final String EMAIL = "local@device";
    static final String DISPLAY_NAME = "Local account";

    private final Set<Scope> grantedScopes;

    GoogleSignInAccount(Set<Scope> grantedScopes) {
        this.grantedScopes = grantedScopes;
    }

    public String getEmail() {
        // Fixed here, whereas the real account gives the user's address.
        return EMAIL;
    }

    public String getDisplayName() {
        return DISPLAY_NAME;
    }

    /** The local account has no photo. */
    public Uri getPhotoUrl() {
        return null;
    }

    public Set<Scope> getGrantedScopes() {
        return grantedScopes;
    }
}
