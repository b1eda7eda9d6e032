/*
 * Reads raw 16-bit samples from a file on a background thread and feeds them, up to 1000 at a
 * time, to an Encoder. Progress, done and error callbacks are posted through a Handler created in
 * the constructor, so the constructor must run on a thread with a Looper, and the callbacks run on
 * that thread. start2 must be called before getProgress, because getProgress locks on the thread
 * object that start2 creates. processedSamples is updated under that same lock so getProgress
 * reads a consistent count. The encoder and the sample reader are closed in a finally block
 * however the loop ends.
 */
package com.app.dashboardnew.encoders;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.app.dashboardnew.Utils.RawSamples;

import java.io.File;

public class FileEncoder {
    public static final String TAG = "FileEncoder";

    Context context;
    File file;
    Encoder encoder;
    long processedSamples;
    long totalSamples;
    Thread thread;
    Handler handler;
    Throwable error;

    public FileEncoder(Context context, File file, Encoder encoder) {
        this.context = context;
        this.file = file;
        this.encoder = encoder;
        this.handler = new Handler();
    }

    public int getProgress() {
        synchronized (thread) {
            if (totalSamples == 0)
                return 0;
            // The count is multiplied before dividing so integer precision is kept, and the long
            // arithmetic cannot overflow for large files; e.g. 2500 of 10000 samples gives
            // 2500*100/10000 = 25.
            int i = (int) (processedSamples * 100 / totalSamples); // for ui
            return i;
        }
    }
    public void start2(final Runnable progress, final Runnable done, final Runnable error) {
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                processedSamples = 0;
                RawSamples rs = new RawSamples(file);
                totalSamples = rs.sampleCount();
                int len = 1000;
                short[] buf = new short[len];
                rs.openForRead(len);
                boolean finished = false;
                try {
                    while (!Thread.currentThread().isInterrupted()) {
                        long l = rs.readSamples(buf);
                        // A read of zero or fewer samples means end of input; the return still
                        // runs the finally block, which posts done only because finished was set
                        // here.
                        if (l <= 0) {
                            finished = true;
                            return;
                        }
                        // A short final read is trimmed so the encoder never gets stale samples;
                        // e.g. a read of 300 would otherwise leave 700 values from the previous
                        // chunk in buf.
                        encoder.writeSamples(l == buf.length ? buf : java.util.Arrays.copyOf(buf, (int) l));
                        // The progress runnable is posted before the count is increased and runs
                        // later on the Handler's thread, so it may see either the old or the new
                        // value.
                        handler.post(progress);
                        synchronized (thread) {
                            processedSamples += l; // for ui
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Exception", e);
                    FileEncoder.this.error = e;
                    // Only the error runnable is posted on failure, because finished stays false;
                    // an interrupt ends the loop without posting either done or error.
                    handler.post(error);
                } finally {
                    encoder.close();
                    rs.close();
                    if (finished)
                        handler.post(done);
                }
            }
        });
        thread.start();
    }
    public Throwable getError() {
        return error;
    }
}
