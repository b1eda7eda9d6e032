/*
 * Shows the app's stored settings as switches, radio buttons, a spinner, a seek bar and two choice
 * buttons, and writes each change back to Prefs under a fixed key. onViewCreated restores every
 * control with most listeners detached and then attaches them, so only user changes reach the
 * handlers. The recording folder comes back through a local ACTION_SELECT_PATH broadcast.
 * pathReceiver checks that the folder can be written, stores it, updates the hidden-folder state
 * and moves the existing recordings on a background task with a progress dialog. The receiver is
 * registered in onCreate and removed in onDestroy, so it lives as long as the fragment, not its
 * view.
 */
package com.app.autocallrecorder.fragments;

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

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.app.autocallrecorder.R;
import com.app.autocallrecorder.activities.ChangePasswordActivity;
import com.app.autocallrecorder.activities.SelectFolderActivity;
import com.app.autocallrecorder.activities.SelectedContactActivity;
import com.app.autocallrecorder.activities.ShowFragmentActivity;
import com.app.autocallrecorder.enums.TabItems;
import com.app.autocallrecorder.utils.AppUtils;
import com.app.autocallrecorder.utils.Prefs;

import engine.app.server.v2.Slave;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SettingsFragment extends BaseFragment
        implements
        CompoundButton.OnCheckedChangeListener,
        AdapterView.OnItemSelectedListener,
        SeekBar.OnSeekBarChangeListener {

    /**
     * Static, so it is shared by every instance. When true, onResume rebuilds the selected and
     * ignored contact labels from Prefs and clears it, so each raised flag causes one refresh.
     */
    public static boolean contactsChanged = false;

    private CompoundButton notificationSwitch,
            passwordSwitch,
            recordCallsSwitch,
            outgoingToastSwitch,
            incomingToastSwitch,
            showSoundFileSwitch,
            noCallLimitSwitch,
            increaseVolumeSwitch;

    private LinearLayout contactsLayout, selectedContactLayout, ignoredContactLayout;
    private RadioButton radioRecordAll, radioRecordSelected, radioRecordIgnored;
    private Spinner audioSourceSpinner;
    private Button audioFormatButton, recordDeleteButton;
    private RelativeLayout recordingPathLayout;
    private TextView recordingPathText, hiddenWarning, selectedContactText, ignoredContactText, contactModeText;
    private TextView durationText;
    private SeekBar durationSeekBar;
    private Button changePasswordButton;
    private Button noopButton;
    private View rootView;
    /**
     * Filled by moveRecordings with the files of the old recordings folder and cleared at the
     * start of each move. showMoveProgress sizes its bar from it, and the background task walks
     * it.
     */
    private List<File> recordingFiles = new ArrayList<>();
    /**
     * Created by showMoveProgress, advanced once per moved file by onProgressUpdate and dismissed
     * in onPostExecute. It stays null until the first move that has files.
     */
    private ProgressDialog progressDialog;
    Button extraButton;
    Button backupButton;
    private View bannerView, upgradeView;
    CardView backupCard;
    LinearLayout contentContainer;

    /**
     * The section number goes into the arguments. A value of 0 makes onViewCreated call
     * showContactsSection; any other value skips it.
     */
    public static SettingsFragment newInstance(int sectionNumber) {
        SettingsFragment fragment = new SettingsFragment();
        Bundle args = new Bundle();
        args.putInt("section_number", sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated without attaching it, since the fragment manager adds it to the
        // container itself.
        return inflater.inflate(R.layout.fragment_settings, container, false);
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        backupCard = view.findViewById(R.id.card_view_log);
        changePasswordButton = view.findViewById(R.id.tmrc_button);
        noopButton = view.findViewById(R.id.fake_button);
        bannerView = view.findViewById(R.id.recording_mode_banner);
        upgradeView = view.findViewById(R.id.upgrade_view_id);

        // The upgrade view is only ever made visible here. When isConnected is false it keeps the
        // visibility the layout gives it.
        if (isConnected()) {
            upgradeView.setVisibility(View.VISIBLE);
        }
        bannerView.setVisibility(View.GONE);

        rootView = view;
        extraButton = view.findViewById(R.id.b_extra);
        backupButton = view.findViewById(R.id.b_backup);
        notificationSwitch = view.findViewById(R.id.switch_notification);
        passwordSwitch = view.findViewById(R.id.switch_open_password);
        recordCallsSwitch = view.findViewById(R.id.switch_record_calls);
        noCallLimitSwitch = view.findViewById(R.id.switch_no_call_limit);
        incomingToastSwitch = view.findViewById(R.id.switch_show_incoming_toast);
        outgoingToastSwitch = view.findViewById(R.id.switch_show_outgoing_toast);

        showSoundFileSwitch = view.findViewById(R.id.switch_show_sound_file);
        increaseVolumeSwitch = view.findViewById(R.id.switch_increase_call_volume);
        audioSourceSpinner = view.findViewById(R.id.spinner_audio_source);
        audioFormatButton = view.findViewById(R.id.button_audio_format);

        recordDeleteButton = view.findViewById(R.id.button_record_delete);
        durationSeekBar = view.findViewById(R.id.seekBar_duration);
        durationText = view.findViewById(R.id.duration_value);
        recordingPathText = view.findViewById(R.id.recording_path_value);
        hiddenWarning = view.findViewById(R.id.tv_warning_hidden_path);
        selectedContactText = view.findViewById(R.id.selected_value);
        ignoredContactText = view.findViewById(R.id.tv_iiv);
        contactModeText = view.findViewById(R.id.call_mode_value);

        // Shows the stored value as it is, with no fallback, unlike the directory used below for
        // the hidden-folder check.
        recordingPathText.setText(Prefs.getString(getContext(), "PREF_RECORDING_PATH"));
        recordingPathLayout = view.findViewById(R.id.recording_dir_layout);
        contactsLayout = view.findViewById(R.id.contact_layout);
        selectedContactLayout = view.findViewById(R.id.selected_contact_layout);
        ignoredContactLayout = view.findViewById(R.id.ignored_contact_layout);
        radioRecordAll = view.findViewById(R.id.rb_record_all);
        radioRecordSelected = view.findViewById(R.id.rb_record_selected);
        radioRecordIgnored = view.findViewById(R.id.rb_record_ignored);
        // With nothing stored, the label becomes "0 " plus the resource text. onResume builds the
        // same default.
        String selectedVal = Prefs.getStringOrDefault(getContext(), "PREF_SELECTED_CONTACT_TXT", "0 " + getResources().getString(R.string.selected_contacts));
        selectedContactText.setText(selectedVal);

        String ignoredVal = Prefs.getStringOrDefault(getContext(), "PREF_IGNORED_CONTACT_TXT", "0 " + getResources().getString(R.string.ignored_contacts));
        ignoredContactText.setText(ignoredVal);

        // setup seek bar
        durationSeekBar.setOnSeekBarChangeListener(null);
        // With a max of 60, and onProgressChanged lifting 0 to 1, the user can pick 1 to 60. The
        // stored value defaults to 30.
        durationSeekBar.setMax(60);
        int duration = Prefs.getInt(getContext(), "PREF_RECORD_DURATION", 30);
        // The singular unit is used only for exactly 1, so the default shows "30" followed by the
        // plural unit.
        durationText.setText(duration + " " + getResources().getString(duration == 1 ? R.string.duration_unit_single : R.string.duration_unit_plural));
        // The listener is still null here, so restoring the value does not run onProgressChanged.
        durationSeekBar.setProgress(duration);
        durationSeekBar.setOnSeekBarChangeListener(SettingsFragment.this);

        // setup spinner and dropdowns
        audioSourceSpinner.setOnItemSelectedListener(null);
        // Both buttons open a single-choice dialog. The Integer in each button's tag holds the
        // chosen index, which the dialog reads back and applyChoice updates.
        audioFormatButton.setOnClickListener(v -> onAudioFormatClick(v));
        recordDeleteButton.setOnClickListener(v -> onRecordDeleteClick(v));

        // detach listeners while the stored values are restored
        notificationSwitch.setOnCheckedChangeListener(null);
        passwordSwitch.setOnCheckedChangeListener(null);
        recordCallsSwitch.setOnCheckedChangeListener(null);
        incomingToastSwitch.setOnCheckedChangeListener(null);
        outgoingToastSwitch.setOnCheckedChangeListener(null);
        showSoundFileSwitch.setOnCheckedChangeListener(null);
        radioRecordAll.setOnCheckedChangeListener(null);
        radioRecordSelected.setOnCheckedChangeListener(null);
        radioRecordIgnored.setOnCheckedChangeListener(null);

        // These two listeners are attached before their stored values are set. If setChecked
        // changes their state, onCheckedChanged runs, which writes the same value back and, for
        // the no-limit switch, enables or disables the seek bar.
        noCallLimitSwitch.setOnCheckedChangeListener(this);
        increaseVolumeSwitch.setOnCheckedChangeListener(this);

        // update value from stored prefs
        int audioSourcePos = Prefs.getInt(getContext(), "PREF_AUDIO_SOURCE", 0);
        // The stored int is used directly as the spinner position, so the first entry is the
        // default.
        audioSourceSpinner.setSelection(audioSourcePos);

        int formatPos = Prefs.getInt(getContext(), "PREF_AUDIO_FORMAT", 0);
        // The delete option defaults to index 4. Both stored indices must lie inside their string
        // arrays, or the lookups below throw.
        int deletePos = Prefs.getInt(getContext(), "PREF_RECORD_DELETE", 4);

        // The tag must be an Integer, because showChoiceDialog casts it back to one to mark the
        // checked item.
        audioFormatButton.setTag(formatPos);
        recordDeleteButton.setTag(deletePos);
        recordDeleteButton.setText(getResources().getStringArray(R.array.record_delete_options)[deletePos]);
        audioFormatButton.setText(getResources().getStringArray(R.array.audio_formats)[formatPos]);

        notificationSwitch.setChecked(Prefs.getBoolean(getContext(), "PREF_NOTIFICATION", true));
        recordCallsSwitch.setChecked(Prefs.getBoolean(getContext(), "PREF_RECORD_CALLS", true));
        noCallLimitSwitch.setChecked(Prefs.getBoolean(getContext(), "PREF_NO_CALL_LIMIT", true));
        increaseVolumeSwitch.setChecked(Prefs.getBoolean(getContext(), "PREF_INCREASE_CALL_VOLUME", true));
        incomingToastSwitch.setChecked(Prefs.getBoolean(getContext(), "PREF_SHOW_INCOMING_TOAST", true));
        outgoingToastSwitch.setChecked(Prefs.getBoolean(getContext(), "PREF_SHOW_OUTGOING_TOAST", false));
        showSoundFileSwitch.setChecked(Prefs.getBoolean(getContext(), "PREF_SHOW_SOUND_FILE", false));

        // 0 = all contacts, 1 = selected contacts, 2 = ignored contacts
        int selectMode = Prefs.getInt(getContext(), "PREF_CONTACT_RECORD_ID", 0);
        if (selectMode == 0) {
            radioRecordAll.setChecked(true);
            contactModeText.setText(getString(R.string.record_all_contacts));
        }
        if (selectMode == 1) {
            radioRecordSelected.setChecked(true);
            contactModeText.setText(getString(R.string.record_selected_contacts));
        }
        if (selectMode == 2) {
            radioRecordIgnored.setChecked(true);
        }

        // setup listeners for checkboxes and radio buttons
        audioSourceSpinner.setOnItemSelectedListener(this);
        notificationSwitch.setOnCheckedChangeListener(this);
        passwordSwitch.setOnCheckedChangeListener(this);
        recordCallsSwitch.setOnCheckedChangeListener(this);
        incomingToastSwitch.setOnCheckedChangeListener(this);
        outgoingToastSwitch.setOnCheckedChangeListener(this);
        showSoundFileSwitch.setOnCheckedChangeListener(this);
        radioRecordAll.setOnCheckedChangeListener(this);
        radioRecordSelected.setOnCheckedChangeListener(this);
        radioRecordIgnored.setOnCheckedChangeListener(this);

        changePasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(), ChangePasswordActivity.class));
                refreshState();
            }
        });

        noopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        recordingPathLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is returned to this screen directly. The chosen path is handled by
                // pathReceiver when an ACTION_SELECT_PATH broadcast carries it.
                startActivity(new Intent(getContext(), SelectFolderActivity.class));
            }
        });

        // Unset until a folder is chosen: the recordings then live under the app's files folder
        // (AppUtils.getRecordingDir).
        File recordingDirectory = new File(Prefs.getStringOrDefault(getContext(), "PREF_RECORDING_PATH",
                getContext().getExternalFilesDir(null).getPath()));
        // On first load no toast is shown. Only the warning text and the sound-file switch state
        // follow the folder.
        updateHiddenState(recordingDirectory, false);

        selectedContactLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label refreshes in onResume only when contactsChanged has been set.
                startActivity(new Intent(getContext(), SelectedContactActivity.class));
            }
        });

        ignoredContactLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same activity is opened with isIgnored set to true, which separates the
                // ignored list from the selected one.
                startActivity(new Intent(getContext(), SelectedContactActivity.class).putExtra("isIgnored", true));
            }
        });

        // The card and the backup button both open the backup tab with the notification flag
        // false.
        backupCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openBackup(false);
            }
        });
        backupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openBackup(false);
            }
        });

        // When AppUtils says to hide the recording options, both the options block and its dialog
        // button are removed from the layout.
        if (AppUtils.shouldHideRecordingOptions(getActivity())) {
            view.findViewById(R.id.root_id).setVisibility(View.GONE);
            view.findViewById(R.id.recordingDialogButton).setVisibility(View.GONE);
        }
        showPromoCard(view);

        getActivity().getIntent().getStringExtra("type");
        // A missing arguments bundle skips the contacts section.
        if (getArguments() != null && getArguments().getInt("section_number") == 0) {
            showContactsSection();
        }
    }

    /**
     * Compares Slave.o3 with "6" and shows the second promo card on a match. Any exception from
     * the comparison is swallowed, and the card keeps the layout's visibility.
     */
    public void showPromoCard(View view) {
        try {
            if (Slave.o3.equals("6")) {
                ((CardView) view.findViewById(R.id.cv_promo2)).setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // update layout only when and where necessary
        if (passwordSwitch != null) {
            String pass = Prefs.getStringOrDefault(getContext(), "PREF_SAVE_PASSWORD", "");
            passwordSwitch.setChecked(!TextUtils.isEmpty(pass));
        }

        if (contactsChanged) {
            // The flag is cleared before the labels are read, so the refresh happens only once per
            // change.
            contactsChanged = false;
            if (selectedContactText != null) {
                String selectedVal = Prefs.getStringOrDefault(getContext(), "PREF_SELECTED_CONTACT_TXT", "0 " + getResources().getString(R.string.selected_contacts));
                selectedContactText.setText(selectedVal);
            }
            if (ignoredContactText != null) {
                String ignoredVal = Prefs.getStringOrDefault(getContext(), "PREF_IGNORED_CONTACT_TXT", "0 " + getResources().getString(R.string.ignored_contacts));
                ignoredContactText.setText(ignoredVal);
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_SELECT_PATH");

        // The receiver is registered here rather than with the view, so a path can still arrive
        // while the view is gone. The receiver then ignores it, because recordingPathText is null.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(pathReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unregistering must pair with the registration in onCreate, or the receiver would keep
        // this fragment reachable.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(pathReceiver);
    }

    private void onAudioFormatClick(View view) {
        Button button = (Button) view;
        String title = "Select Audio Format";
        int arrayResId = R.array.audio_formats;
        showChoiceDialog(button, title, arrayResId);
    }

    private void onRecordDeleteClick(View view) {
        Button button = (Button) view;
        String string = getString(R.string.record_delete_title);
        int arrayResId = R.array.record_delete_options;
        showChoiceDialog(button, string, arrayResId);
    }

    /**
     * The current tag value becomes the checked item, and each row uses the dialog_choice_item
     * layout. The view from getBannerView is set as the dialog's custom view. Picking a row calls
     * applyChoice with the same button and array.
     */
    private void showChoiceDialog(final Button button, String title, int arrayResId) {
        int checkedItem = (Integer) button.getTag();
        FragmentActivity activity = getActivity();

        String[] array = getResources().getStringArray(arrayResId);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, R.layout.dialog_choice_item, array);

        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setSingleChoiceItems(adapter, checkedItem,
                        (dialogInterface, which) -> applyChoice(button, array, dialogInterface, which))
                .setView(getBannerView())
                .create();
        dialog.show();
    }

    private void applyChoice(Button button, String[] array, DialogInterface dialogInterface, int which) {
        // The dialog closes first. The tag is then updated, so reopening the dialog marks the new
        // choice.
        dialogInterface.cancel();

        button.setTag(which);
        button.setText(array[which]);

        // The key is chosen by view id. For example, picking index 2 from the format dialog stores
        // PREF_AUDIO_FORMAT = 2 and shows array[2] on the button.
        if (button.getId() == recordDeleteButton.getId()) {
            Prefs.putInt(getContext(), "PREF_RECORD_DELETE", which);
        } else if (button.getId() == audioFormatButton.getId()) {
            Prefs.putInt(getContext(), "PREF_AUDIO_FORMAT", which);
        }
    }

    /**
     * Runs only when isConnected is true. It shows the holder container, replaces all its children
     * with the banner view and empties both contact holder layouts.
     */
    public void showContactsSection() {
        if (isConnected()) {

            View view = getView();
            contentContainer = view.findViewById(R.id.dialog_holder_container);
            LinearLayout holderLayout = view.findViewById(R.id.contact_dialog_holder);
            LinearLayout contactListHolderLayout = view.findViewById(R.id.contact_dialog_list_holder);
            TextView cancelButton = view.findViewById(R.id.closeButton);
            contentContainer.setVisibility(View.VISIBLE);
            try {
                contentContainer.removeAllViews();
            } catch (Exception e) {
            }
            contentContainer.addView(getBannerView());
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
            holderLayout.removeAllViews();
            contactListHolderLayout.removeAllViews();
        }
    }

    /**
     * One listener serves every switch and radio button and dispatches on the view id. Each branch
     * stores its own key.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.getId() == notificationSwitch.getId()) {
            Prefs.putBoolean(getContext(), "PREF_NOTIFICATION", isChecked);

        } else if (buttonView.getId() == passwordSwitch.getId()) {
            if (isChecked) {
                if (isConnected()) {
                    showMessageDialog();
                    // The listener is detached while the switch is forced back off. Otherwise the
                    // off branch would run and wipe the saved password.
                    passwordSwitch.setOnCheckedChangeListener(null);
                    passwordSwitch.setChecked(false);
                    passwordSwitch.setOnCheckedChangeListener(this);
                } else {
                    String password = Prefs.getStringOrDefault(getContext(), "PREF_SAVE_PASSWORD", "");
                    if (TextUtils.isEmpty(password)) {
                        // The listener is still attached, so this call runs the off branch first:
                        // it hides the change button, stores PREF_SHOW_PASSWORD false and an empty
                        // password. Only then does the password screen open.
                        passwordSwitch.setChecked(false);
                        startActivity(new Intent(getContext(), ChangePasswordActivity.class));
                        refreshState();
                        Prefs.putBoolean(getContext(), "PREF_SHOW_PASSWORD", false);
                        return;
                    }
                    changePasswordButton.setVisibility(View.VISIBLE);
                    Prefs.putBoolean(getContext(), "PREF_SHOW_PASSWORD", true);
                }
            } else {
                // Turning the switch off also stores an empty password, so onResume keeps it off
                // afterwards.
                Prefs.putBoolean(getContext(), "PREF_SHOW_PASSWORD", false);
                changePasswordButton.setVisibility(View.GONE);
                Prefs.saveString(getContext(), "PREF_SAVE_PASSWORD", "");
            }

        } else if (buttonView.getId() == recordCallsSwitch.getId()) {
            Prefs.putBoolean(getContext(), "PREF_RECORD_CALLS", isChecked);

        } else if (buttonView.getId() == noCallLimitSwitch.getId()) {
            Prefs.putBoolean(getContext(), "PREF_NO_CALL_LIMIT", isChecked);
            // The duration can be edited only while a call limit applies.
            durationSeekBar.setEnabled(!isChecked);

        } else if (buttonView.getId() == increaseVolumeSwitch.getId()) {
            Prefs.putBoolean(getContext(), "PREF_INCREASE_CALL_VOLUME", isChecked);

        } else if (buttonView.getId() == incomingToastSwitch.getId()) {
            Prefs.putBoolean(getContext(), "PREF_SHOW_INCOMING_TOAST", isChecked);

        } else if (buttonView.getId() == outgoingToastSwitch.getId()) {
            Prefs.putBoolean(getContext(), "PREF_SHOW_OUTGOING_TOAST", isChecked);

        } else if (buttonView.getId() == showSoundFileSwitch.getId()) {
            Prefs.putBoolean(getContext(), "PREF_SHOW_SOUND_FILE", isChecked);
            // The flag is read back just after it is written, so it equals isChecked.
            boolean showSoundFiles = Prefs.getBoolean(getContext(), "PREF_SHOW_SOUND_FILE", false);
            String path = Prefs.getString(getContext(), "PREF_RECORDING_PATH");

            // toggle the recordings folder between hidden (dot-prefixed) and visible
            String old = (showSoundFiles ? "." : "") + "Recordings";
            // For example, turning the switch on renames ".Recordings" to "Recordings" inside the
            // stored recording path, and turning it off does the reverse.
            String nu = (!showSoundFiles ? "." : "") + "Recordings";
            File from = new File(path + File.separator + old);
            File to = new File(path + File.separator + nu);
            // Only a successful rename leads to a media scan of the folder's entry names. If the
            // source folder is missing, the rename fails and nothing else happens.
            if (from.renameTo(to)) {
                String[] files = to.list();
                AppUtils.scanFiles(getContext(), files);
            }

        } else if (buttonView.getId() == radioRecordAll.getId()) {
            if (isChecked) {
                Prefs.putInt(getContext(), "PREF_CONTACT_RECORD_ID", 0);
                // The other two buttons are unchecked by hand. Those calls re-enter this method
                // with isChecked false, which every radio branch ignores.
                radioRecordSelected.setChecked(false);
                radioRecordIgnored.setChecked(false);
                contactModeText.setText(getString(R.string.record_all_contacts));
            }

        } else if (buttonView.getId() == radioRecordSelected.getId()) {
            if (isChecked) {
                contactModeText.setText(getString(R.string.record_selected_contacts));
                Prefs.putInt(getContext(), "PREF_CONTACT_RECORD_ID", 1);
                radioRecordAll.setChecked(false);
                radioRecordIgnored.setChecked(false);
            }

        } else if (buttonView.getId() == radioRecordIgnored.getId()) {
            if (isChecked) {
                Prefs.putInt(getContext(), "PREF_CONTACT_RECORD_ID", 2);
                radioRecordAll.setChecked(false);
                radioRecordSelected.setChecked(false);
            }

        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (parent.getId() == audioSourceSpinner.getId()) {
            // The spinner position is stored directly as the audio source index.
            Prefs.putInt(getContext(), "PREF_AUDIO_SOURCE", position);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // the duration can't go below one
        if (progress == 0) {
            progress = 1;
            // setProgress(1) re-enters this method with 1, which sets the text. For example,
            // dragging to 0 shows 1 with the singular unit.
            seekBar.setProgress(progress);
        }
        durationText.setText(progress + " " + (progress == 1 ? getResources().getString(R.string.duration_unit_single) : getResources().getString(R.string.duration_unit_plural)));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        int duration = seekBar.getProgress();
        // The value is stored only when a touch ends, so a drag writes once. Progress set in code
        // is not stored here.
        Prefs.putInt(getContext(), "PREF_RECORD_DURATION", duration);
    }

    BroadcastReceiver pathReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // The receiver does nothing until the view exists.
            String path = intent.getStringExtra("path");
            if (recordingPathText != null) {
                File file = new File(path);
                // A folder that cannot be written only produces a message; the stored path and the
                // recordings stay as they are.
                if (!file.canWrite()) {
                    String error = getResources().getString(R.string.path_not_writable);
                    AppUtils.showMessage(recordingPathText, error);
                } else {
                    recordingPathText.setText(path);
                    // The old path must be read before it is overwritten, because moveRecordings
                    // needs the old location.
                    String oldPath = Prefs.getString(getContext(), "PREF_RECORDING_PATH");
                    // The recordings sit under the folder name that the sound-file flag gives
                    // now; updateHiddenState may turn the flag off.
                    boolean oldShowSoundFile = Prefs.getBoolean(getContext(), "PREF_SHOW_SOUND_FILE", false);
                    Prefs.putString(getContext(), "PREF_RECORDING_PATH", path);

                    // If the new folder is hidden, unchecking the sound-file switch here runs its
                    // listener, which stores the flag as false before moveRecordings reads it. The
                    // move then targets ".Recordings".
                    updateHiddenState(file, true);
                    moveRecordings(oldPath, path, oldShowSoundFile);
                }
            }
        }
    };

    // sound files can't be shown while the recording directory itself is hidden
    private void updateHiddenState(File file, boolean showToast) {
        // On Android, File.isHidden is true when the last name starts with a dot, as in
        // "/sdcard/.rec". The else branch re-enables the switch but does not re-check it.
        boolean isHidden = file.isHidden();
        if (isHidden) {
            showSoundFileSwitch.setEnabled(false);
            showSoundFileSwitch.setChecked(false);
            hiddenWarning.setVisibility(View.VISIBLE);
            if (showToast) {
                AppUtils.showMessage(recordingPathText, getResources().getString(R.string.hidden_path_warning));
            }
        } else {
            showSoundFileSwitch.setEnabled(true);
            hiddenWarning.setVisibility(View.GONE);
        }
    }

    // moves the recordings from the old directory into the new one in the background
    private void moveRecordings(final String oldPath, final String newPath, boolean oldShowSoundFile) {
        // The list is cleared so files from an earlier move are not moved again.
        recordingFiles.clear();

        boolean showSoundFile = Prefs.getBoolean(getContext(), "PREF_SHOW_SOUND_FILE", false);
        // This is the same dot rule as the toggle. When sound files are not shown, the folder is
        // ".Recordings": the old folder by the flag as it was, the new one by the flag now.
        String folder = (!showSoundFile ? "." : "") + "Recordings";

        try {
            File recordings = new File(oldPath + File.separator + (!oldShowSoundFile ? "." : "") + "Recordings");
            // If the old folder does not exist, listFiles returns null and Arrays.asList throws.
            // The exception is caught, the list stays empty and the method returns without showing
            // a dialog.
            recordingFiles.addAll(Arrays.asList(recordings.listFiles()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        int total = recordingFiles.size();
        if (total <= 0) {
            return;
        }

        // The dialog is created before the task starts, so onProgressUpdate finds it.
        showMoveProgress(newPath);

        new AsyncTask<String, Integer, String>() {
            @Override
            protected String doInBackground(String... params) {

                if (recordingFiles.size() > 0) {

                    String parent = params[0];

                    // params[0] is the new path plus the folder name chosen above, and mkdirs
                    // creates it along with any missing parents.
                    new File(parent).mkdirs();

                    int i = 0;
                    for (File source : recordingFiles) {
                        File target = new File(parent + File.separator + source.getName());

                        // Renaming is tried first. It fails, for example, across storage volumes,
                        // and the file is then copied instead.
                        if (!source.renameTo(target)) {
                            AppUtils.copyFile(source, target);
                        }

                        // onProgressUpdate ignores the value and adds one, so the bar reaches
                        // exactly the total set in showMoveProgress.
                        publishProgress(++i);

                        try {
                            // The pause adds at least 10 ms per file; for example, 200 files take
                            // two seconds or more.
                            Thread.sleep(10);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                return null;
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                super.onProgressUpdate(values);

                if (progressDialog != null) {
                    progressDialog.incrementProgressBy(1);
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                try {
                    // Dismissal runs on the main thread. Any exception from it is swallowed.
                    progressDialog.dismiss();
                } catch (Exception e) {
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, newPath + File.separator + folder);
    }


    /**
     * Builds a horizontal bar from 0 up to the current file count that cannot be cancelled by the
     * back key or an outside touch. The message names the new base path, not the folder inside it.
     * With no files, no dialog is made.
     */
    public void showMoveProgress(String path) {
        int total = recordingFiles.size();
        if (total > 0) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setTitle(null);
            progressDialog.setMessage(getResources().getString(R.string.moving_recordings_to) + " " + path);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setProgress(0);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMax(total);
            progressDialog.show();
        }
    }

    /**
     * Opens ShowFragmentActivity on the backup tab, passing the enum name as "type" and the
     * notification flag as "NOTI".
     */
    private void openBackup(boolean fromNoti) {
        Intent intent = new Intent(getContext(), ShowFragmentActivity.class);
        TabItems tabItem = TabItems.BACKUP;
        intent.putExtra("type", tabItem.name());
        intent.putExtra("NOTI", fromNoti);
        startActivity(intent);
    }

    private void showMessageDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setMessage(R.string.password_lock_message);
        // The OK listener is empty, because an AlertDialog button already closes the dialog.
        alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        alert.create().show();
    }

    /** Shows the stored PREF_RECORD_CALLS, which the start-up prompt may have just turned on. */
    public void refreshRecordCallsSwitch() {
        // The listener is attached, so a change of state runs onCheckedChanged, which stores the
        // value just read.
        recordCallsSwitch.setChecked(Prefs.getBoolean(getContext(), "PREF_RECORD_CALLS", true));
    }
}
