/*
 * Tests the player screen CallPlayerActivityNew and AddNoteActivity on a real WAV file. setUp
 * writes 800 zero samples as a WAV named like a recording in the recording folder, registers its
 * path with ShadowMediaPlayer and resets the list singleton. scan starts the helper's scan and
 * polls until records appear. One test deletes from the player and checks the file, the list and
 * the result intent; the other saves a note, reads it back through loadCallDetails, then renames
 * the recording from the player's edit dialog and checks that the note follows it.
 */
package com.app.dashboardnew.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.app.autocallrecorder.activities.AddNoteActivity;
import com.app.autocallrecorder.models.CallRecordInfo;
import com.app.autocallrecorder.utils.AppUtils;
import com.app.autocallrecorder.utils.Prefs;
import com.app.dashboardnew.Utils.RecordingListHelper;
import com.app.dashboardnew.Utils.RecordingListHelperReset;
import com.app.dashboardnew.encoders.EncoderInfo;
import com.app.dashboardnew.encoders.FormatWAV;

import java.io.File;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class CallPlayerTest {
    private Application app;
    private File file;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Set before the recording folder is looked up on the next line.
        Prefs.putString(app, "PREF_RECORDING_PATH", new File(app.getFilesDir(), "rec").getPath());
        file = new File(AppUtils.getRecordingDir(app), "CallRecord_20240102-030405_out_5550001.wav");
        FormatWAV wav = new FormatWAV(new EncoderInfo(1, 8000, 16), file);
        // new short[800] is all zeros, so the file holds 800 silent samples.
        wav.writeSamples(new short[800]);
        wav.close();
        // MediaInfo(100, 0) gives the shadow player a 100 ms duration and no preparation delay for
        // this exact path, so the player can prepare the file.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(100, 0));
        RecordingListHelperReset.reset();
    }

    private List<CallRecordInfo> scan() throws InterruptedException {
        RecordingListHelper.getInstance().scanRecordings(app);
        // Up to 500 polls 20 ms apart (about 10 s), idling the main looper so results posted from
        // the scan land; it stops as soon as a record appears.
        for (int i = 0; i < 500 && RecordingListHelper.getInstance().getCallRecords().isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return RecordingListHelper.getInstance().getCallRecords();
    }

    @Test
    public void deletingFromThePlayerRemovesTheFileAndTheRow() throws Exception {
        List<CallRecordInfo> list = scan();
        assertEquals(1, list.size());
        Intent intent = new Intent(app, CallPlayerActivityNew.class)
                .putExtra("call_data", list.get(0)).putExtra("pos", 0);
        ActivityController<CallPlayerActivityNew> controller =
                Robolectric.buildActivity(CallPlayerActivityNew.class, intent).setup();
        CallPlayerActivityNew activity = controller.get();

        activity.findViewById(com.app.autocallrecorder.R.id.player_delete).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the posted delete work, the list update and finish run before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(file.exists());
        assertTrue(RecordingListHelper.getInstance().getCallRecords().isEmpty());
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("delete", shadowOf(activity).getResultIntent().getStringExtra("type"));
        // The result echoes the position it was given, so the caller can remove that row.
        assertEquals(0, shadowOf(activity).getResultIntent().getIntExtra("pos", -1));
    }

    @Test
    public void aNoteIsSavedForTheRecording() throws Exception {
        Intent intent = new Intent(app, AddNoteActivity.class).putExtra("PARAM_FILE_PATH", file.getAbsolutePath());
        AddNoteActivity activity = Robolectric.buildActivity(AddNoteActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(com.app.autocallrecorder.R.id.note_input)).setText(" call the bank ");
        activity.findViewById(com.app.autocallrecorder.R.id.note_save).performClick();

        assertTrue(activity.isFinishing());
        CallRecordInfo info = scan().get(0);
        // The scan alone does not read the note; loadCallDetails fills info.note from the saved
        // data.
        AppUtils.loadCallDetails(app, info);
        assertEquals("call the bank", info.note);

        // the note stays with the recording when the player's number edit renames it
        CallPlayerActivityNew player = Robolectric.buildActivity(CallPlayerActivityNew.class,
                new Intent(app, CallPlayerActivityNew.class).putExtra("PARAM_FILE_PATH", file.getAbsolutePath())).setup().get();
        player.findViewById(com.app.autocallrecorder.R.id.player_edit).performClick();
        // The edit dialog is an androidx AlertDialog, unlike the framework one that delete shows,
        // hence the different cast.
        androidx.appcompat.app.AlertDialog edit = (androidx.appcompat.app.AlertDialog) ShadowAlertDialog.getLatestDialog();
        // picking a contact keeps the dialog open, so the picked number lands in a field that is saved
        edit.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        assertTrue(edit.isShowing());
        // The neutral button started a contact pick for a result; that result is never delivered,
        // so the number is typed below.
        assertEquals(Intent.ACTION_PICK, shadowOf(player).getNextStartedActivityForResult().intent.getAction());
        ((EditText) ((android.view.ViewGroup) edit.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0)).setText("5550009");
        edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Renaming moves the recording, so nothing is left at the old path.
        assertFalse(file.exists());
        assertEquals("call the bank",
                ((android.widget.TextView) player.findViewById(com.app.autocallrecorder.R.id.player_note_text)).getText().toString());
    }
}
