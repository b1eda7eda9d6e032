/*
 * Shows the list of blocked phone numbers stored through AppSQLiteOpenHelper, lets the user add
 * numbers from contacts or by typing them, filters the list by a search query, and opens
 * BlockListHistory for a tapped entry. onCreate loads the stored rows into blockItems. That same
 * list object is handed to the add dialogs, so items they append show up here. Static fields hold
 * the database helper and the overlay and empty-state layouts, so the dialogs can reach them
 * through static methods. Those calls assume onCreate has already run.
 */
package com.app.autocallrecorder.callblocker.callblocking;

import static android.Manifest.permission.READ_PHONE_STATE;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.app.autocallrecorder.R;
import com.app.autocallrecorder.callblocker.Database.AppSQLiteOpenHelper;
import com.app.autocallrecorder.callblocker.adaptor.BlockListContactAdaptor;
import com.google.android.material.snackbar.Snackbar;

import engine.app.adshandler.AHandler;
import engine.app.analytics.AppAnalyticsKt;
import engine.app.server.v2.Slave;
import engine.app.serviceprovider.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

public class BlockListView extends AppCompatActivity
{

	/**
	 * Static so that addBlockedContact, which has no instance, can use it. It is assigned in
	 * onCreate and stays null until the activity has been created once.
	 */
	private static AppSQLiteOpenHelper dbHelper;
	/**
	 * Made visible while the contact block dialog is open. hideDialogLayout hides it again, and
	 * the dialogs call that on confirm, cancel and back.
	 */
	private static LinearLayout overlayLayout;
	public static boolean inRecentMode;
	/**
	 * Public and static so that CustomDialogEnterNumer can hide the empty-state view after it adds
	 * a number.
	 */
	public static RelativeLayout emptyLayout;
	public static RelativeLayout noResultsLayout;
	private static LinearLayout bannerLayout;
	AHandler adHandler;
	private MediaPreferences preferences;
	private ListView listView;
	private EditText searchEditText;
	private ImageView searchIcon;
	private BlockListContactAdaptor adapter;
	/**
	 * The list behind the adapter held in the adapter field. It starts as blockItems and becomes
	 * the filtered list after a search, so item clicks map each position to the row actually on
	 * screen.
	 */
	private List<BlockListItems> shownItems;
	private boolean contactsLoaded;
	private String selectedNumber = null;
	private String selectedName = null;
	/**
	 * The full blocked list, rebuilt from the database. It is shared by reference with the add
	 * dialogs, which is why it is cleared and refilled in place rather than replaced.
	 */
	private List<BlockListItems> blockItems = null;
	private List<UserDetails> blockedUsers = null;
	public int pendingAction;
	private LinearLayout adContainer;
	private ImageView closeButton;
	private ImageView addButton;
	Handler handler;

	/**
	 * Only when isNumberBlocked reports the number absent does this append it to contacts and
	 * store it with the current time; otherwise only a toast is shown. The new adapter over
	 * contacts replaces the list's adapter without updating the activity's adapter field, and the
	 * item click listener allows for that. The size check after an append always passes, so every
	 * successful add hides the empty-state view.
	 */
	public static void addBlockedContact(String number, String name, final ListView listView, List<BlockListItems> contacts, final Activity activity) {
		if (!AppSQLiteOpenHelper.isNumberBlocked(number, dbHelper)) {
			contacts.add(new BlockListItems(number, name));
			Calendar cal = Calendar.getInstance();
			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
			String dateString = sdf.format(cal.getTime());
			UserDetails details = new UserDetails(name, number, dateString);
			dbHelper.insertContact(details);
			System.out.println("BlockListView.onActivityResult  " + dbHelper + "  " + number);
			if (contacts.size() > 0) {
				listView.setAdapter(new BlockListContactAdaptor(activity, contacts));
				emptyLayout.setVisibility(View.GONE);
			}
		} else {
			Toast.makeText(activity, "Contact Is Already Added", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Request code 100 sends the result to the case 100 branch of onRequestPermissionsResult,
	 * which opens the contact picker once permission is granted. When a rationale is due, the
	 * request waits until the user presses Ok on an indefinite snackbar.
	 */
	private void requestPermissionWithRationale(final String permission, String rationale) {
		
		if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
			Snackbar.make(findViewById(R.id.p), rationale, Snackbar.LENGTH_INDEFINITE).setAction("Ok", new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ActivityCompat.requestPermissions(BlockListView.this, new String[]{permission}, 100);
				}
			}).show();
		} else {
			ActivityCompat.requestPermissions(this, new String[]{permission}, 100);
		}
	}

	/**
	 * With permission already granted the phone picker opens at once; otherwise it opens later
	 * from onRequestPermissionsResult. Both paths use request code 1001, which onActivityResult
	 * handles.
	 */
	private void pickContact() {
		if (ContextCompat.checkSelfPermission(getApplicationContext(), "android.permission.READ_CONTACTS") != PackageManager.PERMISSION_GRANTED) {
			requestPermissionWithRationale("android.permission.READ_CONTACTS", "Allows an application to read the user's contacts data.");
		} else {
			Intent i = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
			startActivityForResult(i, 1001);
		}
	}

	/**
	 * n is the query length. An item is kept if its name or number contains the query, ignoring
	 * case.
	 */
	private void filterList(int n, String searchString) {
		ArrayList<BlockListItems> filteredNumbers = new ArrayList<>();
		searchString = searchString.toLowerCase();
		Iterator iterator = blockItems.iterator();
		// Collects items whose name or number contains the query
		while (true) {
			BlockListItems model;
			do {
				if (!iterator.hasNext()) {
					// With no matches, an empty query shows either the empty-state view (nothing
					// stored) or the full list. A non-empty query shows an empty adapter together
					// with the no-results view.
					if (filteredNumbers.size() == 0) {
						if (blockItems.size() == 0 && searchString.length() <= 0) {
							noResultsLayout.setVisibility(View.GONE);
							emptyLayout.setVisibility(View.VISIBLE);
						} else if (blockItems.size() > 0 && searchString.length() <= 0) {
							adapter = new BlockListContactAdaptor(BlockListView.this, blockItems);
							shownItems = blockItems;
							listView.setAdapter(adapter);
							noResultsLayout.setVisibility(View.GONE);
							emptyLayout.setVisibility(View.GONE);
						} else if (filteredNumbers.size() == 0 && searchString.length() > 0) {
							adapter = new BlockListContactAdaptor(BlockListView.this, filteredNumbers);
							shownItems = filteredNumbers;
							listView.setAdapter(adapter);
							noResultsLayout.setVisibility(View.VISIBLE);
							emptyLayout.setVisibility(View.GONE);
						} else {
							noResultsLayout.setVisibility(View.VISIBLE);
							if (emptyLayout.getVisibility() == View.VISIBLE) {
								emptyLayout.setVisibility(View.GONE);
							}
						}
					} else {
						
						adapter = new BlockListContactAdaptor(BlockListView.this, filteredNumbers);
						shownItems = filteredNumbers;
						listView.setAdapter(adapter);
						noResultsLayout.setVisibility(View.GONE);
						emptyLayout.setVisibility(View.GONE);
						return;
					}

					return;
				}
				model = (BlockListItems) iterator.next();
			} while (!model.getName().toLowerCase().contains(searchString) && !model.getNumber().toLowerCase().contains(searchString));
			filteredNumbers.add(model);
		}
	}

	private void showPermissionDialog(String message, DialogInterface.OnClickListener onClickListener) {
		new AlertDialog.Builder(this)
				.setMessage(message)
				.setPositiveButton("Yes", onClickListener)
				.setNegativeButton("NO", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				})
				.create()
				.show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		System.out.println("BlockListView.onActivityRequestttcode...." + requestCode + "  " + resultCode);
		// Only request code 1001, the contact picker, is handled, and cancelled picks are ignored.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case 1001:
					 getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null).moveToFirst();
					 try {
						 // The picked row's URI is queried for its number and display name, and a
						 // null or empty name is shown as "Unknown". Any exception thrown here is
						 // printed and the pick is dropped.
						 Uri uri = data.getData();
						 Cursor cursor = getContentResolver().query(uri, null, null, null, null);
						 if (cursor.moveToFirst()) {
							 int phoneIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
							 int nameIndex = cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME);
							 selectedNumber = cursor.getString(phoneIndex);
							 selectedName = cursor.getString(nameIndex);
							 // fromRecentList is false, so confirming only adds the contact and
							 // does not pop the fragment back stack.
							 Dialog dialog = new CustomDialogBlock(this,false,
									 selectedName != null && selectedName.length() > 0 ? selectedName : "Unknown", selectedNumber, listView, blockItems);
							 // The overlay stays visible until the dialog calls hideDialogLayout.
							 overlayLayout.setVisibility(View.VISIBLE);
							 dialog.show();
						 } else {
							 Toast.makeText(this, " Sorry!! unable to add, please enter name and numner for block this contact ", Toast.LENGTH_SHORT).show();
						 }
						 cursor.close();
					 } catch (Exception e) {
						 e.printStackTrace();
					 }
					break;
			}
		}
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.s);
		Toolbar toolbar = findViewById(R.id.x4);
		toolbar.setTitle(getApplicationContext().getResources().getString(R.string.n));
		toolbar.setTitleTextColor(Color.WHITE);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		listView = findViewById(R.id.H);
		emptyLayout = findViewById(R.id.L0);
		noResultsLayout = findViewById(R.id.D2);
		noResultsLayout.setVisibility(View.GONE);
		adHandler = AHandler.getInstance();
		preferences = new MediaPreferences(BlockListView.this);
		dbHelper = new AppSQLiteOpenHelper(BlockListView.this);
		adContainer = findViewById(R.id.y1);
		// A banner is added only when Utils.isNetworkConnected is true and Slave.hasPurchased is
		// false; otherwise the container is hidden.
		if (Utils.isNetworkConnected(this) && !Slave.hasPurchased(this)) {
			adContainer.setVisibility(View.VISIBLE);
			adContainer.addView(adHandler.getBannerView(BlockListView.this));
		} else {
			adContainer.setVisibility(View.GONE);
		}
		bannerLayout = findViewById(R.id.I0);
		overlayLayout = findViewById(R.id.G);
		overlayLayout.setVisibility(View.GONE);
		contactsLoaded = false;
		// blockItems must exist before the add button and the text watchers run, because they pass
		// or refill this same list.
		blockItems = new ArrayList<>();
		shownItems = blockItems;
		blockedUsers = new ArrayList<>();
		blockedUsers = dbHelper.getAllContacts();
		inRecentMode = false;
		searchEditText = findViewById(R.id.X3);
		searchIcon = findViewById(R.id.U3);
		closeButton = findViewById(R.id.K);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		handler = new Handler();
		addButton = findViewById(R.id.L2);
		addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// Option 1 picks from contacts and option 2 opens the manual entry dialog. Each
				// logs an analytics event and requests a full-screen ad first.
				BlockedPrompt prompt = new BlockedPrompt(BlockListView.this, new BlockedPrompt.OnRecentCallCallBack() {
					@Override
					public void onOptionSelected(int option) {
						if (option == 1) {
							AppAnalyticsKt.trackEvent(v.getContext(), "CallBlockTypeContact", "AN_BlocK_Contact_In_CallBlocker");
							adHandler.showFullAds(BlockListView.this, false);
							pickContact();
						} else if (option == 2) {
							AppAnalyticsKt.trackEvent(v.getContext(), "CallBlockTypeEnterNumber", "BlocK_EnterNumber_In_CallBlocker");
							adHandler.showFullAds(BlockListView.this, false);
                                    new CustomDialogEnterNumer(BlockListView.this, dbHelper, listView, blockItems).show();
                         }
					 }
				});
				prompt.show();
			}
		});
		// Stored rows are copied into blockItems. When the database has none, the empty-state view
		// stays as laid out.
		if (blockedUsers.size() > 0) {
			for (int i = 0; i < blockedUsers.size(); i++) {
				blockItems.add(new BlockListItems(blockedUsers.get(i).getNumber(), blockedUsers.get(i).getName()));
			}
			adapter = new BlockListContactAdaptor(BlockListView.this, blockItems);
			listView.setAdapter(adapter);
			emptyLayout.setVisibility(View.GONE);
		}

		searchEditText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchEditText.setHint("");
				searchEditText.setCursorVisible(true);
			}
		});

		searchEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Each keystroke reloads blockItems from the database, so the filter always runs
				// against the stored list, including numbers added since the last search. Clearing
				// in place keeps the list object the dialogs hold.
				blockItems.clear();
				blockedUsers = dbHelper.getAllContacts();
				for (int i = 0; i < blockedUsers.size(); i++) {
					blockItems.add(new BlockListItems(blockedUsers.get(i).getNumber(), blockedUsers.get(i).getName()));
				}
				// An empty query restores the "Search" hint that the click listener clears.
				int n = s.length();
				if (n <= 0) {
					searchEditText.setHint("Search");
				}
				filterList(n, s.toString());
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		// Hides the keyboard and reruns the filter with whatever text is already in the search
		// box.
		searchIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchEditText.setVisibility(View.VISIBLE);
				searchEditText.setCursorVisible(true);
				searchEditText.performClick();

				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(searchIcon.getWindowToken(), 0);
				int n = searchEditText.getText().length();
				filterList(n, searchEditText.getText().toString());
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				adHandler.showFullAds(BlockListView.this, false);
				// The adapter field tracks the adapter set by filterList or onCreate. When the
				// list shows an adapter set elsewhere, such as after addBlockedContact, positions
				// are read from blockItems instead. For example, after a filter that leaves two of
				// five items, position 1 is the second match, not the second stored number.
				List<BlockListItems> items = parent.getAdapter() == adapter ? shownItems : blockItems;
				String name = items.get(position).getName();
				String number = items.get(position).getNumber();
				Intent i = new Intent(BlockListView.this, BlockListHistory.class);
				i.putExtra("name", name);
				i.putExtra("number", number);
				startActivity(i);
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.l, menu);
		MenuItem searchItem = menu.findItem(R.id.b);
		SearchView searchView = (SearchView) searchItem.getActionView();
		// The search box inside the toolbar SearchView gets the same reload-and-filter watcher as
		// the search field in the layout.
		final EditText searchEditText = searchView.findViewById(R.id.search_src_text);
		searchEditText.setTextColor(Color.WHITE);
		searchEditText.setHintTextColor(getResources().getColor(R.color.k));
		searchEditText.setCursorVisible(true);

		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.showSoftInput(searchEditText, InputMethodManager.SHOW_IMPLICIT);
		searchEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				blockItems.clear();
				blockedUsers = dbHelper.getAllContacts();
				for (int i = 0; i < blockedUsers.size(); i++) {
					blockItems.add(new BlockListItems(blockedUsers.get(i).getNumber(), blockedUsers.get(i).getName()));
				}
				int n = s.length();
				if (n <= 0) {
					searchEditText.setHint("Search");
				}
				filterList(n, s.toString());
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(@NonNull MenuItem item) {
		switch (item.getItemId())
		{
			case android.R.id.home:
				finish();
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		switch(requestCode) {
			// Request code 1 reads two results. If either is denied and a rationale is due for
			// READ_PHONE_STATE or CALL_PHONE, a dialog asks again, and its NO button finishes the
			// activity. When both are granted, pendingAction selects the contact pick (1), the
			// recent-calls fragment (2) or manual entry (3).
			case 1:
				if (grantResults.length > 0) {
				boolean phonePermissionAccepted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
				boolean contactsPermissionAccepted = grantResults[1] == PackageManager.PERMISSION_GRANTED;
				if (!phonePermissionAccepted || !contactsPermissionAccepted) {
					if (shouldShowRequestPermissionRationale(READ_PHONE_STATE) || shouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE)) {
						showPermissionDialog(getResources().getString(R.string.N0), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								@SuppressLint("InlinedApi") String[] permissions = {READ_PHONE_STATE,Manifest.permission.CALL_PHONE};
								requestPermissions(permissions, 1);
							}
						});
					}
				} else {
					switch (pendingAction) {
						case 1:
							adHandler.showFullAds(BlockListView.this, false);
							pickContact();
							break;
						case 2:
							adHandler.showFullAds(BlockListView.this,false);
							// The recent mode flag and the delete flag are set before the fragment
							// is shown. The transaction goes on the back stack so that a dialog
							// can pop it after a block from that list.
							inRecentMode = true;
							preferences.setDeleteEnabled(true);
							ListRecent list = new ListRecent();
							list.attach(BlockListView.this, blockItems, listView);
							FragmentTransaction ft = getFragmentManager().beginTransaction();
							ft.replace(R.id.r0, list);
							ft.addToBackStack(null);
							ft.commit();
							break;
						case 3:
							adHandler.showFullAds(BlockListView.this,false);
							Dialog dialog = new CustomDialogEnterNumer(BlockListView.this, dbHelper, listView, blockItems);
							dialog.show();
							break;
					}
				}
			}
			break;
			// The picker opened here is the contacts list narrowed to phone entries by the MIME
			// type. Its result also arrives as request code 1001.
			case 100:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
					intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
					startActivityForResult(intent, 1001);
				}
				break;
		}
	}

	/**
	 * Relies on onCreate having assigned overlayLayout.
	 */
	public static void hideDialogLayout() {
		overlayLayout.setVisibility(View.GONE);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
}
