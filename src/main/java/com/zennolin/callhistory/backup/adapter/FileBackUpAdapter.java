/*
 * Shows backup files as list rows and tracks a multi-select mode over them. onBindViewHolder fills
 * each row from items and wires its listeners. A long press turns on inSelectionMode and rebinds
 * every row, so checkboxes replace the details buttons. Checkbox clicks go through onCheckChanged,
 * which keeps checkedStates, selectedItems and the CounterSelection count in step; row and details
 * taps outside selection mode go to OnItemListener. clearSelection leaves the mode and resets the
 * selection state, and setItems swaps the list while resizing the flag array.
 */
package com.zennolin.callhistory.backup.adapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zennolin.callhistory.R;
import com.zennolin.callhistory.backup.FileBackUpList;
import com.zennolin.callhistory.callback.CallBackupCallback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;

import org.jetbrains.annotations.NotNull;

public class FileBackUpAdapter extends RecyclerView.Adapter<FileBackUpAdapter.ViewHolder> {


    public static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView title;
        private TextView date;
        private Button detailsButton;
        private CheckBox checkBox;

        public ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            date = itemView.findViewById(R.id.date);
            detailsButton = itemView.findViewById(R.id.details);
            checkBox = itemView.findViewById(R.id.checkbox);

        }
    }

    private Activity activity;
    private List<FileBackUpList> items;
    private CallBackupCallback callback;
    public OnItemListener itemListener;
    /**
     * Receives the selected count after every checkbox toggle. setCounterSelection must be called
     * before the first toggle, because onCheckChanged calls it without a null check.
     */
    private CounterSelection counterSelection;

    /**
     * Turns each item's Long date into row text; SimpleDateFormat accepts a Number here and reads
     * it as epoch milliseconds.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy , HH:mm aa");
    /**
     * True from a long press until clearSelection. At bind time it decides whether rows show
     * checkboxes or details buttons, and it decides what a row tap does.
     */
    boolean inSelectionMode = false;
    /**
     * Items whose checkboxes are ticked, in tick order; its size is the count reported to
     * CounterSelection.
     */
    public List<FileBackUpList> selectedItems = new ArrayList<>();

    /**
     * One checked flag per adapter position. It is sized from the list given to the constructor,
     * and setItems resizes it to the new list.
     */
    public boolean[] checkedStates;

    public FileBackUpAdapter(Activity activity, List<FileBackUpList> items, CallBackupCallback callback, OnItemListener itemListener) {
        this.activity = activity;
        this.items = items;
        this.callback = callback;
        this.itemListener = itemListener;
        this.checkedStates = new boolean[items.size()];
        Log.d("TAG", "FileBackUpAdapter: " + checkedStates.length);
    }

    /**
     * The checkbox has already toggled, so its new state is copied into checkedStates. The item is
     * then added to or removed from selectedItems; remove drops the first element equal to it. The
     * new size is reported either way, so ticking two rows and then unticking one reports 1, 2, 1.
     */
    private void onCheckChanged(int position, View v) {
        CheckBox checkBox = (CheckBox) v;
        checkedStates[position] = checkBox.isChecked();
        if (selectedItems != null) {
            if (checkBox.isChecked()) {
                Log.d("TAG", "onBindViewHolder0: ");
                selectedItems.add(items.get(position));
                counterSelection.onCountChanged(selectedItems.size());
            } else {
                Log.d("TAG", "onBindViewHolder1: ");
                selectedItems.remove(items.get(position));
                counterSelection.onCountChanged(selectedItems.size());
            }
        } else {
            Log.d("TAG", "onCheckedChanged: ");
        }
    }

    /**
     * In selection mode a row tap acts like a checkbox tap. performClick toggles the box and runs
     * its listener, so onCheckChanged updates the selection before the flag is read back. Outside
     * selection mode the tap is passed on as an item click.
     */
    private void onRowClick(ViewHolder holder, int position, View v) {
        Log.d("TAG", "onClick: " + inSelectionMode);
        if (inSelectionMode) {
            holder.checkBox.performClick();
            checkedStates[position] = holder.checkBox.isChecked();
        } else {
            itemListener.onItemClick(v, position);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        FileBackUpList item = items.get(position);
        String filenameWithoutExtension = item.getFileName();
        holder.title.setText(filenameWithoutExtension);
        Long value = item.getDate();
        holder.date.setText(dateFormat.format(value));
        Log.d("TAG", "onClick3: " + position + "," + checkedStates[position]);
        // Holders are recycled, so the tick is restored from checkedStates; without this a reused
        // row would show the previous row's state.
        holder.checkBox.setChecked(checkedStates[position]);
        holder.detailsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemListener.onItemClick(v, position);
            }
        });
        // A long press switches the list into selection mode.
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                inSelectionMode = true;
                // The checkbox may still be hidden here, but performClick fires its listener
                // anyway, so the pressed row becomes the first selected item.
                holder.checkBox.performClick();
                Log.d("TAG", "onClick2: " + inSelectionMode);
                checkedStates[position] = holder.checkBox.isChecked();
                itemListener.onItemLongClick(v, position);
                // Rebinds every row so all of them switch to checkboxes now that the mode is on.
                notifyDataSetChanged();
                return true;
            }
        });
        holder.checkBox.setOnClickListener(v -> onCheckChanged(position, v));
        if (inSelectionMode) {
            Log.d("TAG", "onClick1: " + inSelectionMode);
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.detailsButton.setVisibility(View.GONE);
        } else {
            holder.checkBox.setVisibility(View.GONE);
            holder.detailsButton.setVisibility(View.VISIBLE);
        }
        holder.itemView.setOnClickListener(view -> onRowClick(holder, position, view));
    }

    /**
     * Leaves selection mode, empties selectedItems and sets every flag false, then rebinds all
     * rows so the details buttons return.
     */
    public void clearSelection() {
        inSelectionMode = false;
        selectedItems.clear();
        for (int i = 0; i < checkedStates.length; i++) {
            if (checkedStates[i]) {
                checkedStates[i] = false;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Replaces the list reference and resizes checkedStates to match it. Existing flags and
     * selectedItems keep their old contents.
     */
    public void setItems(@NotNull ArrayList<FileBackUpList> fileBackUpList) {
        this.items = fileBackUpList;
        // copyOf keeps flags by position and pads with false or truncates. With five flags, a
        // three-item list keeps the first three flags, and a seven-item list adds two false ones.
        this.checkedStates = Arrays.copyOf(checkedStates, fileBackUpList.size());
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NotNull
    public List<FileBackUpList> getItems() {
        return items;
    }

    public void logSelectionReset() {
        Log.d("TAG", "setSlectionZero123: ");
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        View v = inflater.inflate(R.layout.card_list, parent, false);
        return new ViewHolder(v);
    }

    public void setCounterSelection(CounterSelection counterSelection) {
        this.counterSelection = counterSelection;
    }

    public interface CounterSelection {
        public void onCountChanged(int i);
    }

    /**
     * Cancels the dialog from a task handed to executor rather than on the clicking thread;
     * executor must be assigned before any click.
     */
    static class ExecutorCancelListener implements DialogInterface.OnClickListener {
        ExecutorService executor;

        @Override
        public void onClick(final DialogInterface dialogInterface, int n) {
            this.executor.execute(new Runnable() {
                @Override
                public void run() {
                    dialogInterface.cancel();
                }
            });
        }
    }

    static class CancelListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(final DialogInterface dialogInterface, final int n) {
            dialogInterface.cancel();
        }
    }

    /**
     * Receives details-button taps, row taps outside selection mode, and the long press that
     * starts selection, each with the bound position.
     */
    public interface OnItemListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);

    }

}
