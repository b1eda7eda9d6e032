/*
 * Forwards every call to RecordingListHelper's singleton, so the older and newer screens share one
 * list, one set of listeners and one scan. getCount reports the size of the helper's record list
 * at that moment.
 */
package com.app.autocallrecorder.utils;

import android.content.Context;

import com.app.autocallrecorder.interfaces.OnRecordingListener;
import com.app.dashboardnew.Utils.RecordingListHelper;

/**
 * The older screens' view of the recordings list; RecordingListHelper keeps the list.
 */
public class RecordingList {
    /**
     * Created when the class loads, so getInstance needs no locking.
     */
    private static final RecordingList instance = new RecordingList();

    public static RecordingList getInstance() {
        return instance;
    }

    public void loadRecordings(Context context) {
        RecordingListHelper.getInstance().scanRecordings(context);
    }

    public void addListener(OnRecordingListener listener) {
        RecordingListHelper.getInstance().addListener(listener);
    }

    public void removeListener(OnRecordingListener listener) {
        RecordingListHelper.getInstance().removeListener(listener);
    }

    public int getCount() {
        return RecordingListHelper.getInstance().getCallRecords().size();
    }

    public void clear() {
        RecordingListHelper.getInstance().clear();
    }
}
