// Stand-in for Google Sign-in (a sign-in service, not served): one local account, kept in SharedPreferences.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public final class GoogleSignIn {
    private static final String KEY_SCOPES = "granted_scopes";
    private static Context appContext;

    private GoogleSignIn() {
    }

    static SharedPreferences prefs(Context context) {
        appContext = context.getApplicationContext();
        return appContext.getSharedPreferences("google_sign_in_stand_in", Context.MODE_PRIVATE);
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        prefs(context);
        return new GoogleSignInClient(context, options);
    }

    /** The signed-in local account, or null when signed out. */
    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        Set<String> uris = prefs(context).getStringSet(KEY_SCOPES, null);
        if (uris == null) return null;
        Set<Scope> scopes = new HashSet<>();
        for (String uri : uris) scopes.add(new Scope(uri));
        return new GoogleSignInAccount(scopes);
    }

    /** Signs the local account in from SignInActivity's result; fails for any other data. */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        // This stub fails unless an earlier getClient or getLastSignedInAccount call has stored
        // appContext through prefs, and it fails with IllegalStateException. The library needs no
        // such earlier call and reports failures as ApiException.
        if (data == null || !GoogleSignInAccount.EMAIL.equals(data.getStringExtra(SignInActivity.EXTRA_ACCOUNT)) || appContext == null) {
            return Tasks.forException(new IllegalStateException("Sign-in failed"));
        }
        ArrayList<String> uris = data.getStringArrayListExtra(SignInActivity.EXTRA_SCOPES);
        Set<String> granted = uris == null ? new HashSet<String>() : new HashSet<>(uris);
        prefs(appContext).edit().putStringSet(KEY_SCOPES, granted).apply();
        return Tasks.forResult(getLastSignedInAccount(appContext));
    }
}
