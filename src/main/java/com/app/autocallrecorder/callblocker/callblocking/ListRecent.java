/*
 * Shows the device call log as a searchable, pull-to-refresh list and lets a tapped entry open a
 * block dialog. Each resume and each swipe-refresh starts a FetchLogs task. That task reads the
 * log off the main thread through loadCallLogs, then rebuilds the adapter and reapplies any search
 * text through filterBlockList. attach must be called first to supply the host activity, block
 * list and block list view, which the search icon and the block dialog use. A shared "delete"
 * preference gates the item tap, so a dialog opens only when that flag is set.
 */
package com.app.autocallrecorder.callblocker.callblocking;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.CallLog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.app.autocallrecorder.R;
import com.app.autocallrecorder.callblocker.adaptor.ListCallAdapter;
import com.q4u.autodelete.listener.IFragmentCallback;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ListRecent extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    public Activity activity;
    public static RelativeLayout emptyView;

    private List<BlockListItems> blocklst;
    private ListView blockListView;
    private IFragmentCallback callback;
    ArrayList<Bean> callLogs;
    private int durationIndex;

    private String phoneNumber;
    private String callerName;

    private ArrayList<Bean> filteredList;
    private ArrayList<Bean> recentLogs = new ArrayList<>();

    /**
     * Converts milliseconds to "HH:MM:SS", with hours wrapping at 24. For example, 3725000 ms is
     * 3725 s, which gives 1 h, 2 min and 5 s, or "01:02:05". A value of 90000 s wraps to
     * "01:00:00".
     */
    public static final String formatDuration(long millis) {
        long seconds = millis / 1000L;
        return String.format("%02d:%02d:%02d", (seconds % (24 * 3600))/3600,
                (seconds % 3600) / 60, seconds % 60);

    }

    /**
     * Runs on the FetchLogs background thread. It returns one Bean per call log row, newest first,
     * because of the DATE DESC sort. It also leaves the last row's number and name in the
     * phoneNumber and callerName fields.
     */
    private ArrayList<Bean> loadCallLogs() {
        System.out.println("ListRecent.onCreateView....3333");
        ArrayList<Bean> calllogsList = new ArrayList<>();
        ContentResolver contentResolver = getActivity().getContentResolver();
        Cursor managedCursor = contentResolver.query(CallLog.Calls.CONTENT_URI, null, null, null, CallLog.Calls.DATE + " DESC");
        int number = managedCursor.getColumnIndex(CallLog.Calls.NUMBER);
        int name = managedCursor.getColumnIndex(CallLog.Calls.CACHED_NAME);
        int type = managedCursor.getColumnIndex(CallLog.Calls.TYPE);
        int date = managedCursor.getColumnIndex(CallLog.Calls.DATE);
        int photoUri = managedCursor.getColumnIndex(CallLog.Calls.CACHED_PHOTO_URI);
        int duration = managedCursor.getColumnIndex(CallLog.Calls.DURATION);
        int photo = managedCursor.getColumnIndex(CallLog.Calls.CACHED_PHOTO_URI);
        durationIndex = managedCursor.getColumnIndex(CallLog.Calls.DURATION);

        System.out.println("ListRecent.onCreateView...44444");
        while (managedCursor.moveToNext()) {
            phoneNumber = managedCursor.getString(number);
            String callType = managedCursor.getString(type);
            String callDate = managedCursor.getString(date);
            // DATE is epoch milliseconds, stored as text, so it is parsed before being wrapped in
            // a Date.
            Date callDayTime = new Date(Long.valueOf(callDate));
            callerName = managedCursor.getString(name);
             String calldur = managedCursor.getString(durationIndex);

            System.out.println("my call duration  " + calldur);
            System.out.println("my call name  " + callerName);
            // The call log stores duration in seconds, so it is scaled to milliseconds for
            // formatDuration. For example, "75" becomes 75000, which gives "00:01:15".
            String millisToText = formatDuration(Long.parseLong( String.valueOf(Integer.parseInt(calldur)*1000)));

            // Call types other than incoming, missed and outgoing leave the label null.
            String callTypeLabel = null;
            switch (Integer.parseInt(callType)) {
                case CallLog.Calls.INCOMING_TYPE:
                    callTypeLabel = "INCOMING";
                    break;

                case CallLog.Calls.MISSED_TYPE:
                    callTypeLabel = "MISSED";
                    break;

                case CallLog.Calls.OUTGOING_TYPE:
                    callTypeLabel = "OUTGOING";
                    break;
            }

            Bean calllogDetails = new Bean();
            calllogDetails.setNumber(phoneNumber);
            calllogDetails.setDate(callDayTime);
            calllogDetails.setName(callerName);
            calllogDetails.setType(callTypeLabel);
            calllogDetails.setDuration(millisToText);
            calllogsList.add(calllogDetails);
        }
        managedCursor.close();

        return calllogsList;
    }

    private MediaPreferences prefs;
    private ListView listView;

    ArrayList<Bean> searchResults = new ArrayList<Bean>();
    private EditText searchBox;
    private ImageView searchIcon;

    /**
     * Matches the search text against caller names, ignoring case, and swaps the list adapter and
     * empty view to match. Entries with no name are matched as "Unknown". This reads callLogs, so
     * it relies on FetchLogs having finished at least once.
     */
    private void filterBlockList(int textLength, String searchString) {
        searchResults.clear();
        for (Bean searchRes : callLogs) {
            System.out.println("BlockListView.search_BlockList" + searchRes.getName() + "  " + searchRes.getNumber() + "  " + searchString.toString());
            String name = searchRes.getName();
            // Substituting "Unknown" lets a search such as "unk" find unnamed callers instead of
            // failing on null.
            if (name == null) name = "Unknown";
            // Example: searching "jo" over "John", null and "Bojan" keeps "John" and "Bojan".
            if (name.toLowerCase().contains(searchString.toLowerCase())) {
                searchResults.add(searchRes);
            }
        }

        if (searchResults.size() != 0)

        {
            adapter = new ListCallAdapter(getActivity(), searchResults);
            listView.setAdapter(adapter);
            emptyView.setVisibility(View.GONE);
        } else if (callLogs.size() == 0 && searchString.length() <= 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else if (callLogs.size() > 0 && searchString.length() <= 0) {
            adapter = new ListCallAdapter(getActivity(), callLogs);
            listView.setAdapter(adapter);
            emptyView.setVisibility(View.GONE);
        } else if (searchResults.size() == 0 && searchString.length() > 0) {
            adapter = new ListCallAdapter(getActivity(), searchResults);
            listView.setAdapter(adapter);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }


    private ListCallAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Wires the search box, search icon, list and refresh layout. The log itself is not loaded
        // here; onResume starts that.
        View v = inflater.inflate(R.layout.fragment_list_recent, null);
        getActivity().setTitle("Call Logs");
        prefs = new MediaPreferences(getActivity());
        listView = (ListView) v.findViewById(R.id.recent_list);
        refreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_refresh);
        searchResults.clear();

        searchBox = (EditText) v.findViewById(R.id.search_box);
        searchIcon = (ImageView) v.findViewById(R.id.search_icon);
        // emptyView is static, so it always points at the empty view of the most recently created
        // fragment view.
        emptyView = (RelativeLayout) v.findViewById(R.id.empty_view);
        emptyView.setVisibility(View.GONE);
        System.out.println("ListRecent.onCreateView....1111");
        searchBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the box clears the placeholder hint. The text watcher restores it once
                // the text is emptied.
                searchBox.setHint("");
                searchBox.setCursorVisible(true);
            }
        });

        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every edit refilters immediately, including deletions down to an empty string.
                int textLength = s.length();
                if (textLength <= 0) {
                    searchBox.setHint("Search");
                }
                String searchString = s.toString();
                filterBlockList(textLength, searchString);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchBox.setCursorVisible(true);
                searchBox.performClick();
                // Uses the activity given to attach, then hides the keyboard and refilters with
                // the current text.
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchIcon.getWindowToken(), 0);
                int textLength = searchBox.getText().length();
                filterBlockList(textLength, searchBox.getText().toString());
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tap does nothing unless the shared delete flag is set. The flag is cleared
                // after one dialog, so each enabling allows one tap.
                if (prefs.isDeleteEnabled()) {
                    System.out.println("ListRecent.onItemClick" + callLogs.get(position).getName() + "   " + position + "  ");
                    int textLength = searchBox.getText().length();
                    Dialog confirmReject;
                    // While a search is active the list shows the filtered results
                    if (textLength > 0 && searchResults.size() > 0) {
                        // Position indexes the filtered list here, because the adapter was built
                        // from searchResults. Blank or null names are shown as "Unknown".
                        confirmReject = new CustomDialogBlock(getActivity(), true, searchResults.get(position).getName() != null && searchResults.get(position).getName().length() > 0 ? searchResults.get(position).getName() : "Unknown", searchResults.get(position).getNumber(), blockListView, blocklst);
                        confirmReject.show();

                    } else {
                        confirmReject = new CustomDialogBlock(getActivity(), true, callLogs.get(position).getName() != null && callLogs.get(position).getName().length() > 0 ? callLogs.get(position).getName() : "Unknown", callLogs.get(position).getNumber(), blockListView, blocklst);
                        confirmReject.show();
                    }

                    prefs.setDeleteEnabled(false);
                }
            }
        });
        refreshLayout.setOnRefreshListener(this);
        // Posting runs after the layout is attached, so the refresh indicator starts off.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(false);
            }
        });
        return v;
    }

    SwipeRefreshLayout refreshLayout;

    @Override
    public void onResume() {
        // Reloads the log on every return to the fragment. The thread pool executor lets it run
        // alongside other AsyncTasks instead of queueing on the serial executor.
        FetchLogs fl = new FetchLogs();
        fl.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        super.onResume();

    }

    public ListRecent() {
    }

    /**
     * Supplies the state that the search icon (activity) and the block dialog (list items and list
     * view) need. It must be called before either is used.
     */
    public void attach(Activity activity, List<BlockListItems> blockitems, ListView blockListView) {

        this.activity = activity;
        this.blocklst = blockitems;
        this.blockListView = blockListView;
        System.out.println("ListRecent.onCreateView....2222");

    }

    @Override
    public void onRefresh() {
        // A swipe reloads the whole log the same way onResume does.
        FetchLogs fl = new FetchLogs();
        fl.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    /**
     * Loads the log in the background, then updates the UI on the main thread. A spinner dialog is
     * shown from onPreExecute until results arrive.
     */
    private class FetchLogs extends AsyncTask<Void, Void, ArrayList<com.app.autocallrecorder.callblocker.callblocking.Bean>> {
        private ProgressDialog progressDialog;

        @Override
        protected ArrayList<com.app.autocallrecorder.callblocker.callblocking.Bean> doInBackground(Void... voids) {
            // Assigns the field as well as returning the list, so filterBlockList and the tap
            // handler see the new data.
            callLogs = loadCallLogs();
            return callLogs;
        }

        @Override
        protected void onPostExecute(ArrayList<com.app.autocallrecorder.callblocker.callblocking.Bean> callLogs) {
            super.onPostExecute(callLogs);

            // The progress dialog is dismissed if still showing; the list, count and spinner
            // always update with the loaded results.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            filteredList = new ArrayList<Bean>();
            System.out.println("my bean size " + callLogs.size());
            for (Bean s : callLogs) {
                System.out.println("my filter array list size is : " + callLogs.size());
                filteredList.add(s);
            }

            System.out.println("here is my count missed " + filteredList.size());
            // The count is reported only when a callback has been set.
            if (callback != null) {
                callback.onCountUpdated(filteredList.size());
            }
            {
                System.out.println("my oppo list size 3 " + callLogs.size());
                adapter = new ListCallAdapter(getActivity(), callLogs);
                listView.setAdapter(adapter);
                // Reapplies an active search so a reload does not replace the filtered view with
                // the full list.
                if (searchBox.getText().length() > 0) {
                    filterBlockList(searchBox.getText().length(), searchBox.getText().toString());
                }
               refreshLayout.setRefreshing(false);
            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setTitle("Please Wait...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();

        }
    }


}
