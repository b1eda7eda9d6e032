/*
 * Lists blocked numbers stored through AppSQLiteOpenHelper and lets the user search them, add new
 * ones and open a number's history. Each keystroke in either search field reloads blockItems from
 * the database and passes the text to filterContacts, which rebinds the list and toggles the empty
 * and no-results layouts. Adding starts at BlockedPrompt: a contact pick needs READ_CONTACTS and
 * returns with code 1001 to open CustomDialogBlock, while typed numbers go to
 * CustomDialogEnterNumer. The database and several layouts are static fields set in onCreate,
 * which the static addBlockedContact and hideDialog depend on.
 */
package com.app.dashboardnew.callblocker.callblocking;

import android.Manifest;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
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
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.app.autocallrecorder.R;
import com.app.dashboardnew.callblocker.Database.AppSQLiteOpenHelper;
import com.app.dashboardnew.callblocker.adaptor.BlockListContactAdaptor;
import com.google.android.material.snackbar.Snackbar;

import engine.app.adshandler.AHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class BlockListView extends AppCompatActivity {

    /**
     * Static so the static addBlockedContact can reach it; it is assigned in onCreate and is null
     * before that.
     */
    private static AppSQLiteOpenHelper database;
    private String contactName = null;
    private String contactNumber = null;
    private List<BlockListItems> blockItems = null;
    private List<UserDetails> blockedContacts = null;
    /**
     * Public static so addBlockedContact can hide emptyLayout; emptyLayout marks an empty block
     * list and noResultsLayout a search with no matches.
     */
    public static RelativeLayout emptyLayout, noResultsLayout;
    private EditText searchBar;
    private static LinearLayout bottomLayout;
    private ImageView searchButton, back, recent;
    private ListView contactList;
    private BlockListContactAdaptor contactAdapter;
    /**
     * The list the current contactAdapter was built from, so a list click can map its position
     * back to the right item after filtering.
     */
    private List<BlockListItems> displayedContacts;
    /**
     * Set true when the recent-calls fragment is opened in onRequestPermissionsResult; onCreate
     * resets it to false.
     */
    public static boolean recentShown;
    private boolean isAdded;
    /**
     * Action resumed once phone permissions are granted: 1 picks a contact, 2 opens recent calls,
     * 3 opens the enter-number dialog.
     */
    public int pendingAction;
    private Handler handler;
    /**
     * Overlay shown while CustomDialogBlock is open; hideDialog hides it again when the dialog is
     * dismissed.
     */
    private static LinearLayout dialogCont;
    private AHandler adHandler;
    private LinearLayout ad_container;

    private MediaPreferences mp;
    /**
     * Adds a number unless AppSQLiteOpenHelper already holds it, in which case only a toast is
     * shown. A new number is appended to the given list and stored as a UserDetails stamped with
     * the current time as day/month/year hours:minutes:seconds. The list view then gets a new
     * adapter over that list, and the empty layout is hidden. The static database and emptyLayout
     * must already be set by onCreate.
     */
    public static void addBlockedContact(String normalizedNumber, String name, ListView listViewContact, List<BlockListItems> blockedContactList, Activity activity) {
        // Check for the freshness of the number
        if (!AppSQLiteOpenHelper.containsBlockedNumber(normalizedNumber, database)) {
            final BlockListItems contact = new BlockListItems(normalizedNumber, name);
            blockedContactList.add(contact);
            Calendar c = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
            String strDate = sdf.format(c.getTime());
            UserDetails blockedContact = new UserDetails(name, normalizedNumber, strDate);
            database.addContact(blockedContact);
            System.out.println("BlockListView.onActivityResult  " + database + "  " + normalizedNumber);
            if (blockedContactList.size() > 0) {
                // Initialize ArrayAdapter for listview
                BlockListContactAdaptor arrayAdapter = new BlockListContactAdaptor(activity, blockedContactList);
                listViewContact.setAdapter(arrayAdapter);
                // Set visibility of empty layout to gone
                emptyLayout.setVisibility(View.GONE);
            }
        }
        // Else
        else {
            // Show toast message
            Toast.makeText(activity, "Contact Is Already Added", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Requests one permission with code 100, which onRequestPermissionsResult treats as the
     * contacts request. When the system says a rationale should be shown, the request waits behind
     * an indefinite snackbar until Ok is tapped; otherwise it is made at once.
     */
    private void requestPermissionWithRationale(final String permission, String rationale) {
        if (ActivityCompat.shouldShowRequestPermissionRationale(BlockListView.this, permission)) {
            final Snackbar snackbar = Snackbar.make(findViewById(R.id.p), rationale, Snackbar.LENGTH_INDEFINITE);
            snackbar.setAction("Ok", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityCompat.requestPermissions(BlockListView.this, new String[]{permission}, 100);
                }
            });
            snackbar.show();
        } else {
            ActivityCompat.requestPermissions(BlockListView.this, new String[]{permission}, 100);
        }
    }

    /**
     * Without READ_CONTACTS this only starts the permission flow, and the picker is launched later
     * from the code-100 result. With the permission, the phone-number picker starts at once with
     * request code 1001 for onActivityResult.
     */
    private void pickContact() {

        int hasReadContactPermission = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_CONTACTS);

        if (hasReadContactPermission != PackageManager.PERMISSION_GRANTED) {
            requestPermissionWithRationale(Manifest.permission.READ_CONTACTS, "Allows an application to read the user's contacts data.");

        } else {
            Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
            startActivityForResult(intent, 1001);
        }
    }

    // Filter list view based on text typed into search view
    private void filterContacts(int length, String text) {

        List<BlockListItems> filteredContacts = new ArrayList<BlockListItems>();  // An array of searched Block list items

        for (BlockListItems contact : blockItems) {
            // With an empty query, contains("") is true, so every contact passes and the full list
            // is shown by the first branch.
            // Check if number contains text entered in search bar
            if (contact.getNormalizedNumber().toLowerCase().contains(text.toLowerCase())) {
                filteredContacts.add(contact);
            }
            // Else
            else {
                // Check if name contains text entered in search bar
                if (contact.getName().toLowerCase().contains(text.toLowerCase())) {
                    filteredContacts.add(contact);
                }
            }
        }

        // Check if filteredContacts is not empty
        if (filteredContacts.size() != 0) {
            // Initialize list adapter for searched contacts
            contactAdapter = new BlockListContactAdaptor(BlockListView.this, filteredContacts);
            displayedContacts = filteredContacts;
            // Set searched contacts adapter on adapter view
            contactList.setAdapter(contactAdapter);
            // Set visibility of noResultsLayout to gone
            noResultsLayout.setVisibility(View.GONE);
            // Set visibility of emptyLayout to gone
            emptyLayout.setVisibility(View.GONE);
        } else {
            if (blockItems.size() == 0 && text.length() <= 0) {
                // Set visibility of noResultsLayout to gone
                noResultsLayout.setVisibility(View.GONE);
                // Set visibility of emptyLayout to visible
                emptyLayout.setVisibility(View.VISIBLE);
            } else if (blockItems.size() > 0 && text.length() <= 0) {
                // Initialize list adapter for all contacts
                contactAdapter = new BlockListContactAdaptor(BlockListView.this, blockItems);
                displayedContacts = blockItems;
                // Set contacts adapter on adapter view
                contactList.setAdapter(contactAdapter);
                // Set visibility of noResultsLayout to gone
                noResultsLayout.setVisibility(View.GONE);
                // Set visibility of emptyLayout to gone
                emptyLayout.setVisibility(View.GONE);
            } else if (filteredContacts.size() == 0 && text.length() > 0) {
                // Initialize list adapter for searched contacts
                contactAdapter = new BlockListContactAdaptor(BlockListView.this, filteredContacts);
                // A non-empty text with no matches binds an empty adapter so the old rows
                // disappear, and displayedContacts is kept in step with it.
                displayedContacts = filteredContacts;
                // Set searched contacts adapter on adapter view
                contactList.setAdapter(contactAdapter);
                // Set visibility of noResultsLayout to visible
                noResultsLayout.setVisibility(View.VISIBLE);
                // Set visibility of emptyLayout to gone
                emptyLayout.setVisibility(View.GONE);
            } else {

                noResultsLayout.setVisibility(View.VISIBLE);

                if (emptyLayout.getVisibility() == View.VISIBLE)
                    emptyLayout.setVisibility(View.GONE);
            }
        }
    }

    // Show request message in dialog
    private void showMessageDialog(String message, DialogInterface.OnClickListener okListener) {

        // Initialize AlertDialog.Builder
        AlertDialog.Builder builder = new AlertDialog.Builder(BlockListView.this);
        // Set message on dialog
        builder.setMessage(message)
                .setPositiveButton("Yes", okListener)
                .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Declining closes the whole activity, not just the dialog.
                        BlockListView.this.finish();
                    }
                });
        // Create alert dialog
        AlertDialog alertDialog = builder.create();
        // Show the alert dialog
        alertDialog.show();
    }

    /**
     * Acts only on a successful contact pick (code 1001). The picked row is read through the
     * returned data URI, and when the query has a row, CustomDialogBlock is shown for it. Any
     * exception inside the try block is printed and no dialog appears; examples are a missing data
     * intent or a null column value.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Invoke parent's onActivityResult method
        super.onActivityResult(requestCode, resultCode, intent);
        System.out.println("BlockListView.onActivityRequestttcode...." + requestCode + "  " + resultCode);
        // Check if resultcode is RESULT_OK
        if (resultCode == Activity.RESULT_OK) {
            // Check if requestcode is CONTACT_PICK (1001)
            if (requestCode == 1001) {
                // Initialize Cursor
                Cursor cursor = getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);

                cursor.moveToFirst();

                try {
                    // Initialize uri
                    Uri uri = intent.getData();
                    Cursor cursor1 = getContentResolver().query(uri, null, null, null, null);
                    if (cursor1.moveToFirst()) {
                        int phoneIndex = cursor1.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                        int nameIndex = cursor1.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);

                        // The NUMBER column value goes into contactName and the DISPLAY_NAME value
                        // into contactNumber. CustomDialogBlock receives contactNumber, or
                        // "Unknown" when it is empty, followed by contactName.
                        contactName = cursor1.getString(phoneIndex);
                        contactNumber = cursor1.getString(nameIndex);


                        // The dialog gets the shared list view and the blockItems list, the same
                        // list object the text watchers refill.
                        CustomDialogBlock ccd = new CustomDialogBlock(BlockListView.this, false, contactNumber.length() > 0 ? contactNumber : "Unknown", contactName, contactList, blockItems);
                        // The overlay stays visible until the dismiss listener calls hideDialog.
                        dialogCont.setVisibility(View.VISIBLE);
                        ccd.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {

                                BlockListView.hideDialog();

                            }
                        });
                        ccd.show();
                    } else {
                        // The returned URI produced no row, so only a toast is shown.
                        Toast.makeText(this, " Sorry!! unable to add, please enter name and numner for block this contact ", Toast.LENGTH_SHORT).show();
                    }
                    cursor1.close();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.s);

        Toolbar toolbar = findViewById(R.id.x4);
        toolbar.setTitle(getApplicationContext().getResources().getString(
                R.string.n));
        toolbar.setTitleTextColor(-1);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        ab.y(true);

        // Find list view of contacts
        contactList = findViewById(R.id.H);
        // Find empty layout
        emptyLayout = findViewById(R.id.L0);
        noResultsLayout = findViewById(R.id.D2);

        // Set visibility of noResultsLayout to gone
        noResultsLayout.setVisibility(View.GONE);


        adHandler= AHandler.getInstance();
        mp = new MediaPreferences(BlockListView.this);
        // Assigns the static database here; addBlockedContact and the dialogs created below use
        // this instance.
        database = new AppSQLiteOpenHelper(this);

        ad_container = findViewById(R.id.i);
        // A banner ad from the shared AHandler instance goes into the i container.
        ad_container.addView(adHandler.getBannerView(BlockListView.this));


        bottomLayout = findViewById(R.id.I0);
        dialogCont = findViewById(R.id.G);
        // The overlay stays hidden until a picked contact opens CustomDialogBlock.
        dialogCont.setVisibility(View.GONE);


        isAdded = false;
        blockItems = new ArrayList<BlockListItems>();
        blockedContacts = new ArrayList<UserDetails>();
        // Loads every stored blocked row, replacing the empty list created just above.
        blockedContacts = database.getAllContacts();
        // recentShown is static, so each new instance resets it.
        recentShown = false;
        searchBar = findViewById(R.id.X3);
        searchButton = findViewById(R.id.U3);
        back = findViewById(R.id.K);
        // Set setOnClickListener on back button
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        handler = new Handler();

        // Find add button
        recent = findViewById(R.id.L2);
        // Set onClickListener event on add button
        recent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Initialize add prompt
                BlockedPrompt recentPrompt = new BlockedPrompt(BlockListView.this, new BlockedPrompt.OnRecentCallCallBack() {
                    @Override
                    public void onOptionSelected(int index) {
                        if (index == 1) { // Pick from contact
                            pickContact();
                        } else if (index == 2) { // Enter number
                            // The enter-number dialog receives the database, the list view and the
                            // live blockItems list.
                            CustomDialogEnterNumer ccdEnterNumber = new CustomDialogEnterNumer(BlockListView.this, database, contactList, blockItems);
                            ccdEnterNumber.show();

                        }
                    }
                });
                // Show Add prompt
                recentPrompt.show();
            }
        });

        // Check if blockedContacts is not empty
        if (blockedContacts.size() > 0) {
            // blockItems follows the database order. With no rows the list stays unbound and
            // emptyLayout keeps the visibility set by the layout.
            for (int i = 0; i < blockedContacts.size(); i++)
                // Initialize block list item
                blockItems.add(new BlockListItems(blockedContacts.get(i).getNormalizedNumber(), blockedContacts.get(i).getName()));

            // Initialize array adapter for listview of contacts
            contactAdapter = new BlockListContactAdaptor(BlockListView.this, blockItems);
            // Set array adapter on list view
            contactList.setAdapter(contactAdapter);

            // Set visibility of empty layout to gone
            emptyLayout.setVisibility(View.GONE);
        }
        // Tapping the bar clears its hint and shows the cursor for typing.
        searchBar.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            searchBar.setHint("");
            searchBar.setCursorVisible(true);
            }

        });

        searchBar.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // blockItems is cleared and refilled in place on every change, so numbers added by
                // dialogs since onCreate are searched too. Holders of this same list object then
                // see the refreshed rows.
                blockItems.clear();
                blockedContacts = database.getAllContacts();
                for (int i = 0; i < blockedContacts.size(); i++) {
                    // Initialize block list item
                    blockItems.add(new BlockListItems(blockedContacts.get(i).getNormalizedNumber(), blockedContacts.get(i).getName()));

                }

                // An emptied bar gets its "Search" hint back, and the empty text then makes
                // filterContacts show every contact.
                if (s.length() <= 0) {
                    searchBar.setHint("Search");
                }
                // Filter contact list
                filterContacts(s.length(), s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        //  When search button is clicked and search bar is visible
        searchButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Reveals the bar, hides the soft keyboard and reapplies the filter for whatever
                // text the bar already holds.
                searchBar.setVisibility(View.VISIBLE);
                searchBar.setCursorVisible(true);
                searchBar.performClick();

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchButton.getWindowToken(), 0);
                // Filter contact list
                filterContacts(searchBar.getText().length(), searchBar.getText().toString());
            }
        });

        // Set setOnItemClickListener on contact list to open the block history of a contact
        contactList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A full-screen ad is requested before the history screen opens.
                adHandler.showFullAds(BlockListView.this, false);


                // A position refers to the list the clicked adapter was built from. That is
                // displayedContacts when the adapter is the current contactAdapter, otherwise
                // blockItems, e.g. after another adapter has been set on the list view.
                List<BlockListItems> shown = (parent.getAdapter() == contactAdapter && displayedContacts != null) ? displayedContacts : blockItems;
                String normalizedNumber = shown.get(position).getNormalizedNumber();
                String name = shown.get(position).getName();

                Intent individual = new Intent(BlockListView.this, BlockListHistory.class);

                individual.putExtra("name", normalizedNumber);
                individual.putExtra("number", name);
                startActivity(individual);

            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu toolbarMenu) {
        // Inflates the toolbar menu and wires the SearchView's text field to the same
        // reload-and-filter steps as the layout search bar.
        getMenuInflater().inflate(R.menu.l, toolbarMenu);


        // Initialize search view
        final SearchView searchView = (SearchView) toolbarMenu.findItem(R.id.b).getActionView();
        // Find EditText view
        final EditText EditText = (EditText) searchView.findViewById(R.id.W3);


        EditText.setTextColor(Color.WHITE);
        EditText.setHintTextColor(getResources().getColor(R.color.k));
        EditText.setCursorVisible(true);
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT makes showing the keyboard a request the system may ignore.
        imm.showSoftInput(EditText, InputMethodManager.SHOW_IMPLICIT);

        EditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The same in-place reload of blockItems as the layout search bar, so both search
                // fields filter the current database contents.
                blockItems.clear();
                blockedContacts = database.getAllContacts();
                for (int i = 0; i < blockedContacts.size(); i++) {
                    // Initialize block list item
                    blockItems.add(new BlockListItems(blockedContacts.get(i).getNormalizedNumber(), blockedContacts.get(i).getName()));

                }

                if (s.length() <= 0)
                    EditText.setHint("Search");
                // Filter contact list
                filterContacts(s.length(), s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Return true
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Check for requestCode
        switch (requestCode) {
            // Permissions Call Request
            case 1:
                // If request is cancelled, then result arrays are empty
                if (grantResults.length > 0) {


                    // Check if READ_PHONE_STATE and CALL_PHONE permissions are granted
                    boolean readPhoneState = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    // Results follow the request order, READ_PHONE_STATE then CALL_PHONE, as in
                    // the retry request below.
                    boolean callPhone = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                    // If permissions are granted
                    if (readPhoneState && callPhone) {


                        // Switch pending action
                        switch (this.pendingAction) {
                            // Pending action pick contact
                            case 1:
                                pickContact();
                                break;
                            // Pending action list recent calls
                            case 2:

                                adHandler.showFullAds(BlockListView.this, false);

                                // Marks the recent-calls list as open and enables delete in
                                // MediaPreferences before the fragment is shown.
                                recentShown = true;
                                mp.setDeleteEnabled(true);

                                // Initialize recent fragment
                                ListRecent recentFragment = new ListRecent();
                                // The fragment is attached to this activity's blockItems and list
                                // view, then placed in the r0 container. Adding the transaction to
                                // the back stack lets Back return to the block list.
                                recentFragment.attach(BlockListView.this, blockItems, contactList);
                                // Initialize fragment manager to begin a fragment transaction
                                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                                // Call fragment transaction
                                fragmentTransaction.replace(R.id.r0, recentFragment);
                                // Add fragment to back stack
                                fragmentTransaction.addToBackStack(null);
                                // Commit the transaction
                                fragmentTransaction.commit();
                                break;
                            // Pending action add block number
                            case 3:

                                adHandler.showFullAds(BlockListView.this, false);
                                // Initialize custom alert dialog - add block number
                                CustomDialogEnterNumer ccdEnterNumber = new CustomDialogEnterNumer(BlockListView.this, database, contactList, blockItems);
                                // Display custom alert dialog - add block number
                                ccdEnterNumber.show();
                                break;
                        }
                    }
                    // Else if
                    else if (shouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE) || shouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE)) {
                        // Show message
                        showMessageDialog(getResources().getString(R.string.N0), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Yes asks for both permissions again with code 1, which brings
                                // control back to this method; No closes the activity.
                                requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE}, 1);
                            }
                        });
                    }
                }
                break;
            // Permissions Contact request
            case 100:
                // If request is cancelled, then result arrays are empty
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // Picker launched once READ_CONTACTS is granted; it uses request code 1001
                    // like pickContact, so onActivityResult handles both paths the same way.
                    Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                    intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                    startActivityForResult(intent, 1001);
                }
                break;
        }
    }

    /**
     * Static so the dialog's dismiss listener can reach the static overlay; it needs onCreate to
     * have set dialogCont first.
     */
    public static void hideDialog() {
        dialogCont.setVisibility(View.GONE);
            }
    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }
}
