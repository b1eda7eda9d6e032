/*
 * Checks two PIN entries, stores the PIN and switches the lock on, then opens the
 * recovery-question screen when no question is set yet. The save button runs savePassword; the
 * recovery button opens that screen on its own, and the home arrow only closes this one. Nothing
 * is stored unless both checks pass.
 */
package com.app.autocallrecorder.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import com.app.autocallrecorder.R;
import com.app.autocallrecorder.utils.Prefs;

/**
 * Sets the PIN that PasswordPageActivity asks for (4 to 6 digits, typed twice) and turns the lock
 * on. Offers SetPassRecoveryActivity for the security question.
 */
public class ChangePasswordActivity extends BaseActivity {

    private EditText pinInput;
    private EditText confirmInput;

    private void savePassword() {
        String pin = pinInput.getText().toString();
        // Only the length is checked here: "123" is refused, while "1234" goes on to the match
        // check.
        if (pin.length() < 4) {
            pinInput.setError(getString(R.string.pin_too_short));
            pinInput.requestFocus();
            return;
        }
        // The match is checked after the length, so a short PIN reports only the length error.
        if (!pin.equals(confirmInput.getText().toString())) {
            confirmInput.setError(getString(R.string.pin_mismatch));
            confirmInput.requestFocus();
            return;
        }
        // The PIN and the flag that switches the lock on are written one after the other, before
        // the recovery check.
        Prefs.saveString(this, "PREF_SAVE_PASSWORD", pin);
        Prefs.setBoolean(this, "PREF_SHOW_PASSWORD", true);
        // Without a security question a forgotten PIN could not be recovered, so it is asked for next.
        if (!Prefs.getBoolean(this, "PREF_PASSWORD_RECOVERY_ENABLE", false)) {
            startActivity(new Intent(this, SetPassRecoveryActivity.class));
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        Toolbar toolbar = findViewById(R.id.y4);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        pinInput = findViewById(R.id.O0);
        confirmInput = findViewById(R.id.P0);
        findViewById(R.id.change_password_save).setOnClickListener(v -> savePassword());
        findViewById(R.id.change_password_recovery).setOnClickListener(
                v -> startActivity(new Intent(this, SetPassRecoveryActivity.class)));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }
}
