/*
 * Shows the recorded history for one number, passed in the intent together with a display name.
 * onCreate reads UserDetails rows from MyDataBaseContact: by prefix for numbers under nine
 * characters, by exact number otherwise. Each row's date-time becomes a BlockListHistoryItems
 * entry, shown through BlockListHistoryAdaptor with a count in the header. The avatar comes from
 * the device contacts: lookupContactId finds a contact id for the number, getContactPhotoUri turns
 * it into a photo URI, and showInitials is the fallback when that yields no picture.
 */
package com.q4u.autodelete.activities;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.q4u.autodelete.R;
import com.q4u.autodelete.adapters.BlockListHistoryAdaptor;
import com.q4u.autodelete.database.MyDataBaseContact;
import com.q4u.autodelete.models.BlockListHistoryItems;
import com.q4u.autodelete.models.UserDetails;
import com.zennolin.callhistory.utils.CircleImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class BlockListHistory extends BaseActivity {

    private ListView listView;

    private TextView nameView;
    private TextView numberView;
    private TextView countView;
    private CircleImageView photoView;

    private TextView initialsView;

    private BlockListHistoryAdaptor adaptor;

    private TextView emptyView;

    private MyDataBaseContact db;
    /**
     * Set in onCreate from lookupContactId and then used to build the photo URI.
     */
    long contactId;

    private List<BlockListHistoryItems> items = null;
    private List<UserDetails> details = null;
    private LinearLayout ll;

    // Returns the contact's photo URI, or null when the contact has no photo row
    public static Uri getContactPhotoUri(Context context, String contactNumber, long contactId) {
        try {
            // This only checks that at least one photo data row exists for the contact id; the URI
            // returned below is built from the id alone.
            Cursor cursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, null, ContactsContract.Data.CONTACT_ID + "=" + contactId + " AND " + ContactsContract.Data.MIMETYPE + "='" + ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE + "'", null, null);
            if (cursor == null) {
                return null;
            }
            if (cursor.moveToFirst() == false) {
                return null;
            }

            cursor.close();

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        Uri contactUri = ContentUris.withAppendedId(
                ContactsContract.Contacts.CONTENT_URI, contactId);
        Uri photoUri = Uri.withAppendedPath(contactUri,
                ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
        return photoUri;
    }

    public void showInitials(String name) {
        // "Unknown" in any letter case gets the default avatar; any other name hides the photo and
        // shows a one-letter initial. The name must be non-null.
        if (!name.equalsIgnoreCase("Unknown")) {
            photoView.setVisibility(View.GONE);
            // Runs of spaces collapse to one before splitting. The loop looks at the first two
            // words and keeps the first letter of the first non-empty one: "  mary   ann lee"
            // becomes "mary ann lee" and shows "M". An empty name leaves text null and shows "".
            name = name.replaceAll("( +)", " ").trim();
            String[] parts = name.split(" ");
            int count = parts.length <= 2 ? parts.length : 2;
            String text = null;
            for (int i = 0; i < count; i++) {
                if (text == null && !parts[i].isEmpty()) {
                    text = String.valueOf(parts[i].charAt(0));
                }

            }
            initialsView.setText(text == null ? "" : text.toUpperCase());
            initialsView.setVisibility(View.VISIBLE);
        } else {
            initialsView.setVisibility(View.GONE);
            photoView.setImageDrawable(getResources().getDrawable(R.drawable.default_avatar));
            photoView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Queries the phone lookup table with the URI-encoded number and keeps the _ID of the last row
     * returned. Any exception is swallowed, and the value already in cid is returned.
     */
    public long lookupContactId(String phoneNumber) {
        long cid = 0;
        try {
            String sanitizedNumber = Uri.encode(phoneNumber);
            Random rand = new Random();
            cid= rand.nextInt();

            Uri filterUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, sanitizedNumber);
            Cursor phones = this.getContentResolver().query(filterUri, new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup._ID}, null, null, null);

            while (phones.moveToNext()) {
                cid = phones.getLong(phones.getColumnIndexOrThrow(ContactsContract.PhoneLookup._ID));
            }
            phones.close();
        } catch (Exception e) {
        }

        return cid;
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_block_list_history);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        db = new MyDataBaseContact(this);
        ll = findViewById(R.id.banner_holder);

        photoView = findViewById(R.id.photo_view);
        initialsView = findViewById(R.id.initials_view);
        countView = findViewById(R.id.count_view);
        nameView = findViewById(R.id.name_view);
        numberView = findViewById(R.id.number_view);
        listView = findViewById(R.id.list_view);
        emptyView = findViewById(R.id.empty_view);
        emptyView.setVisibility(View.GONE);

        Intent intent = getIntent();
        final String name = intent.getStringExtra("name");
        final String number = intent.getStringExtra("number");

        // The number extra must be non-null. A number under nine characters is treated as a
        // prefix, so "1234" matches every stored number that starts with it; longer numbers need
        // an exact match. The first call in this branch only logs the size.
        items = new ArrayList<>();
        if (number.length() < 9) {
            System.out.println(" i m here with new 4 digit num");
            System.out.println("my list on db 2 " + db.searchHistoryByPrefix(number).size());
            details = db.searchHistoryByPrefix(number);


        } else {
            details = db.getHistoryByNumber(number);
        }

        ll.addView(getBannerView());
        System.out.println("BlockListHistory.onCreate...." + details.size());
        // With no rows the adaptor stays null, so the list gets no adapter and only the empty view
        // shows.
        if (details.size() > 0) {
            for (int i = 0; i < details.size(); i++) {
                items.add(new BlockListHistoryItems(details.get(i).getDateTime()));
            }
            adaptor = new BlockListHistoryAdaptor(BlockListHistory.this, items);
        }
        if (items.size() > 0) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
        listView.setAdapter(adaptor);


        // The bracketed count is the number of database rows and is shown only when there is at
        // least one.
        String callCount = String.valueOf(details.size());

        nameView.setText(name);
        numberView.setText(number);
        if (details.size() > 0) {
            countView.setText("(" + callCount + ")");
        } else {
            countView.setText("");
        }


        contactId = lookupContactId(number);
        Uri uri = getContactPhotoUri(BlockListHistory.this, number, contactId);
        // setImageURI may leave no drawable even for a non-null URI, so the check below falls back
        // to initials in that case.
        if (uri != null) {
            initialsView.setVisibility(View.GONE);
            photoView.setImageURI(uri);
            photoView.setVisibility(View.VISIBLE);

            if (photoView.getDrawable() == null) {
                showInitials(name);
            }
        } else {
            showInitials(name);
        }

        refreshView();

    }


    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else return super.onOptionsItemSelected(item);
    }

    /**
     * Layout and views are set up in onCreate instead, so these hooks are left empty.
     */
    @Override
    public void initViews() {

    }

    @Override
    public void setLayout() {

    }

    /**
     * Back and the toolbar's up arrow both just finish; there is no other state to unwind.
     */
    @Override
    public void onBackPressed() {
        finish();
    }


}
