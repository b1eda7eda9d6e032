/*
 * Declares the callbacks for a recording whose number changed; AppUtils.updateNumber calls
 * onNumberUpdated after a successful rename.
 */
package com.app.autocallrecorder.interfaces;

import com.app.autocallrecorder.models.CallRecordInfo;

/**
 * Told when a recording's number was changed (its file renamed).
 */
public interface OnUpdateNumberListener {
    void onNumberUpdated(CallRecordInfo recordInfo);

    void refreshList();
}
