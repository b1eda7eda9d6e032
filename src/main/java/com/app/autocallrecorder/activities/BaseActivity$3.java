package com.app.autocallrecorder.activities;

import android.content.DialogInterface;

import com.app.autocallrecorder.interfaces.OnUpdateNumberListener;
import com.app.autocallrecorder.models.CallRecordInfo;
import com.app.autocallrecorder.utils.AppUtils;

/**
 * Positive action of the edit-number dialog. It saves only when the trimmed text differs from the
 * record's number. It then clears numberInput so a later contact pick has no field to fill.
 */
class BaseActivity$3 implements DialogInterface.OnClickListener {
    CallRecordInfo record;
    BaseActivity activity;
    OnUpdateNumberListener listener;
    
    @Override
    public void onClick(final DialogInterface dialogInterface, final int n) {
        final String trim = activity.numberInput.getText().toString().trim();
        if (!this.record.number.equals(trim)) {
            AppUtils.updateNumber(this.record, trim, this.listener);
        }
        activity.numberInput = null;
        activity.hideKeyboardFromFocus();
    }
}
