/*
 * Implements the recorder's settings screen, binding toggles, radio buttons, a duration seek bar,
 * an audio-source spinner and option buttons to Prefs keys. onViewCreated first finds the views
 * and loads stored values into them, mostly with listeners detached. It then registers this
 * fragment as the listener, so later user changes are written back through onCheckedChanged,
 * onItemSelected and onStopTrackingTouch. A local ACTION_SELECT_PATH broadcast delivers a new
 * recording folder; the folder is checked and saved, and the old recordings are moved on a
 * background task behind a progress dialog. That receiver is registered in onCreate and
 * unregistered in onDestroy, so it spans the fragment's whole life, including times when no view
 * exists.
 */
package com.app.dashboardnew.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.app.autocallrecorder.R;
import com.app.autocallrecorder.activities.ChangePasswordActivity;
import com.app.autocallrecorder.activities.SelectFolderActivity;
import com.app.autocallrecorder.activities.SelectedContactActivity;
import com.app.autocallrecorder.enums.TabItems;
import com.app.autocallrecorder.fragments.BaseFragment;
import com.app.autocallrecorder.utils.AppUtils;
import com.app.autocallrecorder.utils.Prefs;
import com.app.dashboardnew.activity.ShowFragmentToolsActivity;

import engine.app.analytics.AppAnalyticsKt;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SettingsFragmentNew extends BaseFragment implements CompoundButton.OnCheckedChangeListener,
        AdapterView.OnItemSelectedListener, SeekBar.OnSeekBarChangeListener {

    /**
     * onResume reloads the two contact-count labels only while this is true, then clears it. Being
     * static, the flag is shared by every instance of this fragment.
     */
    public static boolean contactTextStale = false;
    Button extraButton;
    Button backupButton;
    LinearLayout sectionContainer;
    CardView backupCard;
    private ToggleButton notificationToggle;
    private ToggleButton passwordToggle;
    private ToggleButton callRecordingToggle;
    private LinearLayout firstSectionLayout;
    private LinearLayout secondSectionLayout;
    private LinearLayout thirdSectionLayout;

    private SeekBar durationSeekBar;
    private ToggleButton outgoingToastToggle;
    private ToggleButton incomingToastToggle;
    private ToggleButton soundFileToggle;
    private ToggleButton noLimitToggle;
    private ToggleButton increaseVolumeToggle;
    private TextView recordingPathText;
    private TextView folderHiddenWarning;
    private TextView selectedContactCountText;
    private TextView ignoredContactCountText;
    private TextView recordContactsText;
    private RelativeLayout folderRow;
    private RadioButton recordAllRadio;
    private RadioButton recordSelectedRadio;
    private RadioButton ignoreContactsRadio;
    private TextView durationText;
    private TextView selectedContactLink;
    private TextView ignoredContactLink;
    private Spinner audioSourceSpinner;
    private Button audioFormatButton;
    private Button deleteOptionButton;
    private ProgressDialog progressDialog;
    private TextView deleteOption0Text;
    private TextView deleteOption1Text;
    private TextView deleteOption2Text;
    private TextView deleteOption3Text;
    private TextView deleteOption4Text;
    private LinearLayout deleteOptionsLayout;
    private Button changePasswordButton;
    private Button actionButton;

    private View dividerView;
    private View optionsOverlay;
    private View rootView;
    /**
     * True while deleteOptionsLayout is hidden; toggleDeleteOptions flips it each time the
     * delete-option button is clicked.
     */
    boolean deleteOptionsCollapsed = true;
    /**
     * Handles ACTION_SELECT_PATH: validates the folder in the "path" extra, stores it as
     * PREF_RECORDING_PATH, then moves existing recordings from the previous folder into it.
     */
    BroadcastReceiver pathReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String savePath = intent.getStringExtra("path");
            Log.d("VoiceFragment", "Hello VoiceFragment.onActivityResult " + savePath);
            // The receiver can fire before onViewCreated has run; in that case the path is dropped
            // and nothing is saved.
            if (recordingPathText == null) {
                return;
            }

            File file = new File(savePath);
            // An unwritable folder only produces a message: the preference, the label and the
            // recordings stay unchanged.
            if (!file.canWrite()) {
                AppUtils.showMessage(recordingPathText,
                        getResources().getString(R.string.t));
                return;
            }

            recordingPathText.setText(savePath);
            // The old path must be read before setString overwrites it, because moveRecordings
            // needs it as the source folder.
            String oldPath = Prefs.getString(getContext(), "PREF_RECORDING_PATH");
            // Read before updateRecordingPathState, which may turn the flag off.
            boolean oldShowSoundFile = Prefs.getBoolean(getContext(), "PREF_SHOW_SOUND_FILE", false);
            Prefs.setString(getContext(), "PREF_RECORDING_PATH", savePath);
            // Passes showMessage as true so the user is told when the new folder is hidden. If the
            // sound-file toggle was checked, this can uncheck it and run onCheckedChanged
            // synchronously.
            updateRecordingPathState(file, true);
            moveRecordings(oldPath, savePath, oldShowSoundFile);
        }
    };
    /**
     * Shared by moveRecordings, which fills it; showMoveProgress, which uses its size as the bar
     * maximum; and the background task, which iterates it.
     */
    private List<File> recordingFiles = new ArrayList<>();

    /**
     * Opening the list also recolors it from the stored PREF_RECORD_DELETE value, which defaults
     * to 4, so the highlight matches the saved choice. Closing it only hides the list.
     */
    private void toggleDeleteOptions(View v) {
        int selectedOption = Prefs.getInt(getContext(), "PREF_RECORD_DELETE", 4);
        if (deleteOptionsCollapsed) {
            deleteOptionsCollapsed = false;
            deleteOptionsLayout.setVisibility(View.VISIBLE);
            updateDeleteOptionColors(selectedOption);
        } else {
            deleteOptionsCollapsed = true;
            deleteOptionsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Runs when a row in the single-choice dialog is tapped. The index goes into the button's tag
     * so the next dialog preselects it, and into the pref that matches the button. For example,
     * tapping the third format writes 2 to PREF_AUDIO_FORMAT and shows array[2] on the button.
     */
    private void saveSelectedOption(Button button, String[] array, DialogInterface dialog, int which) {
        dialog.cancel();
        button.setTag(which);
        button.setText(array[which]);
        Log.d("hi alphaaa", "Hello showSelectDialog  " + which);
        if (button.getId() == deleteOptionButton.getId()) {
            Prefs.setInt(getContext(), "PREF_RECORD_DELETE", which);
        } else if (button.getId() == audioFormatButton.getId()) {
            Prefs.setInt(getContext(), "PREF_AUDIO_FORMAT", which);
        }
    }

    /**
     * Moves the recordings subfolder from oldPath to newPath on a background task. The folder name
     * follows PREF_SHOW_SOUND_FILE: false gives ".Recordings" and true gives "Recordings"; the old
     * folder's name follows the flag as it was before the path changed.
     */
    private void moveRecordings(String oldPath, String newPath, boolean oldShowSoundFile) {

        // Cleared first so files from an earlier move are not processed again.
        recordingFiles.clear();
        // The destination name follows the flag as it is now, after updateRecordingPathState may
        // have cleared it. For example, with oldShowSoundFile true and a hidden new folder, the
        // source is old/Recordings and the destination is new/.Recordings.
        boolean isNoMedia = !Prefs.getBoolean(getContext(), "PREF_SHOW_SOUND_FILE", false);
        String folderName = (isNoMedia ? "." : "") + "Recordings";
        // When the source folder is missing, listFiles yields null and Arrays.asList throws. The
        // exception is caught, the list stays empty, and the method returns below without showing
        // a dialog.
        try {
            recordingFiles.addAll(Arrays.asList(new File(oldPath + File.separator
                    + (oldShowSoundFile ? "" : ".") + "Recordings").listFiles()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (recordingFiles.size() <= 0) {
            return;
        }

        // The dialog's maximum equals the file count and each published step adds 1, so the bar is
        // full exactly when the loop ends.
        showMoveProgress(newPath);

        AsyncTask<String, Integer, String> task = new AsyncTask<String, Integer, String>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(String... strings) {
                if (recordingFiles.size() <= 0) {
                    return null;
                }

                File newFile;
                // strings[0] is the newPath passed to executeOnExecutor. mkdirs creates the
                // target, and any missing parent folders, before the first file is moved.
                String destPath = strings[0] + File.separator + folderName;
                new File(destPath).mkdirs();
                int counter = 0;
                for (File recordPath : recordingFiles) {
                    // Only names containing AppUtils.RECORDING_NAME_TAG are moved. Other files map
                    // to null and are skipped, but they are still counted below so the bar still
                    // fills.
                    newFile = !recordPath.getName().contains(AppUtils.RECORDING_NAME_TAG) ? null
                            : new File(destPath + File.separator + recordPath.getName());

                    // Tries a rename first; copyFile runs only when the rename returns false, for
                    // example when the destination is on another file system.
                    if (newFile != null && !recordPath.renameTo(newFile)) {
                        AppUtils.copyFile(recordPath, newFile);
                    }

                    // Runs for every entry, moved or skipped. Each increment reaches
                    // onProgressUpdate on the main thread.
                    publishProgress(++counter);

                    try {
                        // Pauses 10 ms per file, so moving 200 files takes at least 2 seconds.
                        Thread.sleep(10L);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                // Any exception while dismissing or broadcasting is swallowed. For example, if the
                // fragment has been detached, getActivity() returns null.
                try {
                    progressDialog.dismiss();
                    Intent intent = new Intent("custom-event-name");
                    // Sends the same listRefresh event that the sound-file toggle sends, so
                    // receivers of "custom-event-name" reload after the move.
                    intent.putExtra("listRefresh", true);
                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                } catch (Exception ignored) {
                }
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                super.onProgressUpdate(values);
                // progressDialog is created only by showMoveProgress, hence the null check.
                if (progressDialog != null) {
                    progressDialog.incrementProgressBy(1);
                }
            }
        };

        // Uses the thread pool rather than AsyncTask's default serial executor, so the move is not
        // queued behind other serial tasks.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, newPath);
    }

    /**
     * The section_number argument is read in onViewCreated; a value of 0 makes it call
     * showSectionContent.
     */
    public static SettingsFragmentNew newInstance(int sectionNumber) {
        SettingsFragmentNew fragment = new SettingsFragmentNew();
        Bundle arguments = new Bundle();
        arguments.putInt("section_number", sectionNumber);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Passes the tab by its enum name in "type" together with the NOTI flag; both callers in this
     * class pass false.
     */
    private void openBackupActivity(boolean noti) {
        Intent intent = new Intent(getContext(), ShowFragmentToolsActivity.class);
        intent.putExtra("type", TabItems.BACKUP.name());
        intent.putExtra("NOTI", noti);
        startActivity(intent);
    }

    /**
     * For a hidden folder, the sound-file toggle is disabled and unchecked and a warning is shown.
     * Once listeners are attached, unchecking a checked toggle runs onCheckedChanged, which writes
     * PREF_SHOW_SOUND_FILE as false and renames the folder.
     */
    private void updateRecordingPathState(File file, boolean showMessage) {
        if (file.isHidden()) {
            soundFileToggle.setEnabled(false);
            soundFileToggle.setChecked(false);
            folderHiddenWarning.setVisibility(View.VISIBLE);
            if (showMessage) {
                AppUtils.showMessage(recordingPathText,
                        getResources().getString(R.string.W));
            }
        } else {
            soundFileToggle.setEnabled(true);
            folderHiddenWarning.setVisibility(View.GONE);
        }
    }

    /**
     * Colors the chosen row with R.color.b and the other four with R.color.f, then copies the
     * chosen row's label onto deleteOptionButton. For example, 2 highlights deleteOption2Text.
     * Values outside 0–4 change nothing.
     */
    private void updateDeleteOptionColors(int selected) {
        if (selected == 0) {
            deleteOption0Text.setTextColor(getResources().getColor(R.color.b));
            deleteOption1Text.setTextColor(getResources().getColor(R.color.f));
            deleteOption2Text.setTextColor(getResources().getColor(R.color.f));
            deleteOption3Text.setTextColor(getResources().getColor(R.color.f));
            deleteOption4Text.setTextColor(getResources().getColor(R.color.f));
            deleteOptionButton.setText(deleteOption0Text.getText());
        } else if (selected == 1) {
            deleteOption1Text.setTextColor(getResources().getColor(R.color.b));
            deleteOption0Text.setTextColor(getResources().getColor(R.color.f));
            deleteOption2Text.setTextColor(getResources().getColor(R.color.f));
            deleteOption3Text.setTextColor(getResources().getColor(R.color.f));
            deleteOption4Text.setTextColor(getResources().getColor(R.color.f));
            deleteOptionButton.setText(deleteOption1Text.getText());
        } else if (selected == 2) {
            deleteOption2Text.setTextColor(getResources().getColor(R.color.b));
            deleteOption1Text.setTextColor(getResources().getColor(R.color.f));
            deleteOption0Text.setTextColor(getResources().getColor(R.color.f));
            deleteOption3Text.setTextColor(getResources().getColor(R.color.f));
            deleteOption4Text.setTextColor(getResources().getColor(R.color.f));
            deleteOptionButton.setText(deleteOption2Text.getText());
        } else if (selected == 3) {
            deleteOption3Text.setTextColor(getResources().getColor(R.color.b));
            deleteOption2Text.setTextColor(getResources().getColor(R.color.f));
            deleteOption1Text.setTextColor(getResources().getColor(R.color.f));
            deleteOption0Text.setTextColor(getResources().getColor(R.color.f));
            deleteOption4Text.setTextColor(getResources().getColor(R.color.f));
            deleteOptionButton.setText(deleteOption3Text.getText());
        } else if (selected == 4) {
            deleteOption4Text.setTextColor(getResources().getColor(R.color.b));
            deleteOption3Text.setTextColor(getResources().getColor(R.color.f));
            deleteOption2Text.setTextColor(getResources().getColor(R.color.f));
            deleteOption1Text.setTextColor(getResources().getColor(R.color.f));
            deleteOption0Text.setTextColor(getResources().getColor(R.color.f));
            deleteOptionButton.setText(deleteOption4Text.getText());
        }
    }

    /**
     * The button's tag must hold an Integer, which onViewCreated sets, or the cast fails. There is
     * no confirm button: tapping a row saves it and closes the dialog through saveSelectedOption.
     */
    private void showSelectDialog(Button targetButton, String title, int selectArrayId) {
        int selectedOption = (int) targetButton.getTag();
        FragmentActivity activity = getActivity();
        String[] array = getResources().getStringArray(selectArrayId);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, R.layout.X, array);
        new AlertDialog.Builder(activity).setTitle(title).
                setSingleChoiceItems(adapter, selectedOption, (dialog, which) -> saveSelectedOption(targetButton, array, dialog, which)).setView(this.getBannerView())
                .create().show();
    }

    /**
     * Dispatches on the id of the changed view. Several branches call setChecked on other widgets,
     * which re-enters this method synchronously for them.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.getId() == notificationToggle.getId()) {
            Prefs.setBoolean(getContext(), "PREF_NOTIFICATION", isChecked);
        } else if (buttonView.getId() == passwordToggle.getId()) {
            if (isChecked) {
                durationText.setVisibility(View.GONE);
                AppAnalyticsKt.logEvent(getContext(), "SettingPagePasswordProtectionSelected", "Password_Protection_Switch_Enable");
                // When isConnected() is true, enabling is refused: an info dialog appears and the
                // toggle is reset with the listener detached, so the disable branch below does not
                // run.
                if (isConnected()) {
                    showInfoDialog();
                    passwordToggle.setOnCheckedChangeListener(null);
                    passwordToggle.setChecked(false);
                    passwordToggle.setOnCheckedChangeListener(this);
                } else {
                    // With no saved password, the user is sent to ChangePasswordActivity.
                    // setChecked(false) runs the disable branch at once, which clears
                    // PREF_SHOW_PASSWORD and the stored password before the activity starts.
                    // onResume later re-checks the toggle if a password was saved.
                    if (TextUtils.isEmpty(Prefs.getStringOrDefault(getContext(), "PREF_SAVE_PASSWORD", ""))) {
                        passwordToggle.setChecked(false);
                        startActivity(new Intent(getContext(), ChangePasswordActivity.class));
                        refreshState();
                        Prefs.setBoolean(getContext(), "PREF_SHOW_PASSWORD", false);
                    } else {
                        changePasswordButton.setVisibility(View.VISIBLE);
                        Prefs.setBoolean(getContext(), "PREF_SHOW_PASSWORD", true);
                    }
                }
            } else {
                // Disabling clears the stored password to an empty string, so onResume will show
                // the toggle unchecked.
                durationText.setVisibility(View.VISIBLE);
                AppAnalyticsKt.logEvent(getContext(), "SettingPagePasswordProtectionDisable", "Password_Protection_Switch_Disable");
                Prefs.setBoolean(getContext(), "PREF_SHOW_PASSWORD", false);
                changePasswordButton.setVisibility(View.GONE);
                Prefs.saveString(getContext(), "PREF_SAVE_PASSWORD", "");
            }
        } else if (buttonView.getId() == callRecordingToggle.getId()) {
            if (isChecked) {
                AppAnalyticsKt.logEvent(getContext(), "CallRecordingOn", "CallRecordingSwitch_On");
            } else {
                AppAnalyticsKt.logEvent(getContext(), "CallRecordingOff", "CallRecordingSwitch_Off");
            }
            Prefs.setBoolean(getContext(), "PREF_RECORD_CALLS", isChecked);
        } else if (buttonView.getId() == noLimitToggle.getId()) {
            // With no limit on, the duration label is hidden and the seek bar disabled; turning it
            // off restores both.
            if (isChecked) {
                durationText.setVisibility(View.GONE);
                AppAnalyticsKt.logEvent(getContext(), "NoLimitOn", "NOLimitSwitch_ON");
            } else {
                durationText.setVisibility(View.VISIBLE);
                AppAnalyticsKt.logEvent(getContext(), "NoLimitOff", "NoLimitSwitch_Off");
            }
            Prefs.setBoolean(getContext(), "PREF_NO_CALL_LIMIT", isChecked);
            durationSeekBar.setEnabled(!isChecked);
        } else if (buttonView.getId() == increaseVolumeToggle.getId()) {
            Prefs.setBoolean(getContext(), "PREF_INCREASE_CALL_VOLUME", isChecked);
        } else if (buttonView.getId() == incomingToastToggle.getId()) {
            Prefs.setBoolean(getContext(), "PREF_SHOW_INCOMING_TOAST", isChecked);
        } else if (buttonView.getId() == outgoingToastToggle.getId()) {
            Prefs.setBoolean(getContext(), "PREF_SHOW_OUTGOING_TOAST", isChecked);
        } else if (buttonView.getId() == soundFileToggle.getId()) {
            // The flag is written first, then read back to choose the rename direction.
            Prefs.setBoolean(getContext(), "PREF_SHOW_SOUND_FILE", isChecked);
            boolean isNewMedia = Prefs.getBoolean(getContext(), "PREF_SHOW_SOUND_FILE", false);
            String savePath = Prefs.getString(getContext(), "PREF_RECORDING_PATH");
            // Switch the folder between its dot-prefixed (hidden) and plain name
            String newFolder = (isNewMedia ? "." : "") + "Recordings";
            String oldFolder = (!isNewMedia ? "." : "") + "Recordings";
            // The net effect: enabling renames ".Recordings" to "Recordings" under the current
            // path, and disabling does the reverse. This matches the names moveRecordings uses.
            File oldFile = new File(savePath + File.separator + newFolder);
            File newFile = new File(savePath + File.separator + oldFolder);
            boolean success = oldFile.renameTo(newFile);

            // The media refresh runs only when the rename succeeded, and receives the entry names
            // in the renamed folder.
            if (success) {
                AppUtils.refreshMediaFiles(getContext(), newFile.list());
            }

            // The list-refresh broadcast is sent whether or not the rename succeeded.
            Intent intent = new Intent("custom-event-name");
            intent.putExtra("listRefresh", true);
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
        } else if (buttonView.getId() == recordAllRadio.getId()) {
            // PREF_CONTACT_RECORD_ID uses 0 for all calls, 1 for selected contacts and 2 for
            // ignored contacts. Each branch unchecks the other two radios, and those calls
            // re-enter here with isChecked false, which only runs refreshState.
            refreshState();
            if (isChecked) {
                Prefs.setInt(getContext(), "PREF_CONTACT_RECORD_ID", 0);
                recordSelectedRadio.setChecked(false);
                ignoreContactsRadio.setChecked(false);
                recordContactsText.setText(getString(R.string.q));
            }
        } else if (buttonView.getId() == recordSelectedRadio.getId()) {
            refreshState();
            if (isChecked) {
                recordContactsText.setText(getString(R.string.g1));
                Prefs.setInt(getContext(), "PREF_CONTACT_RECORD_ID", 1);
                recordAllRadio.setChecked(false);
                ignoreContactsRadio.setChecked(false);
            }
        } else if (buttonView.getId() == ignoreContactsRadio.getId()) {
            refreshState();
            if (isChecked) {
                Prefs.setInt(getContext(), "PREF_CONTACT_RECORD_ID", 2);
                recordAllRadio.setChecked(false);
                recordSelectedRadio.setChecked(false);
            }
        }
    }

    /**
     * Registering in onCreate rather than onViewCreated means broadcasts can arrive while the view
     * is absent; pathReceiver guards against that.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_SELECT_PATH");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(pathReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(pathReceiver);
    }

    /**
     * The spinner position is stored as is and restored with setSelection in onViewCreated, so the
     * order of spinner entries and the stored values must stay aligned.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (parent.getId() == audioSourceSpinner.getId()) {
            Prefs.setInt(getContext(), "PREF_AUDIO_SOURCE", position);
        }
    }

    /**
     * Keeps the minimum at 1: a progress of 0 is set back to 1, which re-enters this method with
     * 1. With setMax(60), the range is 1–60. Only the label changes here; the value is saved in
     * onStopTrackingTouch.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (progress == 0) {
            progress = 1;
            seekBar.setProgress(progress);
        }

        durationText.setText(progress + " " + (progress == 1 ?
                getResources().getString(R.string.h0) :
                getResources().getString(R.string.i0)));
    }

    /**
     * The password toggle mirrors whether a password is saved. Its listener is attached by now, so
     * a change of state here runs the password branch of onCheckedChanged.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (passwordToggle != null) {
            String password = Prefs.getStringOrDefault(getContext(), "PREF_SAVE_PASSWORD", "");
            passwordToggle.setChecked(!TextUtils.isEmpty(password));
        }
        if (contactTextStale) {
            contactTextStale = false;
            if (selectedContactCountText != null) {
                // Falls back to "0 " plus a string resource when no count text has been stored.
                String selectedContact = Prefs.getStringOrDefault(getContext(), "PREF_SELECTED_CONTACT_TXT", "0 " + this.getResources().getString(R.string.e1));
                selectedContactCountText.setText(selectedContact);
            }

            if (ignoredContactCountText != null) {
                String ignoredContact = Prefs.getStringOrDefault(getContext(), "PREF_IGNORED_CONTACT_TXT", "0 " + this.getResources().getString(R.string.Y));
                ignoredContactCountText.setText(ignoredContact);
            }
        }
    }

    /**
     * Setup order matters: widgets are filled from Prefs while most listeners are null, and only
     * afterwards is this fragment attached. Otherwise restoring a value would write prefs back or
     * trigger side effects such as folder renames.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        backupCard = view.findViewById(R.id.C);

        changePasswordButton = view.findViewById(R.id.T);
        actionButton = view.findViewById(R.id.e0);

        dividerView = view.findViewById(R.id.I3);
        optionsOverlay = view.findViewById(R.id.v0);
        deleteOption0Text = view.findViewById(R.id.F4);
        deleteOption1Text = view.findViewById(R.id.G4);
        deleteOption2Text = view.findViewById(R.id.H4);
        deleteOption3Text = view.findViewById(R.id.I4);
        deleteOption4Text = view.findViewById(R.id.T4);
        // optionsOverlay starts at its layout visibility and is made visible only when
        // isConnected() is true.
        if (isConnected()) {
            optionsOverlay.setVisibility(View.VISIBLE);
        }
        dividerView.setVisibility(View.GONE);
        rootView = view;
        extraButton = view.findViewById(R.id.S);
        backupButton = view.findViewById(R.id.Q);
        notificationToggle = view.findViewById(R.id.p4);
        passwordToggle = view.findViewById(R.id.n4);
        callRecordingToggle = view.findViewById(R.id.j4);
        noLimitToggle = view.findViewById(R.id.l4);
        incomingToastToggle = view.findViewById(R.id.k4);
        outgoingToastToggle = view.findViewById(R.id.m4);
        soundFileToggle = view.findViewById(R.id.o4);
        increaseVolumeToggle = view.findViewById(R.id.q4);
        audioSourceSpinner = view.findViewById(R.id.e4);
        audioFormatButton = view.findViewById(R.id.d4);
        deleteOptionButton = view.findViewById(R.id.f4);
        deleteOptionsLayout = view.findViewById(R.id.O1);
        durationSeekBar = view.findViewById(R.id.T3);
        durationText = view.findViewById(R.id.c5);
        recordingPathText = view.findViewById(R.id.f5);
        folderHiddenWarning = view.findViewById(R.id.N4);
        selectedContactCountText = view.findViewById(R.id.g5);
        ignoredContactCountText = view.findViewById(R.id.X4);
        recordContactsText = view.findViewById(R.id.e5);
        recordingPathText.setText(Prefs.getString(getContext(), "PREF_RECORDING_PATH"));
        folderRow = view.findViewById(R.id.Z1);
        firstSectionLayout = view.findViewById(R.id.W1);
        secondSectionLayout = view.findViewById(R.id.Y1);
        thirdSectionLayout = view.findViewById(R.id.X1);
        recordAllRadio = view.findViewById(R.id.X2);
        recordSelectedRadio = view.findViewById(R.id.Z2);
        ignoreContactsRadio = view.findViewById(R.id.Y2);
        selectedContactLink = view.findViewById(R.id.f);
        ignoredContactLink = view.findViewById(R.id.b1);
        selectedContactLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getContext(), SelectedContactActivity.class));
            }
        });
        ignoredContactLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getContext(), SelectedContactActivity.class).putExtra("isIgnored", true));
            }
        });
        String selectedContact = Prefs.getStringOrDefault(getContext(), "PREF_SELECTED_CONTACT_TXT", "0 " + this.getResources().getString(R.string.e1));
        selectedContactCountText.setText(selectedContact);
        String ignoredContact = Prefs.getStringOrDefault(getContext(), "PREF_IGNORED_CONTACT_TXT", "0 " + this.getResources().getString(R.string.Y));
        ignoredContactCountText.setText(ignoredContact);
        // Detaching the listener stops setProgress from running onProgressChanged during setup.
        // With the default of 30, the label reads "30" followed by the R.string.i0 text.
        durationSeekBar.setOnSeekBarChangeListener(null);
        durationSeekBar.setMax(60);
        int duration = Prefs.getInt(getContext(), "PREF_RECORD_DURATION", 30);
        durationText.setText(duration + " " + this.getResources().getString(duration == 1 ? R.string.h0 : R.string.i0));
        durationSeekBar.setProgress(duration);
        durationSeekBar.setOnSeekBarChangeListener(this);
        audioSourceSpinner.setOnItemSelectedListener(null);
        audioFormatButton.setOnClickListener(v -> onAudioFormatClick(v));
        this.deleteOptionButton.setOnClickListener(v -> toggleDeleteOptions(v));
        // Each row hides the list, stores its index (0–4) and copies its label to the button.
        // Colors are refreshed the next time toggleDeleteOptions opens the list.
        deleteOption0Text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteOptionsLayout.setVisibility(View.GONE);
                Prefs.setInt(getContext(), "PREF_RECORD_DELETE", 0);
                deleteOptionButton.setText(deleteOption0Text.getText());
            }
        });
        deleteOption1Text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteOptionsLayout.setVisibility(View.GONE);
                Prefs.setInt(getContext(), "PREF_RECORD_DELETE", 1);
                deleteOptionButton.setText(deleteOption1Text.getText());
            }
        });
        deleteOption2Text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteOptionsLayout.setVisibility(View.GONE);
                Prefs.setInt(getContext(), "PREF_RECORD_DELETE", 2);
                deleteOptionButton.setText(deleteOption2Text.getText());
            }
        });
        deleteOption3Text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteOptionsLayout.setVisibility(View.GONE);
                Prefs.setInt(getContext(), "PREF_RECORD_DELETE", 3);
                deleteOptionButton.setText(deleteOption3Text.getText());
            }
        });
        deleteOption4Text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteOptionsLayout.setVisibility(View.GONE);
                Prefs.setInt(getContext(), "PREF_RECORD_DELETE", 4);
                deleteOptionButton.setText(deleteOption4Text.getText());
            }
        });
        // These stay detached while their stored values are restored below, so restoring does not
        // rewrite prefs or rename folders.
        notificationToggle.setOnCheckedChangeListener(null);
        passwordToggle.setOnCheckedChangeListener(null);
        callRecordingToggle.setOnCheckedChangeListener(null);
        incomingToastToggle.setOnCheckedChangeListener(null);
        outgoingToastToggle.setOnCheckedChangeListener(null);
        soundFileToggle.setOnCheckedChangeListener(null);
        // These two are attached before their setChecked calls. When those calls change the state,
        // onCheckedChanged rewrites the same value, and for no-limit it also sets durationText
        // visibility and seek-bar enablement from the stored flag.
        noLimitToggle.setOnCheckedChangeListener(this);
        increaseVolumeToggle.setOnCheckedChangeListener(this);
        audioSourceSpinner.setSelection(Prefs.getInt(getContext(), "PREF_AUDIO_SOURCE", 0));
        int selectedFormat = Prefs.getInt(getContext(), "PREF_AUDIO_FORMAT", 0);
        // The integer tags are read back by showSelectDialog to preselect the current row.
        int selectedOption = Prefs.getInt(getContext(), "PREF_RECORD_DELETE", 4);
        audioFormatButton.setTag(selectedFormat);
        deleteOptionButton.setTag(selectedOption);
        Log.d("hello clicked position", "Hello onViewCreated >>>> " + selectedOption);
        // PREF_AUDIO_FORMAT indexes R.array.audio_formats, the same array the format dialog saves from.
        audioFormatButton.setText(getResources().getStringArray(R.array.audio_formats)[selectedFormat]);
        // Defaults: outgoing toast and sound-file visibility start off; the other four toggles
        // start on.
        notificationToggle.setChecked(Prefs.getBoolean(getContext(), "PREF_NOTIFICATION", true));
        callRecordingToggle.setChecked(Prefs.getBoolean(getContext(), "PREF_RECORD_CALLS", true));
        noLimitToggle.setChecked(Prefs.getBoolean(getContext(), "PREF_NO_CALL_LIMIT", true));
        increaseVolumeToggle.setChecked(Prefs.getBoolean(getContext(), "PREF_INCREASE_CALL_VOLUME", true));
        incomingToastToggle.setChecked(Prefs.getBoolean(getContext(), "PREF_SHOW_INCOMING_TOAST", true));
        outgoingToastToggle.setChecked(Prefs.getBoolean(getContext(), "PREF_SHOW_OUTGOING_TOAST", false));
        soundFileToggle.setChecked(Prefs.getBoolean(getContext(), "PREF_SHOW_SOUND_FILE", false));
        updateDeleteOptionColors(selectedOption);
        audioSourceSpinner.setOnItemSelectedListener(this);
        notificationToggle.setOnCheckedChangeListener(this);
        passwordToggle.setOnCheckedChangeListener(this);
        callRecordingToggle.setOnCheckedChangeListener(this);
        incomingToastToggle.setOnCheckedChangeListener(this);
        outgoingToastToggle.setOnCheckedChangeListener(this);
        soundFileToggle.setOnCheckedChangeListener(this);
        recordAllRadio.setOnCheckedChangeListener(this);
        recordSelectedRadio.setOnCheckedChangeListener(this);
        ignoreContactsRadio.setOnCheckedChangeListener(this);
        // The radios are restored with their listener already attached. Each state change
        // re-enters onCheckedChanged, which writes the same id back and calls refreshState. An
        // analytics event is logged every time the view is created.
        int contactRecordId = Prefs.getInt(getContext(), "PREF_CONTACT_RECORD_ID", 0);
        if (contactRecordId == 0) {
            AppAnalyticsKt.logEvent(getContext(), "RecordAllCall", "Select_Record_All_Calls");
            recordAllRadio.setChecked(true);
            recordSelectedRadio.setChecked(false);
            ignoreContactsRadio.setChecked(false);
            recordContactsText.setText(getString(R.string.q));
        }
        if (contactRecordId == 1) {
            AppAnalyticsKt.logEvent(getContext(), "RecordOnlySelectedContact", "Record_Only_Selected_Contact");
            recordSelectedRadio.setChecked(true);
            recordAllRadio.setChecked(false);
            ignoreContactsRadio.setChecked(false);
            recordContactsText.setText(getString(R.string.g1));
        }
        if (contactRecordId == 2) {
            AppAnalyticsKt.logEvent(getContext(), "IngoreContacts", "Select_Ignore_Contact");
            ignoreContactsRadio.setChecked(true);
            recordSelectedRadio.setChecked(false);
            recordAllRadio.setChecked(false);
        }
        changePasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getContext(), ChangePasswordActivity.class));
                refreshState();
            }
        });
        folderRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getContext(), SelectFolderActivity.class));
            }
        });
        // showMessage is false, so a hidden folder disables the toggle and shows the warning label
        // without a popup message.
        updateRecordingPathState(new File(Prefs.getString(getContext(), "PREF_RECORDING_PATH", "")), false);
        backupCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openBackupActivity(false);
            }
        });
        backupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openBackupActivity(false);
            }
        });
        // When AppUtils.shouldHideOptions says so, two sections of the layout are removed from
        // view.
        if (AppUtils.shouldHideOptions(getActivity())) {
            view.findViewById(R.id.J3).setVisibility(View.GONE);
            view.findViewById(R.id.O3).setVisibility(View.GONE);
        }
        // Empty here. It runs after every view is bound and its listeners attached, so an override
        // sees a fully set-up screen.
        onViewReady(view);
        if (this.getArguments() != null && this.getArguments().getInt("section_number") == 0) {
            this.showSectionContent();
        }
    }

    private void onAudioFormatClick(View view) {
        showSelectDialog((Button) view, "Select Audio Format", R.array.audio_formats);
    }

    public void onViewReady(View view) {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.R, container, false);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Saves only when a drag ends. The saved value is therefore the clamped progress, at least 1;
     * progress set in code without a touch is not saved.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        Prefs.setInt(getContext(), "PREF_RECORD_DURATION", seekBar.getProgress());
    }

    /**
     * Builds a horizontal progress dialog sized to recordingFiles. It cannot be cancelled by back
     * or an outside tap, and the task's onPostExecute dismisses it. With an empty list, no dialog
     * is created.
     */
    public void showMoveProgress(String path) {

        int max = this.recordingFiles.size();
        if (max > 0) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setTitle(null);
            progressDialog.setMessage(getResources().getString(R.string.k0) + " " + path);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setProgress(0);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMax(max);
            progressDialog.show();
        }
    }


    /**
     * Relies on getView() being non-null; it is already set when onViewCreated calls this. When
     * isConnected() is true, the container's content is replaced by the banner view and the two
     * other containers are emptied.
     */
    public void showSectionContent() {
        if (isConnected()) {
            View view = this.getView();
            this.sectionContainer = view.findViewById(R.id.F);
            LinearLayout firstContainer = view.findViewById(R.id.D);
            LinearLayout secondContainer = view.findViewById(R.id.E);
            TextView title = view.findViewById(R.id.B2);
            this.sectionContainer.setVisibility(View.VISIBLE);
            // Any exception from removeAllViews is ignored, and the banner is added afterwards
            // either way.
            try {
                this.sectionContainer.removeAllViews();
            } catch (Exception ignored) {
            }
            this.sectionContainer.addView(this.getBannerView());
            title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            firstContainer.removeAllViews();
            secondContainer.removeAllViews();
        }
    }

    /**
     * Shows the R.string.u1 message with one R.string.G button. Its handler is empty, so tapping
     * it simply closes the dialog.
     */
    private void showInfoDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setMessage(R.string.u1);
        alertDialog.setPositiveButton(R.string.G, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alertDialog.create().show();
    }
}
