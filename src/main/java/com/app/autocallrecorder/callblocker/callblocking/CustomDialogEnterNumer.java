/*
 * Dialog for blocking a number the user types, with an optional name. On confirm it repeats the
 * add logic of BlockListView.addBlockedContact using the helper passed in. An empty number keeps
 * the dialog open with a prompt, and an already blocked number shows a toast. A new number is
 * appended to the shared list, stored with a timestamp and shown through a fresh adapter. Cancel
 * and confirm hide the keyboard, and every close path calls BlockListView.hideDialogLayout.
 */
package com.app.autocallrecorder.callblocker.callblocking;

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
import com.app.autocallrecorder.callblocker.Database.AppSQLiteOpenHelper;
import com.app.autocallrecorder.callblocker.adaptor.BlockListContactAdaptor;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class CustomDialogEnterNumer extends Dialog
{
	public Activity activity;
	private AppSQLiteOpenHelper dbHelper;
	private ListView listView;
	private List<BlockListItems> blockItems;
	private EditText nameInput;
	private EditText numberInput;
	private TextView cancelButton;
	private TextView confirmButton;

	/**
	 * blockItems is the same list BlockListView displays, so an item added here appears there once
	 * the adapter is replaced.
	 */
	public CustomDialogEnterNumer(Activity activity, AppSQLiteOpenHelper dbHelper, ListView listView, List<BlockListItems> blockItems) {
		super(activity);
		this.activity = activity;
		this.dbHelper = dbHelper;
		this.listView = listView;
		this.blockItems = blockItems;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		BlockListView.hideDialogLayout();
		System.out.println("00000.....11111");
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.t);
		nameInput = findViewById(R.id.X0);
		numberInput = findViewById(R.id.Y0);
		cancelButton = findViewById(R.id.l0);
		confirmButton = findViewById(R.id.M);
		cancelButton.setOnClickListener(new View.OnClickListener() {
		        @Override
		        public void onClick(View v) {
		                // The keyboard is hidden before dismissing so that it does not stay open
		                // over the activity.
		                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		                imm.hideSoftInputFromWindow(cancelButton.getWindowToken(), 0);
		                BlockListView.hideDialogLayout();
		                dismiss();
			}
		});
		confirmButton.setOnClickListener(new View.OnClickListener() {
		        @Override
		        public void onClick(View v) {
		                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		                imm.hideSoftInputFromWindow(confirmButton.getWindowToken(), 0);
		                String number = numberInput.getText().toString();
		                // Only an empty number is rejected, and the text is used exactly as typed.
		                // For example, a blank name with the number 12345 is stored as name
		                // "Unknown" and number "12345".
		                if (number.length() > 0) {
		                        String name = nameInput.getText().length() > 0 ? nameInput.getText().toString() : "Unknown";
		                        if (!AppSQLiteOpenHelper.isNumberBlocked(number, dbHelper)) {
		                                blockItems.add(new BlockListItems(number, name));
		                                Calendar cal = Calendar.getInstance();
				                // The timestamp pattern is day/month/year followed by 24-hour
				                // time.
				                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
                                                String dateString = sdf.format(cal.getTime());
                                                UserDetails details = new UserDetails(name, number, dateString);
                                                dbHelper.insertContact(details);
                                                // The list has just grown, so this check always
                                                // passes and the list view is rebound to show the
                                                // new entry.
                                                if (blockItems.size() > 0) {
                                                        BlockListContactAdaptor adapter = new BlockListContactAdaptor(activity, blockItems);
                                                        listView.setAdapter(adapter);
                                                        // emptyLayout is the static field set in
                                                        // BlockListView.onCreate, so this depends on that
                                                        // activity having been created.
                                                        if (BlockListView.emptyLayout.getVisibility() == View.VISIBLE) {
                                                               BlockListView.emptyLayout.setVisibility(View.GONE);
                                                        }
						}
					} else {
						Toast.makeText(activity, "Contact Is Already Added", Toast.LENGTH_SHORT).show();
					}
		                        // The dialog closes after either an add or a duplicate warning;
		                        // only an empty number keeps it open.
		                        BlockListView.hideDialogLayout();
		                        dismiss();
		                } else {
		                        Toast.makeText(activity, "Please enter the number", Toast.LENGTH_SHORT).show();
		                }
			}
		});
	}
}
