/*
 * Shows the contacts table as a list, filters it by text and opens a per-number history screen on
 * tap. Views are bound and data loaded in onActivityCreated, and a local broadcast with
 * REFRESH_ACTION, registered in onCreate and removed in onDestroy, reloads the list from the
 * database. Picking a device contact takes three steps in order: a granted permission request with
 * code 100 opens the picker with code 1001, onActivityResult reads the picked number and name, and
 * a confirm dialog adds it and sends an update broadcast. showList and filterList decide which of
 * the list, empty and no-result layouts is visible.
 */
package com.q4u.autodelete.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.q4u.autodelete.R;
import com.q4u.autodelete.activities.AddNumberActivity;
import com.q4u.autodelete.activities.BlockListHistory;
import com.q4u.autodelete.adapters.BlockListContactAdaptor;
import com.q4u.autodelete.database.MyDataBaseContact;
import com.q4u.autodelete.models.BlockListItems;
import com.q4u.autodelete.models.UserDetails;
import com.q4u.autodelete.utils.Utils;

import engine.app.adshandler.AHandler;
import engine.app.analytics.AppAnalyticsKt;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BlockListView extends Fragment {
    /**
     * Action that refreshReceiver listens for; any local broadcast with this string rebuilds the
     * list from the database.
     */
    public static String REFRESH_ACTION = "REFRESH_AUTO_LIST";
    private LinearLayout addLayout;
    public LinearLayout noResultLayout, emptyLayout;
    private BlockListContactAdaptor contactAdapter;
    private ListView listView;
    /**
     * Kept in fields because the confirm dialog callback reads them after onActivityResult has
     * returned.
     */
    private String selectedNumber = null;
    private String selectedName = null;

    /**
     * Built from the contacts table; refreshReceiver replaces it with a new list, while reloadList
     * clears and refills it in place.
     */
    private List<BlockListItems> blockItems = null;
    private List<UserDetails> historyDetails = null;
    private MyDataBaseContact contactDatabase;


    /**
     * Passes blockItems inside a Bundle under "itemlist", wrapped in the "bundle" extra; the
     * Serializable cast holds because blockItems is only ever assigned ArrayList instances.
     */
    private void openAddNumber(View view) {
        Intent intent = new Intent(getActivity(), AddNumberActivity.class);  //Activity which you want to open
        Bundle args = new Bundle();
        args.putSerializable("itemlist",(Serializable)blockItems);
        intent.putExtra("bundle", args);

        startActivity(intent);
        AppAnalyticsKt.logEvent(getContext(), "RemoveLogs_Plus");
    }

    /**
     * smthng is the text length, so items shorter than the text are skipped, as they cannot
     * contain it; the rest match on a case-insensitive substring test of getValue, so "98" keeps
     * "9876543210". Matches go to showList; typed text with no match shows the no-result layout,
     * and an empty list with no text shows the empty layout.
     */
    private void filterList(int smthng, String text) {

        ArrayList<BlockListItems> newList = new ArrayList<BlockListItems>();
        for(BlockListItems s : blockItems){
            if(smthng <= s.getValue().length()){
                if (s.getValue().toLowerCase().contains(text.toLowerCase()))
                    newList.add(s);
            }
        }

        if(newList.size() == 0){
            if(blockItems.size()==0 && text.length()<= 0){
                noResultLayout.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
            } else if(blockItems.size()>0 && text.length()<= 0){
                Log.i("adapter>>..", "onActivityCreated: 22");
                showList(false, blockItems);
                noResultLayout.setVisibility(View.GONE);
            }else if(newList.size() == 0 && text.length()>0){
                Log.i("adapter>>..", "onActivityCreated: 33");
                showList(true, newList);
            }else {
                noResultLayout.setVisibility(View.VISIBLE);
                if(emptyLayout.getVisibility() == View.VISIBLE){
                    emptyLayout.setVisibility(View.GONE);
                    listView.setVisibility(View.GONE);
                }
            }

        } else {
            Log.i("adapter>>..", "onActivityCreated: 11");
            showList(false,newList);
        }

    }

    /**
     * Reverses the given list in place before binding it, so a caller's list such as blockItems
     * stays reversed afterwards and a second call on the same list flips it back. removeCall
     * overrides the rest and leaves only the no-result layout visible.
     */
    private void showList(boolean removeCall, List<BlockListItems> newList) {
        noResultLayout.setVisibility(View.GONE);
        if (newList != null && newList.size() > 0) {
            Collections.reverse(newList);
            emptyLayout.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            contactAdapter = new BlockListContactAdaptor(getContext(), newList);
            listView.setAdapter(contactAdapter);
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
        if (removeCall) {
            emptyLayout.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
            noResultLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Asks the platform contacts provider for a display name matching the number; returns the
     * first match's name, or null when the cursor is null or has no row. Reading the provider
     * needs the contacts permission, otherwise the query throws a SecurityException.
     */
    public String getContactName(String number) {

        Cursor cursor = getActivity().getContentResolver().query(
                Uri.withAppendedPath(
                        ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number)),
                new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);

        if (cursor == null) {
            return null;
        } else {
            String contactName = null;
            if(cursor.moveToFirst()) {
                contactName = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.PhoneLookup.DISPLAY_NAME));
            }

            if(!cursor.isClosed()) {
                cursor.close();
            }

            return contactName;
        }
    }

    /**
     * Logs an event, then shows the dialog; onCancel logs a second event and opens the upgrade
     * page before dismissing, and onConfirm does nothing.
     */
    public void showHowItWorksDialog(Context context){
        AppAnalyticsKt.logEvent(context, "Auto_Delete_Upgrade_How_it_work");
        Utils.showCallPermissionDialog(context, new Utils.ADialogClicked() {
            @Override
            public void onConfirm(){
            }

            @Override
            public void onCancel(Dialog dialog) {
                AppAnalyticsKt.logEvent(context, "Auto_Delete_Upgrade_How_it_work_Pro");
                AHandler.getInstance().showUpgradePage(context, "AutoDelete_HowItWork");
                dialog.dismiss();
            }

        });
    }

    private void onHowItWorksClicked(View view) {
        showHowItWorksDialog(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_block_list, container, false);
    }

    /**
     * Rebuilds blockItems in place from the database, preferring the name from the device contacts
     * over the stored name, then reapplies the filter for mText. Each row costs one provider
     * query, and contactDatabase must already be set by onActivityCreated.
     */
    public void reloadList(String mText) {
        blockItems.clear();
        historyDetails = contactDatabase.getAllContacts();
        for (int i = 0; i < historyDetails.size(); i++) {
            String contactName = getContactName(historyDetails.get(i).getPhoneDigits());
            if (contactName != null)
                blockItems.add(new BlockListItems(historyDetails.get(i).getPhoneDigits(), contactName));
            else
                blockItems.add(new BlockListItems(historyDetails.get(i).getPhoneDigits(),
                        historyDetails.get(i).getName()));
        }
        filterList(mText.length(), mText);
    }

    @SuppressLint("MissingSuperCall")
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = getView();
        bindViews(view);
        // contactDatabase is only assigned here, so reloadList and refreshReceiver depend on this
        // having run first.
        contactDatabase = new MyDataBaseContact(getContext());
        TextView howItWorks = (TextView)view.findViewById(R.id.tv_how_it_works);
        howItWorks.setOnClickListener(v -> onHowItWorksClicked(v));
        addLayout = (LinearLayout) view.findViewById(R.id.layout_add_number);
        addLayout.setOnClickListener(v -> openAddNumber(v));

        // Unlike reloadList, the first load uses the stored names without asking the device
        // contacts.
        blockItems = new ArrayList<>();
        historyDetails = new ArrayList<>();
        historyDetails = contactDatabase.getAllContacts();
        if (historyDetails.size() > 0) {
            for (int i = 0; i < historyDetails.size(); i++) {
                blockItems.add(new BlockListItems(historyDetails.get(i).getPhoneDigits(),
                        historyDetails.get(i).getName()));
            }
        }
        // showList reverses blockItems in place, so the field and the adapter both hold the rows
        // in reverse of the order getAllContacts returned.
        showList(false, blockItems);

        // position indexes the adapter's list, which showList reversed; the device contact name is
        // preferred, falling back to the stored one, and both go to BlockListHistory as the "name"
        // and "number" extras. Any exception is printed and the tap is dropped.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View v, int position,
                                    long arg3) {
                try {
                    String Name, Number;
                    Name = getContactName(contactAdapter.getNumber(position));
                    if(Name==null){
                        Name = contactAdapter.getName(position);
                    }
                    Number = contactAdapter.getNumber(position);
                    Intent intent = new Intent(getActivity(), BlockListHistory.class);
                    intent.putExtra("name", Name);
                    intent.putExtra("number", Number);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @SuppressLint("MissingSuperCall")
    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        System.out.println("BlockListView.onActivityRequestttcode...." + (reqCode == 1001 && resultCode == Activity.RESULT_OK) + "   " +
                 reqCode + Activity.RESULT_OK);
        // 1001 is the request code used when onRequestPermissionsResult starts the contact picker.
        if (resultCode == Activity.RESULT_OK && (reqCode == 1001)) {
            Cursor cursor = getActivity().getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
            cursor.moveToFirst();
            // fetch the data from the cursor
            try {
                // The picked URI is queried for the phone number and display name; getColumnIndex
                // returns -1 when a column is absent from that cursor.
                Uri contactUri = data.getData();
                Cursor c = getActivity().getContentResolver()
                        .query(contactUri, null, null, null, null);
                if (c.moveToFirst()) {
                    int phoneIndex = c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                    int nameIndex = c.getColumnIndex(ContactsContract.Data.DISPLAY_NAME);
                    selectedNumber = c.getString(phoneIndex);
                    selectedName = c.getString(nameIndex);
                    // The number is added in onCancel, with "Unknown" when the picked name is null
                    // or empty, and broadcastBlockListUpdate follows; onConfirm does nothing.
                    Utils.showConfirmDialog(getActivity(), new Utils.ADialogClicked() {
                                @Override
                                public void onConfirm(){
                                }

                                @Override
                                public void onCancel(Dialog dialog) {
                                    Utils.addToBlockList(selectedNumber,
                                            selectedName != null && selectedName.length() > 0 ? selectedName : "Unknown", blockItems, getActivity());
                                    Utils.broadcastBlockListUpdate(getActivity());
                                    dialog.dismiss();
                                }

                            }, getActivity().getResources().getString(R.string.block_contact_title),
                            getActivity().getResources().getString(R.string.block_contact_message),
                            getActivity().getResources().getString(R.string.block_contact_positive),
                            getActivity().getResources().getString(R.string.block_contact_negative));

                } else {

                    Toast.makeText(getActivity(), " Sorry!! unable to add, please enter name and numner for block call this contact ", Toast.LENGTH_SHORT).show();

                }
                c.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate and removed in onDestroy, so refreshes arrive for the fragment's
        // whole lifetime, not just while it is visible.
        LocalBroadcastManager.getInstance(getActivity())
                .registerReceiver(refreshReceiver, new IntentFilter(REFRESH_ACTION));
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(getActivity())
                .unregisterReceiver(refreshReceiver);
        super.onDestroy();
    }

    /**
     * Replaces blockItems with a new list instead of clearing it, so a list handed out earlier
     * keeps its old rows; stored names are used and no text filter is reapplied.
     */
    private final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            blockItems = new ArrayList<>();
            historyDetails = new ArrayList<>();
            historyDetails = contactDatabase.getAllContacts();
            if (historyDetails.size() > 0) {
                for (int i = 0; i < historyDetails.size(); i++) {
                    blockItems.add(new BlockListItems(historyDetails.get(i).getPhoneDigits(),
                            historyDetails.get(i).getName()));
                }
            }
            showList(false, blockItems);
        }
    };

    /**
     * Must run before showList or filterList, which use all three views.
     */
    private void bindViews(View view) {
        listView = (ListView) view.findViewById(R.id.lv_block_list);
        emptyLayout = (LinearLayout) view.findViewById(R.id.layout_empty);
        noResultLayout = (LinearLayout) view.findViewById(R.id.layout_no_result);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only code 100 is handled; when the first permission is granted the picker opens limited
        // to phone entries, with 1001 so onActivityResult accepts its result.
        switch (requestCode) {
            // If request is cancelled, the result arrays are empty.
            case 100:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent contactPickerIntent = new Intent(Intent.ACTION_PICK,
                            ContactsContract.Contacts.CONTENT_URI);
                    contactPickerIntent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                    startActivityForResult(contactPickerIntent, 1001);
                }
        }
    }
}
