/*
 * Shows a title-less dialog with a contact's name and number and two buttons, using the activity,
 * list view and block list given at construction. One button turns the shared "delete" preference
 * back on and closes. The other passes the contact to BlockListView.addBlockedContact, may pop the
 * fragment back stack, and closes. Every exit calls BlockListView.hideDialog. The MediaPreferences
 * instance is created in onCreate, so onBackPressed relies on the dialog having been shown first.
 */
package com.app.dashboardnew.callblocker.callblocking;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.app.autocallrecorder.R;

import java.util.List;

public class CustomDialogBlock extends Dialog {
    public Activity activity;
    /**
     * When true, a tap on the add button also pops the activity's fragment back stack after the
     * add; ListRecent always passes true.
     */
    private boolean popBackOnAdd;
    private MediaPreferences preferences;
    private TextView nameText, numberText, blockAllButton, addButton;
    String contactName;
    String contactNumber;
    private List<BlockListItems> blockList;
    private ListView list;

    public CustomDialogBlock(Activity activity, boolean popBackOnAdd, String name, String number, ListView list, List<BlockListItems> blockList) {
        super(activity);
        this.activity = activity;
        this.popBackOnAdd = popBackOnAdd;
        this.contactName = name;
        this.contactNumber = number;
        this.list = list;
        this.blockList = blockList;
    }

    @Override
    public void onBackPressed() {
        // ListRecent clears this flag each time it opens this dialog and ignores row taps while it
        // is false, so setting it here lets the next tap open a dialog again.
        preferences.setDeleteEnabled(true);
        super.onBackPressed();
        BlockListView.hideDialog();
        System.out.println("00000.....3333");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.u);
        preferences= new MediaPreferences(activity);
        nameText = (TextView) findViewById(R.id.X0);
        numberText = (TextView) findViewById(R.id.Y0);
        blockAllButton = (TextView) findViewById(R.id.l0);
        addButton = (TextView) findViewById(R.id.M);
        numberText.setText(contactNumber);
        nameText.setText(contactName);
        blockAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                preferences.setDeleteEnabled(true);
                BlockListView.hideDialog();
                dismiss();
            }
        });
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list view and block list come from the constructor, so the add works on the
                // same objects the caller supplied.
                BlockListView.addBlockedContact(contactNumber, contactName, list,blockList,activity);

                if (popBackOnAdd) {
                    // Uses the platform fragment manager, matching the android.app.Fragment that
                    // ListRecent extends.
                    activity.getFragmentManager().popBackStack();
                }
                BlockListView.hideDialog();
                dismiss();

            }
        });
    }

}
