package com.app.dashboardnew.callblocker.callblocking;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.app.autocallrecorder.R;

/**
 * Dialog offering two ways to add a blocked number. The choice is reported through
 * OnRecentCallCallBack: 1 to pick a contact, 2 to enter a number.
 */
public class BlockedPrompt extends Dialog {

    // Pick contact layout
    private LinearLayout pickContact;
    // Enter number layout
    private LinearLayout enterNumber;

    // Activity that shows this prompt
    public BlockListView mainActivity;
    // Callback for the selected option
    private OnRecentCallCallBack onRecentCallCallBack;

    /**
     * The callback is invoked on click without a null check, so it must be non-null.
     */
    public BlockedPrompt(BlockListView activity, OnRecentCallCallBack callback) {
        // Invoke super class
        super(activity);
        // Keep the calling activity
        mainActivity = activity;
        // Initialize an instance of OnRecentCallCallBack
        onRecentCallCallBack = callback;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Invoke parent class
        super.onCreate(savedInstanceState);
        // Overlay the dialog layout on view
        setContentView(R.layout.q);
        // Find pick contact layout
        pickContact = findViewById(R.id.p0);
        // Find enter number layout
        enterNumber = findViewById(R.id.k1);

        // Set setOnClickListener on pick contact layout
        pickContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismiss the dialog
                dismiss();
                // Call call back
                onRecentCallCallBack.onOptionSelected(1);

            }
        });

        // Set setOnClickListener on enter number layout
        enterNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismiss the dialog
                BlockedPrompt.this.dismiss();
                // Call call back
                onRecentCallCallBack.onOptionSelected(2);
            }
        });
    }

    // Callback for the option chosen in the prompt
    public interface OnRecentCallCallBack {
        // Called with 1 for pick contact and 2 for enter number
        void onOptionSelected(int index);
    }

}
