/*
 * Captures microphone audio on a thread at urgent-audio priority and appends the samples to the
 * recording file through RawSamples. run opens the file at the given sample position and builds an
 * AudioRecord sized from the sample rate and the platform minimum. It then reads short buffers
 * until the thread is interrupted or a read returns nothing, taking bufferSize under lock on each
 * pass. On normal exit or a thrown error it closes the file, releases the recorder and calls
 * RecordingService.onRecordingFinished.
 */
package com.app.dashboardnew.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.preference.PreferenceManager;
import android.util.Log;

import com.app.dashboardnew.Utils.RawSamples;
import com.app.dashboardnew.Utils.Storage;

public class RecordingThread extends Thread {

    public static final String logTag = RecordingThread.class.getSimpleName();

    private Storage storage;
    private int bitRate;
    /**
     * Offset, in per-channel samples, where appending starts; it grows by each written buffer.
     */
    private long samplePosition;
    /**
     * Guards reads of bufferSize from the capture loop.
     */
    final Object lock = new Object();
    private int sampleRate;
    private int initialBufferSize;
    private int bufferSize;
    private Context context;

    RecordingThread(Context context, int bitRate, int sampleRate, long samples, int bufferSize, int ringBufferSize) {
        this.storage = new Storage(context);
        this.context = context;
        this.bitRate = bitRate;
        this.samplePosition = samples;
        this.sampleRate = sampleRate;
        this.initialBufferSize = bufferSize;
        this.bufferSize = bufferSize;
    }

    @Override
    public void run() {
        // Raised before the recorder exists; the check below only logs a failure, and recording
        // continues anyway.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);

        int tid = android.os.Process.myTid();
        int pri = android.os.Process.getThreadPriority(tid);
        if (pri != android.os.Process.THREAD_PRIORITY_URGENT_AUDIO) {
            Log.e(logTag, "Unable to set Thread Priority " + android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
        }

        RawSamples rawSamples = null;
        AudioRecord audioRecord = null;
        try {
            rawSamples = new RawSamples(storage.getRecordingFile());
            // Appends after samplePosition samples instead of overwriting the file.
            rawSamples.openForAppend(samplePosition);

            int minBufferSize = AudioRecord.getMinBufferSize(sampleRate, RawSamples.channelConfig, RawSamples.audioEncoding);
            int readBufferSize;
            // Zero and negative error codes from getMinBufferSize both end the thread before any
            // recorder is made.
            if (minBufferSize <= 0)
                throw new RuntimeException("Unable to initialize AudioRecord: Bad audio values");

            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            String encoding = RecordingService.audioFormat(context);
            // sampleRate times the channel count, but at least the platform minimum; for example,
            // 11025 Hz mono with a smaller minimum gives 11025, which lies in the wav band below
            // and becomes 16000.
            int bufferSizeInBytes = Math.max(sampleRate * (RawSamples.channelConfig == AudioFormat.CHANNEL_IN_MONO ? 1 : 2), minBufferSize);
            // wav recording uses a 16000 byte buffer when the computed size falls between 11000 and 12000
            if (encoding.equals("wav") && bufferSizeInBytes >= 11000 && bufferSizeInBytes < 12000) {
                readBufferSize = 16000;
            } else {
                readBufferSize = bufferSizeInBytes;
            }
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate,
                    RawSamples.channelConfig, RawSamples.audioEncoding, readBufferSize);
            if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED)
                throw new RuntimeException("Unable to initialize AudioRecord");

            long start = System.currentTimeMillis();
            short[] buffer = null;
            int samplesSkip = 0;
            audioRecord.startRecording();
            // One second of samples across all channels, used as the wrap limit for samplesSkip.
            int maxSize = (int) (1 * sampleRate * (RawSamples.channelConfig == AudioFormat.CHANNEL_IN_MONO ? 1 : 2));

            while (!Thread.currentThread().isInterrupted()) {
                int readSize = 0;
                synchronized (lock) {
                    if (buffer == null || buffer.length != bufferSize) {
                        buffer = new short[bufferSize];
                    }
                    readSize = buffer.length;
                }
                // Blocks until audio arrives; len counts shorts, and zero or a negative error code
                // ends the loop.
                int len = audioRecord.read(buffer, 0, readSize);
                if (len <= 0)
                    break;
                long cur = System.currentTimeMillis();
                // Samples that elapsed since the previous read; for example, 44100 Hz over 100 ms
                // gives 4410.
                long curSample = sampleRate * (cur - start) / 1000;
                // Per-channel count: a stereo read of 8820 shorts is 4410.
                int curBuffer = RawSamples.channelConfig == AudioFormat.CHANNEL_IN_MONO ? len : len / 2;
                // writing starts once enough time has passed for the first buffer, then continues
                if (samplesSkip > 0 || curSample >= curBuffer) {
                    // A partial read is copied so only the filled part is written.
                    rawSamples.writeSamples(len == buffer.length ? buffer : java.util.Arrays.copyOf(buffer, len));
                    samplePosition += curBuffer;
                    samplesSkip += curBuffer;
                    // Wrapping keeps samplesSkip positive, so once writing starts the gate above
                    // stays open.
                    if (samplesSkip > maxSize)
                        samplesSkip -= maxSize;
                }
                // The next interval is timed from this read.
                start = cur;
            }
            rawSamples.close();
            audioRecord.release();
            RecordingService.onRecordingFinished(context);
        } catch (RuntimeException e) {
            e.printStackTrace();
            if (rawSamples != null) {
                rawSamples.close();
            }
            if (audioRecord != null) {
                audioRecord.release();
                RecordingService.onRecordingFinished(context);
            } else {
                RecordingService.onRecordingFinished(context);
            }
        } catch (Throwable e) {
            if (rawSamples != null) {
                rawSamples.close();
            }
            if (audioRecord != null) {
                audioRecord.release();
            }
            RecordingService.onRecordingFinished(context);
            throw e;
        }
    }
}
