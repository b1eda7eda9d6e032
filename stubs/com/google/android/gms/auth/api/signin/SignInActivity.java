// Stand-in for Google Sign-in's screen (a sign-in service, not served): grants the asked scopes to the local account.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class SignInActivity extends Activity {
    static final String EXTRA_SCOPES = "com.google.android.gms.auth.api.signin.SCOPES";
    static final String EXTRA_ACCOUNT = "com.google.android.gms.auth.api.signin.ACCOUNT";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Answers at once with RESULT_OK and no user choice, unlike the real flow, which lets the
        // user pick an account.
        setResult(RESULT_OK, new Intent()
                .putExtra(EXTRA_ACCOUNT, GoogleSignInAccount.EMAIL)
                .putStringArrayListExtra(EXTRA_SCOPES, getIntent().getStringArrayListExtra(EXTRA_SCOPES)));
        finish();
    }
}
