/*
 * Shows the block history for one phone number, with the name and number arriving as intent
 * extras. History entries come from AppSQLiteOpenHelper.getContactHistory, are listed through
 * BlockListHistoryAdaptor, and their count is shown in parentheses. When the network is connected
 * and ads are not disabled, a banner view is added to the ad container. For the header avatar, the
 * screen resolves a contact id from the number and asks getContactPhotoUri for a photo URI. It
 * falls back to showInitials when there is no URI or the image does not load.
 */
package com.app.autocallrecorder.callblocker.callblocking;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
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
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.app.autocallrecorder.R;
import com.app.autocallrecorder.callblocker.Database.AppSQLiteOpenHelper;
import com.app.autocallrecorder.callblocker.adaptor.BlockListHistoryAdaptor;
import com.q4u.autodelete.models.BlockListHistoryItems;
import com.zennolin.callhistory.utils.CircleImageView;

import engine.app.adshandler.AHandler;
import engine.app.server.v2.Slave;
import engine.app.serviceprovider.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class BlockListHistory extends AppCompatActivity
{
    private CircleImageView photoView;
    private ImageView backButton;
    private TextView initialsView;

    private TextView emptyView , countLabel , nameLabel , numberLabel;
    private ListView listView;
    private BlockListHistoryAdaptor adaptor;
    private AppSQLiteOpenHelper dbHelper;

    private List<BlockListHistoryItems> historyItems = null;
    private List<UserDetails> userHistory = null;

    long contactId;
    AHandler adHandler;

    /**
     * Builds the contact photo URI only after confirming a Data row with the photo MIME type
     * exists for this contact id. With no such row, or on any exception, it returns null. The num
     * argument is not used in the query.
     */
    public static Uri getContactPhotoUri(Context context, String num, long contectId)
    {
        Cursor cursor;
        try
        {
            ContentResolver myCResolver = context.getContentResolver();

            cursor = myCResolver.query(ContactsContract.Data.CONTENT_URI, null,
                    ContactsContract.Data.CONTACT_ID + "=" + contectId + " AND " + ContactsContract.Data.MIMETYPE + "='" + ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE + "'", null, null);

            if (cursor == null)
                return null;
            if (!cursor.moveToFirst())
                return null;

            cursor.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
        // The returned URI is the contact's content URI with "photo" appended, for use with
        // setImageURI.
        return Uri.withAppendedPath(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contectId), "photo");
    }

    /**
     * The name "Unknown" shows the R.drawable.n image in place of initials. Any other name shows
     * up to two uppercase initials taken from its first two words.
     */
    public void showInitials(String name){

        if(!name.equalsIgnoreCase("Unknown")) {
            photoView.setVisibility(View.GONE);
            String initals = null;
            name = name.replaceAll("( +)", " ").trim();
            String[] nameParts = name.split(" ");
            // The loop is capped at two words, so "ann bee lee" gives "AB"; empty parts are
            // skipped and a name with no letters gives an empty string.
            for (int i = 0; i < ((nameParts.length > 2) ? 2 : nameParts.length); i++) {
                if (nameParts[i].isEmpty()) continue;
                if (initals == null)
                    initals = String.valueOf(nameParts[i].charAt(0));
                else
                    initals += nameParts[i].charAt(0);
            }
            initals = initals == null ? "" : initals.toUpperCase();
            initialsView.setText(initals);
            initialsView.setVisibility(View.VISIBLE);
        }else
        {
            initialsView.setVisibility(View.GONE);
            photoView.setImageDrawable(getResources().getDrawable(R.drawable.n));
            photoView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Resolves a phone number to a contact id through PhoneLookup. If several rows match, the last
     * one wins.
     */
    public long lookupContactId(String phoneNumber) {
        long contectId = 0 ;
        try {
            String encodedNumber = Uri.encode(phoneNumber);
            // The id is preset to a random int, so a number with no matching contact, or a failed
            // query, returns that random value instead of 0.
            contectId = new Random().nextInt();

            Cursor phonesCursor = getContentResolver().query(Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, encodedNumber), new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup._ID}, null, null, null);

            while(phonesCursor.moveToNext()) {
                contectId = phonesCursor.getLong(phonesCursor.getColumnIndexOrThrow(ContactsContract.PhoneLookup._ID));
            }
            phonesCursor.close();
        } catch(Exception e) {
        }
        return contectId;

    }

    private String cachedName = null , cachedNumber = null;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.o);

        Toolbar toolbar = (Toolbar) findViewById(R.id.x4);
        toolbar.setTitle(getApplicationContext().getResources().getString(R.string.m));

        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        dbHelper = new AppSQLiteOpenHelper(this);
        adHandler = AHandler.getInstance();
        LinearLayout adContainerLayout = (LinearLayout) findViewById(R.id.y1);
        if (Utils.isNetworkConnected(this) && (!Slave.isAdsDisabled(this))) {
            adContainerLayout.setVisibility(View.VISIBLE);
            adContainerLayout.addView(adHandler.getBannerView(this));
        } else {
            adContainerLayout.setVisibility(View.GONE);
        }

        photoView = findViewById(R.id.i1);
        initialsView = findViewById(R.id.h1);
        countLabel = findViewById(R.id.L);
        nameLabel = findViewById(R.id.I);
        numberLabel = findViewById(R.id.J);
        listView = (ListView)findViewById(R.id.H);
        backButton = (ImageView) findViewById(R.id.K);
        emptyView = (TextView) findViewById(R.id.E2);
        emptyView.setVisibility(View.GONE);

        final Intent intent = getIntent();

        // The number extra drives both the history query and the contact lookup, and the name
        // extra drives the header and the initials.
        String name = intent.getStringExtra("name");
        String number = intent.getStringExtra("number");
        backButton.setOnClickListener(new View.OnClickListener() {
                                          @Override
                                          public void onClick(View arg0) {
                                              startActivity(new Intent(BlockListHistory.this, BlockListView.class));
                                              finish();
                                          }
                                      }
        );

        historyItems = new ArrayList<BlockListHistoryItems>();
        userHistory = new ArrayList<UserDetails>();
        // The history returned by the helper replaces the empty list created just above, and its
        // size decides between showing the list and showing the empty view.
        userHistory = dbHelper.getContactHistory(number);
        System.out.println("BlockListHistory.onCreate...."+userHistory.size());
        if(userHistory.size() > 0)
        {
            for(int i = 0; i < userHistory.size(); i++) {
                // Each history row is turned into an adapter item from the string form of its
                // detail.
                historyItems.add(new BlockListHistoryItems(userHistory.get(i).getDetail().toString()));
            }
            adaptor = new BlockListHistoryAdaptor(this, historyItems);
            listView.setAdapter(adaptor);
        }
        else{
            emptyView.setVisibility(View.VISIBLE);
        }

        String total = String.valueOf(userHistory.size());
        nameLabel.setText(name);
        numberLabel.setText(number);
        // A history of three entries shows "(3)"; an empty history leaves the count label blank.
        if(userHistory.size() > 0)
            countLabel.setText("("+total+")");
        else
            countLabel.setText("");

        contactId = lookupContactId(number);
        Uri photo = getContactPhotoUri(this, number, contactId);
        if(photo != null)
        {
            initialsView.setVisibility(View.GONE);
            photoView.setImageURI(photo);
            photoView.setVisibility(View.VISIBLE);
            // A URI can be returned even when no image decodes from it, so a null drawable after
            // setImageURI falls back to initials.
            if(photoView.getDrawable() == null)
                showInitials(name);
        }
        else
            showInitials(name);
    }

    /**
     * The toolbar's home arrow only closes this screen, whereas the back button also opens
     * BlockListView first.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch(item.getItemId())
        {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
