/*
 * Runs AppUtils.loadCallDetails on a worker thread. Back on the main thread, it hands the result
 * over only when three things hold: the holder is still reachable, the task was not cancelled, and
 * the holder's stored loader reference still names this task.
 */
package com.app.autocallrecorder.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.app.autocallrecorder.interfaces.ViewHolderListener;
import com.app.autocallrecorder.models.CallRecordInfo;

import java.lang.ref.WeakReference;

/**
 * Loads one recording's details (contact, date labels, duration, note) off the main thread and
 * hands the record to its row, unless the row was bound to another record meanwhile.
 */
public class RecordDataLoader extends AsyncTask<Void, Void, CallRecordInfo> {
    private final Context context;
    private final CallRecordInfo record;
    private final WeakReference<ViewHolderListener> holderRef;

    RecordDataLoader(Context context, ViewHolderListener holder, CallRecordInfo record) {
        // The application context keeps the task from holding an activity while it runs.
        this.context = context.getApplicationContext();
        this.record = record;
        this.holderRef = new WeakReference<>(holder);
    }

    @Override
    protected CallRecordInfo doInBackground(Void... voids) {
        return AppUtils.loadCallDetails(context, record);
    }

    @Override
    protected void onPostExecute(CallRecordInfo info) {
        ViewHolderListener holder = holderRef.get();
        if (holder == null || isCancelled()) {
            return;
        }
        WeakReference<RecordDataLoader> ref = holder.getRecordLoaderRef();
        if (ref != null && ref.get() == this) {
            // Clearing the reference first marks this load as done.
            holder.setRecordLoaderRef(null);
            holder.onRecordBound(info);
        }
    }
}
