package com.app.autocallrecorder.activities;

import android.content.DialogInterface;

/**
 * Cancel drops the number field reference and hides the keyboard without saving anything.
 */
class BaseActivity$4 implements DialogInterface.OnCancelListener {
    BaseActivity activity;
    
    @Override
    public void onCancel(final DialogInterface dialogInterface) {
        activity.numberInput = null;
        activity.hideKeyboardFromFocus();
    }
}
