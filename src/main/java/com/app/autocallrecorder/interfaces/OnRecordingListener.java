/*
 * Declares the callback through which a recording scan hands back its results.
 */
package com.app.autocallrecorder.interfaces;

import com.app.autocallrecorder.models.CallRecordInfo;
import com.app.dashboardnew.interfaces.AudioBaseListner;

import java.util.List;

/**
 * Gets the call recordings after a scan; hasExpired tells whether any is past the delete age.
 */
public interface OnRecordingListener extends AudioBaseListner {
    /**
     * recordings holds the scan's rows; hasExpired is a single flag for the whole list.
     */
    void onRecordingsLoaded(List<CallRecordInfo> recordings, boolean hasExpired);
}
