/*
 * Keeps one shared loader starter for all rows. For each bind it cancels the row's previous
 * RecordDataLoader, stores a weak reference to the new one in the row, and runs it on the shared
 * thread pool.
 */
package com.app.autocallrecorder.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.app.autocallrecorder.interfaces.ViewHolderListener;
import com.app.autocallrecorder.models.CallRecordInfo;

import java.lang.ref.WeakReference;

/**
 * Starts a RecordDataLoader for a row, cancelling the one the row had before.
 */
public class FetchData {
    private static FetchData instance;
    private final Context context;

    private FetchData(Context context) {
        // Only the application context is kept, so the singleton holds no activity alive.
        this.context = context.getApplicationContext();
    }

    public static synchronized FetchData getInstance(Context context) {
        if (instance == null) {
            instance = new FetchData(context);
        }
        return instance;
    }

    public void loadRecordInfo(ViewHolderListener holder, CallRecordInfo record) {
        WeakReference<RecordDataLoader> old = holder.getRecordLoaderRef();
        // A recycled row may still have a loader running for its previous record; a cancelled
        // AsyncTask does not run onPostExecute, so the older result is not delivered.
        if (old != null && old.get() != null) {
            old.get().cancel(true);
        }
        RecordDataLoader loader = new RecordDataLoader(context, holder, record);
        holder.setRecordLoaderRef(new WeakReference<>(loader));
        // THREAD_POOL_EXECUTOR runs loads in parallel, where plain execute would queue them one at
        // a time.
        loader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
