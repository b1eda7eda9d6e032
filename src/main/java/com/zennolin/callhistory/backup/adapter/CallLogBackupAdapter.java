/*
 * RecyclerView adapter that lists call-log entries for backup and supports a selection mode. A
 * long press enters selection mode and checks that row; after that, tapping a row toggles its
 * checkbox instead of reaching the click listener. Selection is tracked twice: checkedStates by
 * position and selectedLogs as CallLog objects. CounterSelection receives the new count after each
 * toggle. After confirmation, deleteSelected removes checked rows from the adapter's own copy, and
 * restoreSelected writes selected entries into the system call log. Both report the remaining size
 * through CallBackupCallback.
 */
package com.zennolin.callhistory.backup.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zennolin.callhistory.R;
import com.zennolin.callhistory.backup.BackupDataHandler;
import com.zennolin.callhistory.backup.CallLog;
import com.zennolin.callhistory.callback.CallBackupCallback;
import com.zennolin.callhistory.listener.RecyclerViewClickListener;
import com.zennolin.callhistory.utils.AppUtils;
import com.zennolin.callhistory.utils.CircleImageView;
import com.bumptech.glide.Glide;
import com.q4u.autodelete.utils.Utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class CallLogBackupAdapter extends RecyclerView.Adapter<CallLogBackupAdapter.ViewHolder> {
    private List<CallLog> callLogs;
    private RecyclerViewClickListener clickListener;
    /**
     * Indexed by adapter position and sized to the list at construction; whenever callLogs changes
     * length this array must be rebuilt, as deleteSelected does.
     */
    public boolean[] checkedStates;

    public boolean inSelectionMode;
    /**
     * Kept in step with checkedStates; unchecking removes through List.remove(Object), so matching
     * relies on CallLog.equals.
     */
    private List<CallLog> selectedLogs;
    private Activity activity;
    private CallBackupCallback callback;
    /**
     * Example output: a call at 14:30 on 5 March formats as "05 Mar , 14:30 PM", since HH gives
     * the 24-hour hour alongside the am/pm marker.
     */
    DateFormat dateFormat = new SimpleDateFormat("dd MMM , HH:mm aa");
    /**
     * Stays null until setCounterSelection is called; onCheckChanged and onItemLongClick call it
     * without a check, so it must be set before the user can tap or long-press.
     */
    private CounterSelection counterSelection=null;


    public static class ViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout layout;
        private ImageView iconIncoming, iconOutgoing, iconMissed;
        private TextView title, duration, date;
        private CheckBox checkBox;
        private CircleImageView avatar;

        public ViewHolder(View view) {
            super(view);

            layout = view.findViewById(R.id.callLog);
            title = view.findViewById(R.id.name);
            iconIncoming = view.findViewById(R.id.incoming);
            iconOutgoing = view.findViewById(R.id.outgoing);
            iconMissed = view.findViewById(R.id.missed);
            duration = view.findViewById(R.id.duration);
            date = view.findViewById(R.id.date);
            checkBox = view.findViewById(R.id.checkbox);
            avatar = view.findViewById(R.id.img);
        }
    }

    public CallLogBackupAdapter(Activity activity, List<CallLog> callLogs, RecyclerViewClickListener clickListener, CallBackupCallback callback) {
        this.activity = activity;
        this.clickListener = clickListener;
        // The adapter works on its own ArrayList copy, so deletions here do not change the
        // caller's list.
        this.callLogs = new ArrayList<>(callLogs);
        selectedLogs = new ArrayList<>();
        this.callback = callback;
        checkedStates = new boolean[callLogs.size()];
    }



    @NonNull
    @Override
    public CallLogBackupAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CallLogBackupAdapter.ViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_call_log, parent, false));
    }





    @Override
    public int getItemCount() {
        return callLogs.size();
    }


    /**
     * Runs after the click has already toggled the box, so isChecked reports the new state that is
     * mirrored into both selection structures.
     */
    private void onCheckChanged(int position, CallLog callLog, View view) {
        CheckBox checkBox = (CheckBox) view;
        checkedStates[position] = checkBox.isChecked();
        if (checkBox.isChecked()) {
            selectedLogs.add(callLog);
        } else {
            selectedLogs.remove(callLog);
        }
        counterSelection.onCountChanged(selectedLogs.size());

    }

    /**
     * In selection mode, performClick fires the checkbox's listener, so a row tap goes through
     * onCheckChanged and keeps the array, list and counter consistent.
     */
    private void onItemClick(ViewHolder holder, int position, View view) {
        if (inSelectionMode) {
            holder.checkBox.performClick();
        } else {
            clickListener.onItemClick(view, position);
        }
    }

    /**
     * Enters selection mode and checks the pressed row; wasChecked stops a second long press on an
     * already checked row from adding it twice. notifyDataSetChanged rebinds every row so all
     * checkboxes appear, and returning true consumes the long press.
     */
    private boolean onItemLongClick(int position, CallLog callLog, View view) {
        inSelectionMode = true;
        boolean wasChecked = checkedStates[position];
        checkedStates[position] = true;
        // The flag was just set to true, so only the add branch runs here, for a row not yet
        // selected.
        if (checkedStates[position]) {
            if (!wasChecked) selectedLogs.add(callLog);
        } else {
            selectedLogs.remove(callLog);
        }
        counterSelection.onCountChanged(selectedLogs.size());
        notifyDataSetChanged();
        clickListener.onItemLongClick(view, position);
        return true;
    }
    public void setCounterSelection(CounterSelection counterSelection){
        this.counterSelection=counterSelection;
    }

    /**
     * Receives the number of selected logs after each checkbox change or long press.
     */
    public interface CounterSelection{
        void onCountChanged(int i);
    }
    /**
     * Leaves selection mode and clears both structures, then rebinds so every checkbox is hidden;
     * counterSelection is not notified here.
     */
    public void clearSelection() {
        inSelectionMode = false;
        selectedLogs.clear();
        for (int i = 0; i < callLogs.size(); i++) {
            if (checkedStates[i]) {
                checkedStates[i] = false;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Does nothing but show a toast when nothing is selected; otherwise the removal runs inside
     * the dialog listener's onCancel, and onConfirm has no body.
     */
    public void deleteSelected() {
        if (selectedLogs.size() > 0) {
            Utils.ADialogClicked al = new Utils.ADialogClicked() {
                @Override
                public void onConfirm() {

                }

                @Override
                public void onCancel(Dialog dialog) {
                    // Remove from the end so earlier removals don't shift later indices
                    for (int i = callLogs.size() - 1; i >= 0; i--) {
                        int finalI = i;
                        if (checkedStates[finalI]) {
                            // Each removal runs directly on the main thread, in descending index
                            // order, before the adapter is notified.
                            removeItemAndDismiss(finalI, dialog);
                        }
                    }
                    // Old indices no longer match once rows are gone. For example, with 5 rows and
                    // rows 1 and 3 checked, the loop removes 3 and then 1, leaving 3 rows and a
                    // fresh all-false array of 3.
                    checkedStates = new boolean[callLogs.size()];
                    selectedLogs.clear();
                    notifyDataSetChanged();

                    // Reports how many rows remain after the deletion.
                    callback.onBackupResult(callLogs.size());
                }

                private void removeItemAndDismiss(int finalI, Dialog dialog) {
                    // Removes by index. The descending order keeps the indices still to remove valid.
                    callLogs.remove(finalI);
                    dialog.dismiss();
                }
            };
            // The dialog receives the title, message and button labels from string resources in
            // this order: delete, delete_this, yes, cancel.
            Utils.showConfirmDialog(activity, al, activity.getResources().getString(R.string.delete), activity.getResources().getString(R.string.delete_this), activity.getResources().getString(R.string.yes), activity.getResources().getString(R.string.cancel));
        } else {
            Toast.makeText(activity, activity.getResources().getString(R.string.zero_selected), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Inserts the selected calls into the call log, skipping those whose date is already there.
     */
    public void restoreSelected() {
        // Dates are fetched once before the loop; a selected call is skipped when any existing row
        // has the same millisecond date string, whatever its number.
        ArrayList<String> existingDates = BackupDataHandler.getExistingDates(activity);
        for (CallLog callLog : selectedLogs) {
            if (!existingDates.contains(callLog.getDate())) {
                // Only the cached name, type, date, duration and number are written; the photo URI
                // held by CallLog is not restored.
                ContentValues value = new ContentValues();
                value.put(android.provider.CallLog.Calls.CACHED_NAME, callLog.getName());
                value.put(android.provider.CallLog.Calls.TYPE, callLog.getType());
                value.put(android.provider.CallLog.Calls.DATE, callLog.getDate());
                value.put(android.provider.CallLog.Calls.DURATION, callLog.getDuration());
                value.put(android.provider.CallLog.Calls.NUMBER, callLog.getNumber());
                activity.getContentResolver().insert(android.provider.CallLog.Calls.CONTENT_URI, value);
            }
        }
        Toast.makeText(activity, activity.getResources().getString(R.string.restored_successfully), Toast.LENGTH_SHORT).show();
        // Restoring removes nothing from the list, so this reports the unchanged size, and the
        // selection stays as it was.
        callback.onBackupResult(callLogs.size());
    }

    @Override
    public void onBindViewHolder(@NonNull CallLogBackupAdapter.ViewHolder holder, int position) {
        CallLog callLog = callLogs.get(position);
        // A missing or empty cached name falls back to showing the number.
        if (callLog.getName() != null && !callLog.getName().equals("")) {
            holder.title.setText(callLog.getName());
        } else {
            holder.title.setText(callLog.getNumber());
        }

        if (callLog.getType() == android.provider.CallLog.Calls.INCOMING_TYPE) {
            holder.iconIncoming.setVisibility(View.VISIBLE);
            holder.iconOutgoing.setVisibility(View.GONE);
            holder.iconMissed.setVisibility(View.GONE);
        } else if (callLog.getType() == android.provider.CallLog.Calls.OUTGOING_TYPE) {
            holder.iconIncoming.setVisibility(View.GONE);
            holder.iconOutgoing.setVisibility(View.VISIBLE);
            holder.iconMissed.setVisibility(View.GONE);
        } else if (callLog.getType() == android.provider.CallLog.Calls.MISSED_TYPE) {
            holder.iconIncoming.setVisibility(View.GONE);
            holder.iconOutgoing.setVisibility(View.GONE);
            holder.iconMissed.setVisibility(View.VISIBLE);
        }

        // Duration is shown in seconds, for example "42 s".
        holder.duration.setText(callLog.getDuration() + " s");

        // The stored date is epoch milliseconds as text, parsed here so dateFormat can format it.
        Long date = Long.parseLong(callLog.getDate());
        holder.date.setText(dateFormat.format(date));

        System.out.println("CallLogBackupAdapter.onBindViewHolder " + callLog.getPhotoUri());

        // Any exception while loading the contact image falls back to the placeholder drawable.
        try {
            if (callLog.getName() != null && !callLog.getName().equals("")) {
                if (callLog.getPhotoUri() != null) {
                    AppUtils.companion.loadContactImage(activity, callLog.getPhotoUri(), holder.avatar, callLog.getName(), null);
                } else {
                    Glide.with(activity).load(activity.getResources().getDrawable(R.drawable.person_dummy)).into(holder.avatar);
                }
            } else {
                Glide.with(activity).load(activity.getResources().getDrawable(R.drawable.person_dummy)).into(holder.avatar);
            }
        } catch (Exception e) {
            Glide.with(activity).load(activity.getResources().getDrawable(R.drawable.person_dummy)).into(holder.avatar);
        }


        Log.d("TAG", "onBindViewHolder date: " + callLog.getDate());


        // Holders are recycled, so the checkbox state is always restored from checkedStates rather
        // than left from a previous row.
        holder.checkBox.setChecked(checkedStates[position]);
        if (inSelectionMode) {
            holder.checkBox.setVisibility(View.VISIBLE);
        } else {
            inSelectionMode = false;
            holder.checkBox.setVisibility(View.GONE);
        }

        // Listeners are replaced on every bind, so the captured position and callLog belong to the
        // row now shown; after deletions, notifyDataSetChanged rebinds them to the new positions.
        holder.checkBox.setOnClickListener(view -> onCheckChanged(position, callLog, view));

        holder.layout.setOnClickListener(view -> onItemClick(holder, position, view));

        holder.layout.setOnLongClickListener(view -> onItemLongClick(position, callLog, view));
    }

}
