/*
 * Takes the record from the intent and, if it is not yet loaded, fills in its details through
 * AppUtils.loadCallDetails before showing them. It then wires the action buttons and builds the
 * player, with this activity as its media listener. Prepared playback starts at once with the
 * controller shown. On completion, the caller and date labels are saved to Prefrences under "KEY"
 * and the completion screen opens; an OK result from that screen replays from the start. Deleting
 * releases the player before the file goes, and onDestroy releases it too.
 */
package com.app.dashboardnew.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.MediaController;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.app.autocallrecorder.R;
import com.app.autocallrecorder.activities.AddNoteActivity;
import com.app.autocallrecorder.activities.BaseActivity;
import com.app.autocallrecorder.interfaces.OnUpdateNumberListener;
import com.app.autocallrecorder.models.CallRecordInfo;
import com.app.autocallrecorder.utils.AppUtils;
import com.app.dashboardnew.Utils.AudioPlayerControlNew;
import com.app.dashboardnew.Utils.Prefrences;
import com.app.dashboardnew.Utils.RecordingListHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Plays one call recording (call_data and pos from a list, or PARAM_FILE_PATH) with a
 * MediaController, and offers delete, note, share and number edit. A delete returns RESULT_OK with
 * type "delete" and pos; the end of playback opens CallPlayerCompleteNew.
 */
public class CallPlayerActivityNew extends BaseActivity implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnInfoListener, MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener,
        OnUpdateNumberListener {

    private CallRecordInfo record;
    private int pos;
    private AudioPlayerControlNew player;
    private MediaController controller;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_player);
        record = (CallRecordInfo) getIntent().getSerializableExtra("call_data");
        // pos stays -1 when the caller sent none, and it is echoed back unchanged in the delete
        // result.
        pos = getIntent().getIntExtra("pos", -1);
        // With no serialized record, a bare one is built from the file path, with its date taken
        // from the file name; with neither extra the screen closes.
        if (record == null) {
            String path = getIntent().getStringExtra("PARAM_FILE_PATH");
            if (path == null) {
                finish();
                return;
            }
            record = new CallRecordInfo();
            record.file = new File(path);
            record.date = AppUtils.getDateFromFileName(record.file.getName());
        }
        if (!record.isLoaded) {
            AppUtils.loadCallDetails(this, record);
        }
        showDetails();
        findViewById(R.id.player_delete).setOnClickListener(v -> confirmDelete());
        findViewById(R.id.player_note).setOnClickListener(v -> startActivity(new Intent(this, AddNoteActivity.class)
                .putExtra("PARAM_FILE_PATH", record.file.getAbsolutePath())
                .putExtra("PARAM_FROM_NOTI", false)));
        findViewById(R.id.player_edit).setOnClickListener(v -> showEditNumberDialog(record, this));
        findViewById(R.id.player_share).setOnClickListener(v -> share());

        controller = new MediaController(this);
        controller.setAnchorView(findViewById(R.id.player_controls));
        try {
            // If the file cannot be opened, player stays null; the details and action buttons
            // still work, but nothing plays.
            player = new AudioPlayerControlNew(this, record.file.getAbsolutePath(), this);
            controller.setMediaPlayer(player);
        } catch (IOException e) {
            showToast(getString(R.string.player_error));
        }
    }

    private void showDetails() {
        ((TextView) findViewById(R.id.player_name)).setText(
                TextUtils.isEmpty(record.contactName) ? record.phoneNumber : record.contactName);
        ((TextView) findViewById(R.id.player_number)).setText(record.phoneNumber);
        ((TextView) findViewById(R.id.player_date)).setText(record.dateTime);
        ((TextView) findViewById(R.id.player_note_text)).setText(record.note);
    }

    private void confirmDelete() {
        new AlertDialog.Builder(this)
                .setMessage(R.string.delete_recording)
                .setPositiveButton(android.R.string.ok, (d, w) -> deleteRecording())
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private void deleteRecording() {
        // Releasing first stops playback before the file is removed, and nulling keeps onDestroy
        // from releasing a second time.
        if (player != null) {
            player.release();
            player = null;
        }
        // The media store and the list are updated only after the delete succeeds; on failure, the
        // file and the list stay as they were.
        if (record.file.delete()) {
            AppUtils.removeFromMediaStore(record.file);
            RecordingListHelper.getInstance().removeCallRecord(record);
            setResult(RESULT_OK, new Intent().putExtra("type", "delete").putExtra("pos", pos));
            finish();
        } else {
            showToast(getString(R.string.player_error));
        }
    }

    private void share() {
        // The authority must equal the FileProvider authority declared for this package, here the
        // package name plus ".provider".
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".provider", record.file);
        AppUtils.shareFiles(this, new ArrayList<>(Arrays.asList(uri)));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs right after onCreate and again on every return, for example from
        // AddNoteActivity. Clearing isLoaded forces a fresh read so an edited note shows, and a
        // deleted file is skipped.
        if (record != null && record.file.exists()) {
            record.isLoaded = false;
            AppUtils.loadCallDetails(this, record);
            showDetails();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        player.start();
        // A timeout of 0 keeps the controls shown until hide is called in onCompletion.
        controller.show(0);
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        // Returning false leaves info events unhandled.
        return false;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        showToast(getString(R.string.player_error));
        // Returning true marks the error as handled, so MediaPlayer does not go on to call
        // onCompletion.
        return true;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        controller.hide();
        // CallPlayerCompleteNew reads: the caller, then the date, the year and the time.
        String caller = TextUtils.isEmpty(record.contactName) ? record.phoneNumber : record.contactName;
        // The year is the four-digit year of record.date, or an empty text when there is no date.
        String year = record.date == null ? "" : new java.text.SimpleDateFormat("yyyy").format(record.date);
        // String.valueOf turns a null label into the text "null" rather than a null entry.
        new Prefrences(this).putStringList(new ArrayList<>(Arrays.asList(
                String.valueOf(caller), String.valueOf(record.dateLabel), year, String.valueOf(record.timeLabel))), "KEY");
        startActivityForResult(new Intent(this, CallPlayerCompleteNew.class), 1002);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Replay on the completion screen plays the recording again from the start.
        if (requestCode == 1002 && resultCode == RESULT_OK && player != null) {
            player.seekTo(0);
            player.start();
        }
    }

    @Override
    public void onNumberUpdated(CallRecordInfo recordInfo) {
        // Re-reads the record's details after its number changes, then rescans so list screens see
        // the change.
        AppUtils.loadCallDetails(this, recordInfo);
        showDetails();
        refreshList();
    }

    @Override
    public void refreshList() {
        RecordingListHelper.getInstance().scanRecordings(this);
    }

    @Override
    protected void onDestroy() {
        if (player != null) {
            player.release();
            player = null;
        }
        super.onDestroy();
    }
}
