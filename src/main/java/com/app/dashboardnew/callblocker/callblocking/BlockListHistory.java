/*
 * Shows the block history of one number. onCreate reads the "name" and "number" extras and loads
 * that number's rows with AppSQLiteOpenHelper.getContactHistory. It turns each row's date into a
 * list item and shows the row count. It then gets a device contact id for the number from
 * lookupContactId and asks getContactPhotoUri for that contact's photo URI. The header shows
 * either the photo or, through showInitials, letter initials or a default image.
 */
package com.app.dashboardnew.callblocker.callblocking;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.app.autocallrecorder.R;
import com.app.autocallrecorder.views.CircleImageView;
import com.app.dashboardnew.callblocker.Database.AppSQLiteOpenHelper;
import com.app.dashboardnew.callblocker.adaptor.BlockListHistoryAdaptor;

import engine.app.adshandler.AHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class BlockListHistory extends AppCompatActivity {

    private BlockListHistoryAdaptor historyAdapter;
    private ImageView backButton;
    private CircleImageView photoImage;
    private TextView initialsText;
    private TextView nameText;
    private TextView numberText;
    private TextView countText;
    private ListView historyList;
    private String contactName = null;
    private String contactNumber = null;
    /**
     * Backs historyAdapter and is filled in onCreate with one item per history row.
     */
    private List<BlockListHistoryItems> historyItems = null;
    /**
     * History rows the database returns for the number; their count drives the count text and the
     * empty message.
     */
    private List<UserDetails> blockedEntries = null;
    private AppSQLiteOpenHelper dbHelper;
    /**
     * Contact id from lookupContactId; it is a random value when no contact matches.
     */
    long contactId;

    private TextView emptyText;
    AHandler adHandler;

    /**
     * Returns a contact's photo URI, or null when the query throws, gives no cursor or finds no
     * photo row. It only checks that a Data row with the photo MIME type exists for contactId and
     * does not read the image. It then appends the id and the photo directory to the Contacts URI,
     * so id 42 gives the Contacts content URI followed by /42/photo. Exceptions are printed and
     * yield null.
     */
    public static Uri getContactPhotoUri(Context context, String contactNumber, long contactId) {
        Uri result = null;
        try {
            Cursor photo = context.getContentResolver().query(
                    ContactsContract.Data.CONTENT_URI,
                    null,
                    ContactsContract.Data.CONTACT_ID
                            + "="
                            + contactId
                            + " AND "
                            + ContactsContract.Data.MIMETYPE
                            + "='"
                            + ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE
                            + "'", null, null);
            if (photo == null) {
                return null;
            }
            if (photo.moveToFirst()) {
                photo.close();
                Uri person = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
                result = Uri.withAppendedPath(person, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * For any name except "Unknown" (in any case), runs of spaces collapse to one and the name is
     * split on spaces. The first letters of the first word, or of the first two words, are joined
     * and upper-cased, so "ann  lee smith" gives "AL" and "ann" gives "A". For "Unknown" the
     * initials are hidden and a default drawable fills the photo view instead.
     */
    public void showInitials(String name) {
        if (!name.equalsIgnoreCase("Unknown")) {
            photoImage.setVisibility(View.GONE);
            name = name.replaceAll("( +)", " ").trim();
            String[] contactname = name.split(" ");
            String rawName = null;
            // Use the first letters of at most two words
            for (int i = 0; i < (contactname.length == 1 ? 1 : 2); i++) {
                if (rawName == null)
                    rawName = String.valueOf(contactname[i].charAt(0));
                else
                    rawName = rawName + contactname[i].charAt(0);
            }
            rawName = rawName.toUpperCase();
            initialsText.setText(rawName);
            initialsText.setVisibility(View.VISIBLE);
        }
        else {
            initialsText.setVisibility(View.GONE);
            photoImage.setImageDrawable(this.getResources().getDrawable(R.drawable.n));
            photoImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Finds a contact id through PhoneLookup for the URI-encoded number. The result starts as a
     * random int, which may be negative, and is overwritten by the _ID of each matching row. With
     * several matches the last one wins; with none the random value is returned.
     */
    public long lookupContactId(String number) {
        long contactId = 0L;
        String encode = Uri.encode(number);
        Random random = new Random();
        contactId = random.nextInt();
        try {
            Cursor contactFields = getContentResolver().query(Uri.withAppendedPath(
                    ContactsContract.PhoneLookup.CONTENT_FILTER_URI, encode),
                    new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup._ID}, null, null,
                    null);
            while (contactFields.moveToNext()) {
                contactId = contactFields
                        .getLong(contactFields.getColumnIndexOrThrow(ContactsContract.PhoneLookup._ID));
            }
            contactFields.close();

        } catch (Exception e) {
            // Lookup failed, the random id is returned
        }
        return contactId;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.o);
        Toolbar toolbar = findViewById(R.id.x4);
        toolbar.setTitle(getApplicationContext().getResources().getString(
                R.string.m));
        toolbar.setTitleTextColor(-1);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        ab.y(true);


        dbHelper = new AppSQLiteOpenHelper(BlockListHistory.this);


        adHandler= AHandler.getInstance();
        LinearLayout linearLayout = findViewById(R.id.y1);
        // A banner ad view from the shared AHandler instance goes into the y1 container.
        linearLayout.addView(adHandler.getBannerView(BlockListHistory.this));

        // Find photo image

        photoImage = findViewById(R.id.i1);
        // Find initials
        initialsText = findViewById(R.id.h1);
        // Find total number of history records
        countText = findViewById(R.id.L);
        // Find name
        nameText = findViewById(R.id.I);
        // Find number
        numberText = findViewById(R.id.J);
        // Find list view of history records
        historyList = findViewById(R.id.H);
        // Find back button
        backButton = findViewById(R.id.K);

        emptyText = findViewById(R.id.E2);
        // The empty message starts hidden and is shown only when the history turns out empty.
        emptyText.setVisibility(View.GONE);

        // Initialize intent
        Intent individual = getIntent();
        // Find contact name
        String name = individual.getStringExtra("name");
        // Find contact number
        String number = individual.getStringExtra("number");

        // Set on click listener on back button
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back opens a new BlockListView and finishes this screen.
                Intent api_list = new Intent(BlockListHistory.this, BlockListView.class);
                startActivity(api_list);
                finish();

            }
        });


        // Initialize array list
        historyItems = new ArrayList<BlockListHistoryItems>();
        blockedEntries = new ArrayList<UserDetails>();


        // History is looked up by the "number" extra; the list created just above is replaced by
        // the returned one.
        blockedEntries = dbHelper.getContactHistory(number);
        System.out.println("BlockListHistory.onCreate...." + blockedEntries.size());

        String count = String.valueOf(blockedEntries.size());
        // Check if blockedEntries is not empty
        if (blockedEntries.size() > 0) {

            // Each history row becomes one list item, in the order the database returns them, with
            // the row date's toString as its text.
            for (int i = 0; i < blockedEntries.size(); i++) {
                // Initialize block list history item
                historyItems.add(new BlockListHistoryItems(blockedEntries.get(i).getDate().toString()));
            }

            // Initialize block list history adapter
            historyAdapter = new BlockListHistoryAdaptor(BlockListHistory.this, historyItems);
            // Set adaptor on list view
            historyList.setAdapter(historyAdapter);

        } else {

            emptyText.setVisibility(View.VISIBLE);

        }

        // Set name on text view
        nameText.setText(name);

        // Set number on text view
        numberText.setText(number);

        // Set total number of history records

        if (blockedEntries.size() > 0) {
            // The count goes in brackets, so 3 rows give "(3)"; no rows leave the count blank.
            countText.setText("(" + count + ")");
        }
        else {
            countText.setText("");
        }

        // Initialize contact_id
        contactId = lookupContactId(number);

        // Find contact photo uri
        Uri contactImage = getContactPhotoUri(BlockListHistory.this, number, contactId);

        // If contactImage found
        if (contactImage != null) {
            initialsText.setVisibility(View.GONE);
            photoImage.setImageURI(contactImage);
            photoImage.setVisibility(View.VISIBLE);

            // setImageURI can leave no drawable when the URI yields no image, so initials are
            // drawn in that case as well.
            if (photoImage.getDrawable() == null) {

                // Show initials on photo
                showInitials(name);
            }
        }

        // Else
        else {

            // Show initials on photo
            showInitials(name);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar home arrow just finishes the activity.
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

}
