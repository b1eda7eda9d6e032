/*
 * Gives each subclass activity fixed enter and exit animations by calling
 * overridePendingTransition right after startActivity and finish, which is when Android applies
 * it; subclasses may override the two protected hooks.
 */
package com.app.dashboardnew.base;

import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import com.app.autocallrecorder.R;

public class MainBaseActivity extends AppCompatActivity {
    @Override
    public void finish() {
        super.finish();
        applyFinishTransition();
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        applyStartTransition();
    }

    protected void applyStartTransition() {
        overridePendingTransition(R.anim.b, R.anim.c);
    }

    protected void applyFinishTransition() {
        overridePendingTransition(R.anim.a, R.anim.d);
    }
}
