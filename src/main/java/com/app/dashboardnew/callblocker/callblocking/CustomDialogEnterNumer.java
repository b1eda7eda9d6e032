/*
 * Collects a name and number typed by the user and adds them to the block list. Adding means
 * appending to the in-memory list and saving a UserDetails row through dbHelper. Then a fresh
 * adapter is set on the list view and BlockListView's empty-state layout is hidden. Both buttons
 * hide the soft keyboard first. An empty number keeps the dialog open with a toast. A number that
 * dbHelper already holds only shows a toast, and the dialog still closes.
 */
package com.app.dashboardnew.callblocker.callblocking;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.app.autocallrecorder.R;
import com.app.dashboardnew.callblocker.Database.AppSQLiteOpenHelper;
import com.app.dashboardnew.callblocker.adaptor.BlockListContactAdaptor;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class CustomDialogEnterNumer extends Dialog {
    public Activity activity;
    private AppSQLiteOpenHelper dbHelper;
    private EditText nameInput;
    private EditText numberInput;
    private TextView cancelButton, saveButton;
    private ListView list;
    private List<BlockListItems> blockList;

    /**
     * The helper, list view and list are kept as given and changed in place by the save button, so
     * the caller sees the new entry without reloading.
     */
    public CustomDialogEnterNumer(Activity activity, AppSQLiteOpenHelper dbHelper, ListView list, List<BlockListItems> blockList) {
        super(activity);
        this.activity = activity;
        this.dbHelper = dbHelper;
        this.list = list;
        this.blockList = blockList;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        BlockListView.hideDialog();
        System.out.println("00000.....11111");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.t);
        nameInput = (EditText) findViewById(R.id.X0);
        numberInput = (EditText) findViewById(R.id.Y0);
        cancelButton = (TextView) findViewById(R.id.l0);
        saveButton = (TextView) findViewById(R.id.M);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden through the button's window token before the dialog
                // closes.
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(cancelButton.getWindowToken(), 0);
                BlockListView.hideDialog();
                dismiss();
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(saveButton.getWindowToken(), 0);

                String number = numberInput.getText().toString();
                String name;
                // Only the number is required; with an empty number nothing is saved and the
                // dialog stays open so the user can correct it.
                if (number.length() > 0) {
                    // A blank name is stored as "Unknown", the same placeholder ListRecent uses
                    // for call log rows without a name.
                    if (nameInput.getText().length() <= 0) {
                        name = "Unknown";
                    } else {
                        name = nameInput.getText().toString();
                    }
                    // The duplicate check asks the database, not blockList, so a number saved
                    // earlier is caught even if the in-memory list was built separately.
                    if (!AppSQLiteOpenHelper.containsBlockedNumber(number, dbHelper)) {
                        // The in-memory list is updated before the database insert, so the rebuilt
                        // adapter below already contains the new row.
                        blockList.add(new BlockListItems(number, name));
                        Calendar cal = Calendar.getInstance();
                        // The pattern gives day/month/year followed by 24-hour time with seconds,
                        // and this string is stored as the record's date.
                        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
                        String date = sdf.format(cal.getTime());
                        // The three-argument constructor also fills normalizedNumber by stripping
                        // spaces from the number.
                        UserDetails info = new UserDetails(name, number, date);
                        dbHelper.addContact(info);
                        if (blockList.size() > 0) {
                            // A new adapter over the whole list replaces the old one so the list
                            // view redraws with the added row.
                            BlockListContactAdaptor adapter = new BlockListContactAdaptor(activity, blockList);
                            list.setAdapter(adapter);
                            // emptyLayout is a static field of BlockListView, shared with that
                            // screen, and it is hidden once the list has entries.
                            if (BlockListView.emptyLayout.getVisibility() == View.VISIBLE) {
                                BlockListView.emptyLayout.setVisibility(View.GONE);
                            }
                        }

                    } else {
                        Toast.makeText(activity, "Contact Is Already Added", Toast.LENGTH_SHORT).show();
                    }
                    // Reached for both a new number and a duplicate, so the dialog closes either
                    // way once a number was entered.
                    BlockListView.hideDialog();
                    dismiss();
                } else {
                    Toast.makeText(activity, "Please enter the number", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
