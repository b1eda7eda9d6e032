package com.app.dashboardnew.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.app.autocallrecorder.utils.AppUtils;
import com.app.autocallrecorder.utils.Prefs;
import com.app.dashboardnew.Utils.RecordingListHelper;
import com.app.dashboardnew.Utils.Storage;
import com.app.dashboardnew.encoders.Encoder;
import com.app.dashboardnew.encoders.EncoderInfo;
import com.app.dashboardnew.encoders.FileEncoder;
import com.app.dashboardnew.encoders.Format3GP;
import com.app.dashboardnew.encoders.FormatM4A;
import com.app.dashboardnew.encoders.FormatWAV;

import java.io.File;

/**
 * Records one call: a start intent (number, incoming) runs a RecordingThread into the raw sample
 * file, ACTION_STOP ends it, and onRecordingFinished encodes the samples into the chosen format
 * in the recordings folder and rescans the list.
 */
public class RecordingService extends Service {
    public static final String ACTION_STOP = "com.app.dashboardnew.service.STOP_RECORDING";
    public static final String EXTRA_NUMBER = "number";
    public static final String EXTRA_INCOMING = "incoming";
    static final int SAMPLE_RATE = 8000;

    private static RecordingThread thread;
    private static File targetFile;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            return START_NOT_STICKY;
        }
        if (ACTION_STOP.equals(intent.getAction())) {
            if (thread != null) {
                thread.interrupt();
                // Waits until the thread has handed this recording to onRecordingFinished, so a
                // call that starts next gets a target and a raw file of its own.
                try {
                    thread.join();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                thread = null;
            }
            stopSelf();
        } else if (thread == null) {
            Context context = getApplicationContext();
            String format = audioFormat(context);
            targetFile = new File(AppUtils.getRecordingDir(context), AppUtils.recordingFileName(
                    intent.getStringExtra(EXTRA_NUMBER), intent.getBooleanExtra(EXTRA_INCOMING, false), format));
            new Storage(context).deleteFile(new Storage(context).getRecordingFile());
            // 120 ms of samples a read, as the voice recorder uses.
            thread = new RecordingThread(context, 0, SAMPLE_RATE, 0, SAMPLE_RATE * 120 / 1000, 0);
            thread.start();
        }
        return START_NOT_STICKY;
    }

    /**
     * "wav", "3gp" or "m4a", after the entry of R.array.audio_formats that PREF_AUDIO_FORMAT picks.
     */
    public static String audioFormat(Context context) {
        String[] formats = context.getResources().getStringArray(com.app.autocallrecorder.R.array.audio_formats);
        int index = Prefs.getInt(context, "PREF_AUDIO_FORMAT", 0);
        String name = index >= 0 && index < formats.length ? formats[index].toLowerCase() : "";
        if (name.contains("wav")) {
            return "wav";
        }
        if (name.contains("3gp") || name.contains("amr")) {
            return "3gp";
        }
        return "m4a";
    }

    /**
     * Called by RecordingThread when it ends. Encoding starts on the main thread, since FileEncoder
     * posts its callbacks to the thread that builds it.
     */
    public static void onRecordingFinished(Context context) {
        final File out = targetFile;
        targetFile = null;
        if (out == null) {
            return;
        }
        final Context app = context.getApplicationContext();
        final Storage storage = new Storage(app);
        // The samples move to a file named for their target, so the next recording's raw file
        // can't replace them before they are encoded.
        final File recorded = storage.getRecordingFile();
        final File raw = new File(recorded.getPath() + "." + out.getName());
        recorded.renameTo(raw);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!raw.exists() || raw.length() == 0) {
                storage.deleteFile(raw);
                return;
            }
            out.getParentFile().mkdirs();
            EncoderInfo info = new EncoderInfo(1, SAMPLE_RATE, 16);
            String name = out.getName();
            Encoder encoder = name.endsWith(".wav") ? new FormatWAV(info, out)
                    : name.endsWith(".3gp") ? new Format3GP(info, out) : new FormatM4A(info, out);
            final FileEncoder fileEncoder = new FileEncoder(app, raw, encoder);
            fileEncoder.start2(() -> {
            }, () -> {
                storage.deleteFile(raw);
                AppUtils.scanFiles(app, new String[]{out.getAbsolutePath()});
                RecordingListHelper.getInstance().scanRecordings(app);
            }, () -> {
                Log.e("RecordingService", "encoding failed", fileEncoder.getError());
                storage.deleteFile(raw);
            });
        });
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
