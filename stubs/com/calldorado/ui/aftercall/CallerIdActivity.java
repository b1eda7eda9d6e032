// Stand-in for the Calldorado caller-ID SDK's after-call screen (SDK not served): shows the app's custom view.
package com.calldorado.ui.aftercall;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.calldorado.Calldorado;

public class CallerIdActivity extends AppCompatActivity {
    public static final String EXTRA_NUMBER = "com.calldorado.extra.NUMBER";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = Calldorado.createAftercallView(this, getIntent().getStringExtra(EXTRA_NUMBER));
        if (view == null) {
            finish();
            return;
        }
        setContentView(view);
    }
}
