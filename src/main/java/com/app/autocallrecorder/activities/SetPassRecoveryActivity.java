/*
 * Edits the password-recovery question and answer. onCreate fills both fields from stored
 * preferences. The save menu item runs saveRecovery, which checks the question and then the
 * answer; only when both pass does it store them, turn on the recovery flag, hide the keyboard and
 * close. Up navigation hides the keyboard and closes without saving.
 */
package com.app.autocallrecorder.activities;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.app.autocallrecorder.R;
import com.app.autocallrecorder.utils.Prefs;

public class SetPassRecoveryActivity extends BaseActivity {

    private TextView answerLabel;
    private EditText answerInput;
    private TextView questionLabel;
    private EditText questionInput;
    private MenuItem saveItem;

    /**
     * Checks stop at the first failure, which gets the error and focus, so the answer is checked
     * only once the question passes. Each text must be non-empty and at least 4 characters: "abc"
     * is rejected and "abcd" passes.
     */
    private void saveRecovery() {
        String question = questionInput.getText().toString();
        if (TextUtils.isEmpty(question)) {
            questionInput.setError(getResources().getString(R.string.O));
            questionInput.requestFocus();
            return;
        }
        if (question.length() < 4) {
            questionInput.setError(getResources().getString(R.string.R0));
            questionInput.requestFocus();
            return;
        }
        String answer = answerInput.getText().toString();
        if (TextUtils.isEmpty(answer)) {
            answerInput.setError(getResources().getString(R.string.N));
            answerInput.requestFocus();
            return;
        }
        if (answer.length() < 4) {
            answerInput.setError(getResources().getString(R.string.answer_too_short));
            answerInput.requestFocus();
            return;
        }
        Prefs.putString(this, "PREF_SECURITY_QUESTION", question);
        Prefs.putString(this, "PREF_SECURITY_ANSWER", answer);
        // The flag is written only after both texts are stored, so a failed save never turns it
        // on.
        Prefs.putBoolean(this, "PREF_PASSWORD_RECOVERY_ENABLE", true);
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(answerInput.getWindowToken(), 0);
        finish();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.h);
        Toolbar toolbar = findViewById(R.id.y4);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        questionInput = findViewById(R.id.O0);
        answerInput = findViewById(R.id.P0);
        questionLabel = findViewById(R.id.R4);
        answerLabel = findViewById(R.id.S4);
        String savedQuestion = Prefs.getString(this, "PREF_SECURITY_QUESTION", "");
        String savedAnswer = Prefs.getString(this, "PREF_SECURITY_ANSWER", "");
        if (!TextUtils.isEmpty(savedQuestion)) {
            questionInput.setText(savedQuestion);
            // Puts the cursor at the end of the restored question.
            questionInput.setSelection(savedQuestion.length());
        }
        if (!TextUtils.isEmpty(savedAnswer)) {
            answerInput.setText(savedAnswer);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.e, menu);
        saveItem = menu.findItem(R.id.l2);
        saveItem.setTitle(getResources().getString(R.string.E));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int attrTabView = menuItem.getItemId();
        if (attrTabView == android.R.id.home) {
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(answerInput.getWindowToken(), 0);
            finish();
            return true;
        }
        if (attrTabView == R.id.l2) {
            // After this call the item still falls through to the superclass; if a check fails,
            // the activity stays open with the field error shown.
            saveRecovery();
        }
        return super.onOptionsItemSelected(menuItem);
    }
}
