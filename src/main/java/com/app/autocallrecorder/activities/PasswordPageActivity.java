/*
 * Lock screen with an on-screen keypad that compares the typed text with the password stored in
 * Prefs and closes itself on a match. When no password is stored it finishes at once. In both
 * cases, a launch with from_splash first passes the intent's click_value or type extra on to the
 * launcher activity through handleSplashIntent. A recovery fragment can be opened over the keypad,
 * and back sends the user to the device home screen.
 */
package com.app.autocallrecorder.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentTransaction;

import com.app.autocallrecorder.R;
import com.app.autocallrecorder.fragments.PassRecoveryFragment;
import com.app.autocallrecorder.utils.AppUtils;
import com.app.autocallrecorder.utils.Prefs;

public class PasswordPageActivity extends BaseActivity implements TextWatcher {

    public EditText passwordInput;
    private String savedPassword;

    private void handleSplashIntent() {
        Intent dIntent = getIntent();
        // click_value wins: when present, type is ignored and only the four listed values start an
        // activity, while any other value starts nothing.
        String dClickValue = dIntent.getStringExtra("click_value");
        String dType = dIntent.getStringExtra("type");
        try {
            if (dClickValue != null) {
                switch (dClickValue) {
                    case "gcm_feedback":
                        openWithClickValue("gcm_feedback");
                        break;
                    case "gcm_rateapp":
                        openWithClickValue("gcm_rateapp");
                        break;
                    case "gcm_shareapp":
                        openWithClickValue("gcm_shareapp");
                        break;
                    case "gcm_removeads":
                        openWithClickValue("gcm_removeads");
                        break;
                }
            } else {
                if (dType != null) {
                    startActivity(new Intent(this, AppUtils.getLauncherClass(this)).putExtra("type", dType));
                } else {
                    startActivity(new Intent(this, AppUtils.getLauncherClass(this)));
                }
            }
        } catch (Exception e) {
        }
    }

    private void openWithClickValue(String gcm_feedback) {
        startActivity(new Intent(this, AppUtils.getLauncherClass(this)).putExtra("click_value", gcm_feedback));
    }

    private void showBannerAdIfLocked() {
        // The banner is loaded only when shouldShowAds() is true.
        if (shouldShowAds()) {
            showBannerAd((LinearLayout) findViewById(R.id.i));
        }
    }

    @Override
    public void afterTextChanged(Editable arg0) {

    }

    @Override
    public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the default back handling, opens the device home screen in a new task.
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(startMain);
    }

    public void onClickKeyPadButton(View v) {
        // Digits are accepted only up to six characters; each press replaces the text and so fires
        // onTextChanged.
        if (passwordInput.length() < 6) {
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append(passwordInput.getText().toString());
            stringBuffer.append(((Button) v).getText().toString());
            passwordInput.setText(stringBuffer.toString());
        }
    }

    public void onClickKeyPadButtonBack(View v) {
        // Removes the last character when there is one, and always clears the error that a wrong
        // six-character entry sets.
        if (passwordInput.length() > 0) {
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append(passwordInput.getText().toString());
            if (stringBuffer.length() > 0) {
                stringBuffer.deleteCharAt(stringBuffer.length() - 1);
                passwordInput.setText(stringBuffer);
            }
        }
        passwordInput.setError(null);
    }

    public void onClickKeyPadButtonCross(View v) {
        passwordInput.setText("");
        passwordInput.setError(null);
    }

    public void onClickPasswordRecovery(View view) {
        FragmentTransaction aRecovery = getSupportFragmentManager().beginTransaction();
        // The recovery fragment replaces the content of R.id.q0 and is kept on the back stack.
        aRecovery.replace(R.id.q0, new PassRecoveryFragment());
        aRecovery.addToBackStack(null);
        aRecovery.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.g);
        passwordInput = (EditText) findViewById(R.id.O0);
        passwordInput.addTextChangedListener(this);
        // With an empty default, an unset password counts as no lock.
        savedPassword = Prefs.getString(this, "PREF_SAVE_PASSWORD", "");
        // The recovery link stays hidden unless recovery was enabled.
        if (Prefs.getBoolean(this, "PREF_PASSWORD_RECOVERY_ENABLE", false)) {
            findViewById(R.id.a1).setVisibility(View.VISIBLE);
        }
        // No password set: skip the lock screen
        if (TextUtils.isEmpty(savedPassword)) {
            boolean aFromSplash = getIntent().getBooleanExtra("from_splash", false);
            if (aFromSplash) {
                handleSplashIntent();
            }
            finish();
        }
        showBannerAdIfLocked();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Matching starts at four characters. Example: with "1234" stored, the fourth digit
        // matches and the screen closes; with "123456" stored, "1234" and "12345" neither match
        // nor show an error, and only a wrong six-character entry gets the error.
        String aInput = passwordInput.getText().toString();
        if (aInput.length() >= 4) {
            if (aInput.equals(savedPassword)) {
                boolean aFromSplash = getIntent().getBooleanExtra("from_splash", false);
                if (aFromSplash) {
                    handleSplashIntent();
                }
                finish();
            } else {
                if (aInput.length() >= 6) {
                    passwordInput.setError(getResources().getString(R.string.x1));
                }
            }
        }
    }

}
