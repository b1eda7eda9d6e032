/*
 * Keeps one shared, in-memory list of call recordings and another of voice recordings found on
 * disk, and hands them to registered listeners. scanRecordings loads both on a background thread.
 * notifyListeners then delivers them on the main thread, choosing the callback by each listener's
 * interface type. A listener added while no scan runs gets the current lists at once. The scanning
 * flag stops a second scan from starting until the first has notified. Call and voice items can
 * also be merged into one list, newest first.
 */
package com.app.dashboardnew.Utils;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.app.autocallrecorder.R;
import com.app.autocallrecorder.interfaces.OnRecordingListener;
import com.app.autocallrecorder.models.CallRecordInfo;
import com.app.autocallrecorder.utils.AppUtils;
import com.app.autocallrecorder.utils.Prefs;
import com.app.dashboardnew.interfaces.AudioBaseListner;
import com.app.dashboardnew.interfaces.AudioDataModel;
import com.app.dashboardnew.interfaces.OnAudioListener;
import com.app.dashboardnew.interfaces.OnCallAndAudioListener;
import com.app.dashboardnew.model.AudioFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class RecordingListHelper {
    /**
     * Created lazily by getInstance and shared by every caller.
     */
    private static RecordingListHelper instance;
    private List<AudioFile> audioFiles;
    private List<CallRecordInfo> callRecords;
    private List<AudioBaseListner> listeners;
    private List<AudioDataModel> audioData;
    /**
     * Set when a loaded call recording is past the chosen keep period. It is passed along with the
     * list to OnRecordingListener callbacks.
     */
    private boolean hasDeletable;
    /**
     * True from scanRecordings until notifyListeners runs. During that time addListener only
     * registers.
     */
    private boolean scanning;

    private RecordingListHelper() {
        this.audioFiles = new ArrayList<>();
        this.callRecords = new ArrayList<>();
        this.listeners = new ArrayList<>();
    }

    /**
     * Builds a new list on each call, so a listener may change it without touching callRecords or
     * audioFiles.
     */
    private List<AudioDataModel> mergedRecordings() {
        List<AudioDataModel> allRecordings = new ArrayList<>();

        allRecordings.addAll(callRecords);
        allRecordings.addAll(audioFiles);


        Collections.sort(allRecordings, new SortFileDate());
        return allRecordings;
    }

    public static RecordingListHelper getInstance() {

        // The lock is taken only while no instance exists. The second check inside it stops two
        // threads from each creating one.
        if (instance == null) {
            synchronized (RecordingListHelper.class) {
                if (instance == null)
                    instance = new RecordingListHelper();
            }
        }
        return instance;
    }

    private void notifyListeners() {
        // Looping over a copy lets a listener add or remove listeners from inside its callback
        // without disturbing this loop.
        List<AudioBaseListner> clone = new ArrayList<>();
        clone.addAll(this.listeners);

        for (AudioBaseListner listener : clone) {
            // The checks run in this order, so a listener that implements more than one interface
            // gets only the first matching callback.
            if (listener instanceof OnAudioListener) {
                ((OnAudioListener) listener).onAudioFilesReady(audioFiles);
            } else if (listener instanceof OnRecordingListener) {
                ((OnRecordingListener) listener).onRecordingsLoaded(this.callRecords, hasDeletable);
            } else if (listener instanceof OnCallAndAudioListener) {

                ((OnCallAndAudioListener) listener).onCallAndAudioLoaded(mergedRecordings());
            }

        }


        this.scanning = false;
        clone.clear();
    }

    private void loadCallRecords(Context context) {
        List<CallRecordInfo> records = new ArrayList<>();
        File[] files = AppUtils.getRecordingFiles(context);
        if (files != null && files.length != 0) {
            // The stored setting is an index into the record_delete_days array, 4 when unset. The
            // value at that index is the number of days passed to isExpired.
            int days = context.getResources().getIntArray(R.array.record_delete_days)[Prefs.getInt(context, "PREF_RECORD_DELETE", 4)];
            for (File file : files) {
                String name = file.getName();
                if (!TextUtils.isEmpty(name)) {
                    Date date = AppUtils.getDateFromFileName(name);
                    // Files whose names yield no date are left out.
                    if (date != null) {
                        CallRecordInfo callRecordInfo = new CallRecordInfo();
                        callRecordInfo.file = file;
                        callRecordInfo.date = date;
                        callRecordInfo.expired = AppUtils.isExpired(date, days);
                        if (callRecordInfo.expired) {
                            this.hasDeletable = true;
                        }
                        callRecordInfo.setItemType(0);
                        records.add(callRecordInfo);
                    }
                }
            }
            // Newest first, using compareByDateDesc.
            Collections.sort(records, (callRecordInfo1, callRecordInfo2) -> compareByDateDesc(callRecordInfo1, callRecordInfo2));
        }
        // The finished list replaces the old one in one assignment instead of being filled in
        // place.
        this.callRecords = records;
    }

    private void loadAudioFiles(Context context) {

        if (context != null) {
            // Here the existing list object is emptied and refilled, so code holding this
            // reference sees the new contents.
            this.audioFiles.clear();
            this.audioFiles.addAll(readAudioFiles(context));
        }
    }

    /** The voice recordings in the recordings folder, as list items. */
    public static List<AudioFile> readAudioFiles(Context context) {
        List<AudioFile> list = new ArrayList<>();
        File[] files = AppUtils.getAudioFiles(context);
        // A null array gives an empty list. The modified time is in milliseconds, as
        // File.lastModified returns it.
        if (files != null) {
            for (File file : files) {
                AudioFile audioFile = new AudioFile();
                audioFile.setName(file.getName());
                audioFile.setPath(file.getAbsolutePath());
                audioFile.setSize(file.length());
                audioFile.setDateModified(file.lastModified());
                list.add(audioFile);
            }
        }
        return list;
    }

    /**
     * Numbers the rows of a list about to be shown, for the row lookups that follow.
     */
    public void prepareList(List<AudioDataModel> items) {
        // Each item's position becomes its index, starting at 0.
        for (int i = 0; i < items.size(); i++) {
            items.get(i).setPosition(i);
        }
    }

    public void refresh(Context context) {
        scanRecordings(context);
    }

    public List<CallRecordInfo> getCallRecords() {
        return callRecords;
    }

    public void addListener(OnRecordingListener listener) {
        this.listeners.add(listener);
        // During a scan the listener is only registered, and notifyListeners delivers its data
        // when the scan ends.
        if (!this.scanning) {
            listener.onRecordingsLoaded(this.callRecords, hasDeletable);
        }
    }

    public void addListener(OnCallAndAudioListener baseListner) {
        this.listeners.add(baseListner);
        if (!this.scanning) {
            baseListner.onCallAndAudioLoaded(mergedRecordings());
        }
    }

    /**
     * Listeners are dropped as well, so they must register again to get later results.
     */
    public void clear() {
        this.callRecords.clear();
        this.listeners.clear();
        this.audioFiles.clear();
    }

    public void scanRecordings(Context context) {
        Log.d("RecordingListHelper", "Test scanRecordings..." + scanning);
        // A call during a running scan is ignored. That scan's results still reach every
        // registered listener.
        if (this.scanning) {
            return;
        }
        this.scanning = true;
        // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of queuing
        // behind them.
        new LoadRecordingsAsyncTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, context);
    }

    private static class LoadRecordingsAsyncTask extends AsyncTask<Context, Void, Void> {
        private final RecordingListHelper helper;

        @Override
        protected Void doInBackground(Context... contexts) {
            // Runs off the main thread, loading call records first and then voice files.
            helper.loadCallRecords(contexts[0]);
            helper.loadAudioFiles(contexts[0]);
            return null;
        }

        @Override
        protected void onPostExecute(Void param) {
            super.onPostExecute(param);
            // onPostExecute runs on the main thread, so every listener callback runs there too.
            helper.notifyListeners();
        }

        private LoadRecordingsAsyncTask(RecordingListHelper recordingListHelper) {

            this.helper = recordingListHelper;
        }
    }

    /**
     * Compares o2 with o1 to sort newest first. With o1 at 1000 ms and o2 at 2000 ms it returns 1,
     * which places o1 after o2.
     */
    private static int compareByDateDesc(CallRecordInfo o1, CallRecordInfo o2) {
        Long lA = o2.date.getTime();
        return lA.compareTo(o1.date.getTime());
    }

    public List<AudioDataModel> getAudioData() {
        return audioData;
    }

    public void setAudioData(List<AudioDataModel> audioData) {
        this.audioData = audioData;
    }

    public void removeCallRecord(CallRecordInfo callRecordInfo) {
        this.callRecords.remove(callRecordInfo);
    }

    public void removeListener(AudioBaseListner audioBaseListner) {
        this.listeners.remove(audioBaseListner);
    }


    public static class SortFileDate implements Comparator<AudioDataModel> {
        @Override
        public int compare(AudioDataModel o1, AudioDataModel o2) {
            Log.d("SortFileDate", "Test compare.." + (o1 instanceof AudioFile));
            // Items of neither type keep time 0 and sort after dated ones. Example: an AudioFile
            // modified at 5000 ms against a CallRecordInfo dated 3000 ms returns -1, so the audio
            // file comes first.
            long m1 = 0, m2 = 0;
            if (o1 instanceof AudioFile) {
                m1 = ((AudioFile) o1).getDateModified();
            } else if (o1 instanceof CallRecordInfo) {
                m1 = ((CallRecordInfo) o1).date.getTime();
            }

            if (o2 instanceof AudioFile) {
                m2 = ((AudioFile) o2).getDateModified();
            } else if (o2 instanceof CallRecordInfo) {
                m2 = ((CallRecordInfo) o2).date.getTime();
            }

            if (m1 < m2) {
                return 1;
            }
            if (m1 == m2) {
                return 0;
            }
            return -1;
        }


    }
}
