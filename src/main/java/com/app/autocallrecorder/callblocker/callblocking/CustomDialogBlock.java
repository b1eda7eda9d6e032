/*
 * Confirmation dialog for blocking one already chosen number, showing its name and number. Confirm
 * hands the pair to BlockListView.addBlockedContact, which stores it and refreshes the given list
 * view, and then pops the fragment back stack when the dialog was opened from the recent list.
 * Cancel and back only close it. Every exit path calls BlockListView.hideDialogLayout.
 */
package com.app.autocallrecorder.callblocker.callblocking;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.app.autocallrecorder.R;

import java.util.List;

public class CustomDialogBlock extends Dialog
{
	public Activity activity;
	String displayName;
	String number;
	private ListView listView;
	private boolean fromRecentList;
	private List<BlockListItems> blockItems;
	private TextView nameView;
	private TextView numberView;
	private TextView cancelButton;
	private TextView confirmButton;
	private MediaPreferences preferences;

	public CustomDialogBlock(Activity activity, boolean fromRecentList, String displayName, String number, ListView listView, List<BlockListItems> blockItems) {
		super(activity);
		this.activity = activity;
		this.fromRecentList = fromRecentList;
		this.displayName = displayName;
		this.number = number;
		this.listView = listView;
		this.blockItems = blockItems;
	}

	@Override
	public void onBackPressed() {
		// preferences is created in onCreate, which has already run by the time the dialog can
		// receive a back press.
		preferences.setDeleteEnabled(true);
		super.onBackPressed();
		BlockListView.hideDialogLayout();
		System.out.println("00000.....3333");
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.u);
		preferences = new MediaPreferences(activity);
		nameView = findViewById(R.id.X0);
		numberView = findViewById(R.id.Y0);
		cancelButton = findViewById(R.id.l0);
		confirmButton = findViewById(R.id.M);
		numberView.setText(number);
		nameView.setText(displayName);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel and back set the delete flag to true, while confirm leaves it unchanged.
				preferences.setDeleteEnabled(true);
				BlockListView.hideDialogLayout();
				dismiss();
			}
		});
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BlockListView.addBlockedContact(number, displayName, listView, blockItems, activity);
				// When the dialog was opened from the recent calls fragment, that fragment is
				// popped so the block list shows again.
				if (fromRecentList) {
					activity.getFragmentManager().popBackStack();
				}
				BlockListView.hideDialogLayout();
				dismiss();
			}
		});
	}
}
