/*
 * Declares what FetchData needs from a row: a place to keep its current loader, so that an older
 * one can be cancelled, and the callback for the loaded record.
 */
package com.app.autocallrecorder.interfaces;

import com.app.autocallrecorder.models.CallRecordInfo;
import com.app.autocallrecorder.utils.RecordDataLoader;

import java.lang.ref.WeakReference;

/**
 * A list row that waits for FetchData to fill in its recording's details.
 */
public interface ViewHolderListener {
    void onRecordBound(CallRecordInfo callRecordInfo);

    /**
     * A weak reference, so the row does not keep a finished loader alive.
     */
    WeakReference<RecordDataLoader> getRecordLoaderRef();

    void setRecordLoaderRef(WeakReference<RecordDataLoader> loaderRef);
}
