/*
 * Records from the microphone into a raw sample file and, on stop, encodes it into a timestamped
 * voice recording in the chosen format. init must run first: it sets the context, the storage for
 * the raw file, the next output file, and the frame and buffer sizes. startRecording runs a
 * capture thread that appends samples to the raw file until interrupted. stopRecording interrupts
 * that thread and waits for it, then encodes. When encoding succeeds it deletes the raw file,
 * stores the output name, shows a prompt and picks the next output name. All of this state lives
 * in one lazily created instance.
 */
package com.app.dashboardnew.Utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Process;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.app.autocallrecorder.R;
import com.app.autocallrecorder.utils.AppUtils;
import com.app.dashboardnew.custom_prompt.CustomPromptUtil;
import com.app.dashboardnew.encoders.Encoder;
import com.app.dashboardnew.encoders.EncoderInfo;
import com.app.dashboardnew.encoders.FileEncoder;
import com.app.dashboardnew.encoders.Format3GP;
import com.app.dashboardnew.encoders.FormatM4A;
import com.app.dashboardnew.encoders.FormatWAV;
import com.app.dashboardnew.service.RecordingService;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

public class RecordingVoiceHelper {
    File outputFile;
    Thread recordThread;
    FileEncoder fileEncoder;
    /**
     * Bound to the looper of the thread that first calls getInstance. It carries capture errors
     * back from the capture thread.
     */
    Handler handler = new Handler();
    private Context context;
    int sampleRate = 8000; // 8 kHz
    int bufferSize;
    int frameSize;
    Storage storage;
    /**
     * The number of samples already in the raw file when init ran. Capture appends after them.
     */
    long existingLength;
    final Object lock = new Object();
    private static RecordingVoiceHelper instance;
    long pendingOffset = -1;

    public static RecordingVoiceHelper getInstance() {

        if (instance == null) {
            synchronized (RecordingVoiceHelper.class) {
                if (instance == null)
                    instance = new RecordingVoiceHelper();
            }
        }
        return instance;
    }

    /**
     * Picks the name for the next recording, then cuts the raw file down. If building the name
     * fails, a toast is shown and the cut is skipped.
     */
    private void trimRecording() {

        try {
            outputFile = newOutputFile();
        } catch (RuntimeException e) {
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
            return;
        }

        RawSamples rs = new RawSamples(storage.getRecordingFile());
        // With pendingOffset at -1 and frameSize at 960, the limit is 959 samples (1918 bytes).
        // Opening in append mode recreates the file as empty if encoding already deleted it.
        rs.truncate(pendingOffset + frameSize);
        rs.close();
    }

    void encodeRecording(Runnable done) {
        File tempInput = storage.getRecordingFile();

        // Captured here so the success step stores this recording's name, even though
        // trimRecording later replaces outputFile.
        final File targetFile = outputFile;
        EncoderInfo info = createEncoderInfo();
        final SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(context);
        String encoding = RecordingService.audioFormat(context);
        Encoder encoder = null;
        // The format string picks one of three encoders, all writing to targetFile with the same
        // sample layout.
        if (encoding.equals("wav"))
            encoder = new FormatWAV(info, targetFile);
        if (encoding.equals("m4a"))
            encoder = new FormatM4A(info, targetFile);
        if (encoding.equals("3gp"))
            encoder = new Format3GP(info, targetFile);

        fileEncoder = new FileEncoder(context, tempInput, encoder);

        // Of the three callbacks, the first does nothing. The second deletes the raw file, stores
        // the file name and runs done. The third shows the encoder's error.
        fileEncoder.start2(new Runnable() {
            @Override
            public void run() {

            }
        }, new Runnable() {
            @Override
            public void run() {
                storage.deleteFile(tempInput);

                SharedPreferences.Editor edit = shared.edit();
                edit.putString("last_recording", targetFile.getName());
                edit.apply();
                done.run();
            }
        }, new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, fileEncoder.getError().getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * A new voice recording in the recordings folder, named for now, in the chosen format.
     */
    private File newOutputFile() {
        return new File(AppUtils.getRecordingDir(context), AppUtils.AUDIO_FILE_TAG
                + new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(new Date()) + "." + RecordingService.audioFormat(context));
    }

    EncoderInfo createEncoderInfo() {
        // Maps the shared raw format onto the encoder settings. The defaults, mono and 16-bit,
        // give 1 channel at 8000 Hz and 16 bits.
        int channels = RawSamples.channelConfig == AudioFormat.CHANNEL_IN_STEREO ? 2 : 1;
        int bps = RawSamples.audioEncoding == AudioFormat.ENCODING_PCM_16BIT ? 16 : 8;
        return new EncoderInfo(channels, sampleRate, bps);
    }

    public void init(Context context) {
        this.context = context;
        storage = new Storage(context);

        try {
            outputFile = newOutputFile();
        } catch (RuntimeException e) {
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
        RawSamples rs = new RawSamples(storage.getRecordingFile());
        existingLength = rs.sampleCount();

        // 120 ms at 8000 Hz is 960 samples.
        frameSize = (int) (sampleRate * 120 / 1000.0);

        bufferSize = frameSize;
        // Non-mono capture interleaves two channels, so the buffer doubles to 1920 shorts.
        if (RawSamples.channelConfig != AudioFormat.CHANNEL_IN_MONO) {
            bufferSize *= 2;
        }
    }

    public void startRecording() {

        // An earlier thread is interrupted but not waited for.
        if (recordThread != null) {
            recordThread.interrupt();
        }
        recordThread = new Thread(new Runnable() {
            public void run() {
                // Urgent audio priority makes missed reads less likely. If the request fails it is
                // only logged, and capture continues.
                Process
                        .setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);

                if (Process
                        .getThreadPriority(Process.myTid()) != Process.THREAD_PRIORITY_URGENT_AUDIO) {
                    Log.e("RecordingFile",
                            "Unable to set Thread Priority "
                                    + Process.THREAD_PRIORITY_URGENT_AUDIO);
                }

                RawSamples rs = null;
                try {
                    rs = new RawSamples(storage.getRecordingFile());
                    // Any tail past existingLength is cut before appending.
                    rs.openForAppend(existingLength);
                    int min = AudioRecord.getMinBufferSize(sampleRate,
                            RawSamples.channelConfig,
                            RawSamples.audioEncoding);
                    // A result of 0 or below is an error code for an unsupported rate, channel and
                    // encoding combination.
                    if (min <= 0)
                        throw new RuntimeException(
                                "Unable to initialize AudioRecord: Bad audio values");

                    SharedPreferences shared = PreferenceManager
                            .getDefaultSharedPreferences(context);
                    String encoding = RecordingService.audioFormat(context);

                    // s is sampleRate times channels. The AudioRecord buffer size in bytes is the
                    // larger of s and the minimum, so it is 8000 for mono unless the device
                    // minimum is larger.
                    int s = sampleRate
                            * (RawSamples.channelConfig == AudioFormat.CHANNEL_IN_MONO ? 1
                            : 2);

                    int bs = Math.max(s, min);

                    System.out.println("RecordingFragment.run1 " + bs);

                    // For wav output, a buffer of 11000 to 11999 bytes is raised to 16000.
                    if (encoding.equals("wav")) {
                        if (bs >= 11000 && bs < 12000) {
                            bs = 16000;
                        }
                    }
                    System.out.println("RecordingFragment.run2 " + bs);

                    AudioRecord recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate,
                            RawSamples.channelConfig, RawSamples.audioEncoding, bs);
                    if (recorder.getState() != AudioRecord.STATE_INITIALIZED)
                        throw new RuntimeException("Unable to initialize AudioRecord");
                    recorder.startRecording();
                    short[] buffer = new short[bufferSize];
                    try {
                        while (!Thread.currentThread().isInterrupted()) {
                            // read blocks until samples arrive. A result of 0 or a negative error
                            // code ends the loop.
                            int len = recorder.read(buffer, 0, buffer.length);
                            if (len <= 0)
                                break;
                            // A short read is copied to its exact length so only captured samples
                            // reach the file.
                            rs.writeSamples(len == buffer.length ? buffer : Arrays.copyOf(buffer, len));
                        }
                    } finally {
                        // Releasing in finally frees the microphone even when writing throws.
                        recorder.release();
                    }

                } catch (RuntimeException e) {
                    final RuntimeException error = e;
                    // The toast is posted through the handler so it is not shown from the capture
                    // thread.
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            Toast.makeText(context,
                                    "AudioRecord error: " + error.getMessage(),
                                    Toast.LENGTH_SHORT).show();
                        }
                    });
                } finally {
                    // close flushes the buffered stream, so every written sample reaches the file
                    // before encoding.
                    if (rs != null)
                        rs.close();
                }
            }
        }, "RecordingThread");
        recordThread.setName(outputFile.getName());
        recordThread.start();
    }

    public void stopRecording() {

        if (recordThread != null) {
            recordThread.interrupt();
            try {
                // Waiting makes sure the raw file is closed and complete before encoding reads it.
                // If this thread is interrupted while waiting, its interrupt flag is set again.
                recordThread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            recordThread = null;
        }

        encodeRecording(new Runnable() {
            @Override
            public void run() {


                Toast.makeText(context, "Successfully Saved", Toast.LENGTH_SHORT).show();
                trimRecording();
                CustomPromptUtil.showPrompt(context,
                        "Audio Successfully Saved",
                        "Click on play now to listen recording",
                        context.getResources().getString(R.string.play_now),
                        "page_recording_save");

            }
        });

    }
}
