/*
 * Shows a name and a number taken from the launching intent's extras "h" and "f", and finishes
 * when the back layout is tapped.
 */
package com.app.autocallrecorder.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.autocallrecorder.R;

public class CallInfoDetails extends BaseActivity {


    private TextView nameView;
    private TextView numberView;
    private LinearLayout backLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.z);
        backLayout = (LinearLayout) findViewById(R.id.i0);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        nameView = (TextView) findViewById(R.id.A4);
        numberView = (TextView) findViewById(R.id.B4);

        Intent intent = getIntent();
        String name = intent.getStringExtra("h");
        String number = intent.getStringExtra("f");
        nameView.setText(name);
        numberView.setText(number);
    }

    @Override
    protected void onDestroy() {
        // Runs before super.onDestroy, so BaseActivity.showFullAd is called while the activity is
        // still being torn down.
        showFullAd();
        super.onDestroy();
    }
}
