/*
 * Records from a fake microphone through the VoiceRecording fragment and checks the saved file.
 * ShadowAudioRecord is fed a source that returns a repeating ramp at real-time pace. The test
 * clicks o3, sleeps, clicks k3, and drains the main looper until the save toast appears. The saved
 * file is located through the last_recording default preference, inside the configured recording
 * directory.
 */
package com.app.dashboardnew.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import com.app.autocallrecorder.R;
import com.app.autocallrecorder.utils.AppUtils;
import com.app.autocallrecorder.utils.Prefs;
import com.app.dashboardnew.activity.PlayerActivity;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VoiceRecordingTest {
    @After
    public void tearDown() {
        // The source is static in ShadowAudioRecord, so clearing it keeps later tests from reading
        // this fake microphone.
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void recordsTheMicrophoneIntoTheChosenFormat() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Prefs.putString(app, "PREF_RECORDING_PATH", new File(app.getFilesDir(), "rec").getPath());
        Prefs.putInt(app, "PREF_AUDIO_FORMAT", 2); // WAV
        // The source is set before the fragment starts, so every read the recorder makes comes
        // from it.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] buf, int offset, int size, boolean blocking) {
                try {
                    // Each read sleeps as if 8000 samples arrive per second; for example, a
                    // 960-sample read takes 120 ms. Without this, reads would return instantly and
                    // the sleep below would not bound the amount recorded.
                    Thread.sleep(size * 1000L / 8000);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                for (int i = 0; i < size; i++) {
                    // The values form a sawtooth from 0 to 19500 in steps of 500, repeating every
                    // 40 samples, which stays within the short range.
                    buf[offset + i] = (short) (i % 40 * 500);
                }
                return size;
            }
        });

        PlayerActivity host = Robolectric.buildActivity(PlayerActivity.class).setup().get();
        VoiceRecording fragment = new VoiceRecording();
        // commitNow creates the view synchronously, so requireView and the clicks work straight
        // away.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        View root = fragment.requireView();
        root.findViewById(R.id.o3).performClick();
        // About 600 ms at that pace is several reads, well above the single read the final size
        // check needs.
        Thread.sleep(600);
        root.findViewById(R.id.k3).performClick();
        // This polls up to 500 times with 20 ms sleeps while the save finishes and posts its
        // toast.
        for (int i = 0; i < 500 && !"Successfully Saved".equals(ShadowToast.getTextOfLatestToast()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        assertEquals("Successfully Saved", ShadowToast.getTextOfLatestToast());
        // A missing preference gives null, and new File then throws a NullPointerException before
        // the assertion.
        String name = PreferenceManager.getDefaultSharedPreferences(app).getString("last_recording", null);
        File saved = new File(AppUtils.getRecordingDir(app), name);
        // The name is the failure message, so a wrong extension shows which file was saved.
        assertTrue(name, name.endsWith(".wav") && saved.isFile());
        // a WAV header and at least the 120 ms frames read before the stop
        assertTrue(saved.length() > 44 + 2 * 960);
    }
}
