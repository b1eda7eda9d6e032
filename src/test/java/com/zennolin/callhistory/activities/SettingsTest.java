/*
 * Checks two things on the settings screen. First, choices made on one instance are read back by a
 * freshly built one. Second, choosing a new folder while recordings are shown as sound files moves
 * an existing recording into that folder's .Recordings subfolder. The first test flips toggles,
 * picks a radio button, makes a menu choice and sets the duration bar, finishes the screen, and
 * compares a second instance. The second test sends the folder choice as a local broadcast and
 * waits with Background.waitUntil until the moved file appears.
 */
package com.zennolin.callhistory.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.app.autocallrecorder.R;
import com.app.autocallrecorder.utils.AppUtils;
import com.app.autocallrecorder.utils.Prefs;
import com.zennolin.callhistory.repository.Background;

import java.io.File;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void theChoicesSurviveARestartOfTheScreen() {
        // the folder a first recording goes to is the one the settings page shows
        File folder = AppUtils.getRecordingDir(RuntimeEnvironment.getApplication()).getParentFile();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The text in f5 must equal the parent of getRecordingDir, not the recording folder
        // itself.
        assertEquals(folder.getPath(), ((TextView) settings.findViewById(R.id.f5)).getText().toString());
        ((ToggleButton) settings.findViewById(R.id.p4)).performClick();
        ((ToggleButton) settings.findViewById(R.id.j4)).performClick();
        ((ToggleButton) settings.findViewById(R.id.m4)).performClick();
        ((RadioButton) settings.findViewById(R.id.Y2)).performClick();
        settings.findViewById(R.id.f4).performClick();
        // Clicking f4 and then G4 is expected to leave f4 labelled with the one-week delete option
        // after a restart.
        settings.findViewById(R.id.G4).performClick();
        SeekBar duration = settings.findViewById(R.id.T3);
        duration.setProgress(12);
        // setProgress alone does not act like a finished drag. The test therefore calls
        // onStopTrackingTouch itself on each fragment that listens to seek bars, as the end of a
        // drag would.
        settings.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof SeekBar.OnSeekBarChangeListener)
                .forEach(f -> ((SeekBar.OnSeekBarChangeListener) f).onStopTrackingTouch(duration));
        // The first screen is finished before the second is built, so the second can only know the
        // choices from stored settings.
        settings.finish();

        SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertFalse(((ToggleButton) again.findViewById(R.id.p4)).isChecked());
        assertFalse(((ToggleButton) again.findViewById(R.id.j4)).isChecked());
        assertTrue(((ToggleButton) again.findViewById(R.id.m4)).isChecked());
        assertTrue(((RadioButton) again.findViewById(R.id.Y2)).isChecked());
        // X2 must come back unchecked while Y2 is checked.
        assertFalse(((RadioButton) again.findViewById(R.id.X2)).isChecked());
        assertEquals(again.getString(R.string.delete_after_week),
                ((Button) again.findViewById(R.id.f4)).getText().toString());
        assertEquals(12, ((SeekBar) again.findViewById(R.id.T3)).getProgress());
        // The label is expected to start with the stored value 12 followed by a space.
        assertTrue(((TextView) again.findViewById(R.id.c5)).getText().toString().startsWith("12 "));
    }

    @Test
    public void recordingsShownAsSoundFilesMoveIntoANewHiddenFolder() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The preference is set before getRecordingDir is called, so the recording is created in
        // the folder that matches that setting.
        Prefs.putBoolean(app, "PREF_SHOW_SOUND_FILE", true);
        File recording = new File(AppUtils.getRecordingDir(app), "CallRecord_20260101-100000_in_5550001.wav");
        assertTrue(recording.createNewFile());
        // The target is a folder whose name starts with a dot, inside app storage.
        File hidden = new File(app.getFilesDir(), ".calls");
        assertTrue(hidden.mkdirs());

        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The new path is delivered as the local broadcast the screen listens for, not through a
        // picker.
        LocalBroadcastManager.getInstance(settings)
                .sendBroadcast(new Intent("ACTION_SELECT_PATH").putExtra("path", hidden.getPath()));
        Background.waitUntil(() -> new File(hidden, ".Recordings/" + recording.getName()).exists());
        // The old file must be gone, so the recording was moved rather than copied.
        assertFalse(recording.exists());
    }
}
