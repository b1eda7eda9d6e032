/*
 * Shows the device call log in a list with name search, pull-to-refresh and a tap-to-block dialog.
 * Each onResume or swipe runs FetchLogs, which reads the CallLog provider off the UI thread into
 * callLogs and then rebuilds the adapter on the UI thread. Typing filters callLogs by name into
 * searchResults, and a row tap reads its position from whichever of those two lists is on screen.
 * attach supplies the activity, block list and list view that the search button and block dialog
 * use. A row tap opens a dialog only while the shared "delete" preference is set, and opening one
 * clears it.
 */
package com.app.dashboardnew.callblocker.callblocking;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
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
import com.app.dashboardnew.callblocker.adaptor.ListCallAdapter;
import com.app.dashboardnew.callblocker.callback.IFragmentCallback;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ListRecent extends Fragment implements SwipeRefreshLayout.OnRefreshListener  {

    /**
     * Static, so the view from the most recently created instance is the one every filter call
     * shows or hides.
     */
    public static RelativeLayout emptyView;
    public Activity activity;
    SwipeRefreshLayout swipeRefresh;
    /**
     * Replaced wholesale by each FetchLogs run; filterCallLogs and the row click both read
     * whatever list was loaded last.
     */
    ArrayList<Bean> callLogs;
    /**
     * filteredCalls is rebuilt on each load as a copy of the loaded rows, and its size is what the
     * callback receives.
     */
    private ArrayList<Bean> filteredCalls, pendingCalls = new ArrayList<>();
    private MediaPreferences preferences;
    /**
     * Overwritten for every cursor row, so after a load they hold the values of the last row read.
     */
    private String lastName, lastNumber;
    private ListView callListView, blockListView;
    private EditText searchField;
    private ImageView searchButton;
    /**
     * Reused across searches and cleared at the start of each filter and view creation, so it
     * never carries rows from an earlier query.
     */
    ArrayList<Bean> searchResults = new ArrayList<>();
    private int durationColumnIndex;
    private ListCallAdapter adapter;
    /**
     * Not used here except to pass, with blockListView, into CustomDialogBlock so an added contact
     * lands in the block screen's list.
     */
    private List<BlockListItems> blockList;
    /**
     * Receives the row count after each load, only when it is not null.
     */
    private IFragmentCallback callback;

    /**
     * Converts milliseconds to HH:MM:SS with hours taken modulo one day, e.g. 3725000 ms is 3725
     * s, giving "01:02:05"; 90000 s gives "01:00:00" because 86400 s are removed first.
     */
    public static final String formatDuration(long milliseconds) {
        long seconds = milliseconds / 1000;
        return String.format("%02d:%02d:%02d", (seconds % 86400) / 3600, (seconds % 3600) / 60, (seconds % 60));
    }

    // retrieve call log
    private ArrayList<Bean> readCallLog() {
        System.out.println("ListRecent.onCreateView....3333");
        // Reads every call log row in the provider's default sort order and turns each into a Bean
        // with number, cached name, date, direction and formatted duration.
        ArrayList<Bean> beanArrayList = new ArrayList<>();
        // A null projection, selection and arguments return all columns of all rows.
        Cursor managedCursor = getActivity().getContentResolver().query(CallLog.Calls.CONTENT_URI, null, null, null, CallLog.Calls.DEFAULT_SORT_ORDER);
        int number = managedCursor.getColumnIndex(CallLog.Calls.NUMBER);
        int name = managedCursor.getColumnIndex(CallLog.Calls.CACHED_NAME);
        int type = managedCursor.getColumnIndex(CallLog.Calls.TYPE);
        int date = managedCursor.getColumnIndex(CallLog.Calls.DATE);
        managedCursor.getColumnIndex(CallLog.Calls.CACHED_PHOTO_URI);
        managedCursor.getColumnIndex(CallLog.Calls.DURATION);
        managedCursor.getColumnIndex(CallLog.Calls.CACHED_PHOTO_URI);
        // Kept in a field, but only used within this loop.
        durationColumnIndex = managedCursor.getColumnIndex(CallLog.Calls.DURATION);
        System.out.println("ListRecent.onCreateView...44444");
        // Extract call properties
        while (managedCursor.moveToNext()) {
            String callNumber = managedCursor.getString(number);
            String callType = managedCursor.getString(type);
            String callDate = managedCursor.getString(date);
            lastName = managedCursor.getString(name);
            String callDuration = managedCursor.getString(durationColumnIndex);
            // The provider stores the date as epoch milliseconds in a string, which is parsed to
            // build the Date.
            Date callDayTime = new Date(Long.valueOf(callDate));
            System.out.println("my call duration  " + callDuration);
            System.out.println("my call name  " + lastName);
            // The stored duration is in seconds and is scaled to milliseconds for formatDuration,
            // e.g. "65" becomes 65000 and then "00:01:05".
            long callDurationLong = Long.parseLong(String.valueOf(Integer.parseInt(callDuration) * 1000));
            String dateString = formatDuration(callDurationLong);
            lastNumber = callNumber;
            String dir = null;
            // Only outgoing, incoming and missed codes get a label; any other call type leaves the
            // direction null on the Bean.
            int dircode = Integer.parseInt(callType);
            switch (dircode) {
                case CallLog.Calls.OUTGOING_TYPE:
                    dir = "OUTGOING";
                    break;
                case CallLog.Calls.INCOMING_TYPE:
                    dir = "INCOMING";
                    break;
                case CallLog.Calls.MISSED_TYPE:
                    dir = "MISSED";
                    break;
            }
            Bean bean = new Bean();
            bean.setNumber(lastNumber);
            bean.setDate(callDayTime);
            bean.setName(lastName);
            bean.setType(dir);
            bean.setDuration(dateString);
            beanArrayList.add(bean);
        }
        // The cursor is closed after the loop so the provider's resources are released before the
        // list is returned.
        managedCursor.close();
        return beanArrayList;
    }

    /*****
     * filtorCallLogs for searchView display item
     ******/
    private void filterCallLogs(int length, String s) {
        // Matches on the name only, case-insensitively, with a null name treated as "Unknown", so
        // "jo" matches "John" and "unk" matches nameless rows. Because every string contains the
        // empty string, an empty query matches all rows.
        searchResults.clear();
        for (Bean bean : callLogs) {
            String search_BlockList = bean.getName() != null ? bean.getName() : "Unknown";
            System.out.println("BlockListView.search_BlockList" + bean.getName() + "  " + bean.getNumber() + "  " + s.toString());
            if (search_BlockList.toLowerCase().contains(s.toLowerCase())) {
                searchResults.add(bean);
            }
        }
        // Any match replaces the adapter with one over the matches, so list positions now refer to
        // searchResults.
        if (searchResults.size() != 0) {
            adapter = new ListCallAdapter(getActivity(), searchResults);
            callListView.setAdapter(adapter);
            emptyView.setVisibility(View.GONE);
        } else {
            // With no matches, an empty query and an empty call log show the empty view.
            if (callLogs.size() == 0 && s.length() <= 0) {
                emptyView.setVisibility(View.VISIBLE);
            } else if (callLogs.size() > 0 && s.length() <= 0) {
                adapter = new ListCallAdapter(getActivity(), callLogs);
                callListView.setAdapter(adapter);
                emptyView.setVisibility(View.GONE);
            }else if(searchResults.size()==0 && s.length()>0){
                adapter = new ListCallAdapter(getActivity(), searchResults);
                callListView.setAdapter(adapter);
                emptyView.setVisibility(View.VISIBLE);
            }
            else {
                emptyView.setVisibility(View.VISIBLE);
            }

        }
    }
    /*****
     * end filterCallLogs
     ******/

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        // Inflated without a parent, so the layout's root parameters from a container are not
        // applied.
        View v = inflater.inflate(R.layout.w, null);
        getActivity().setTitle("Call Logs");

        preferences = new MediaPreferences(getActivity());
        callListView = (ListView) v.findViewById(R.id.A1);
        swipeRefresh =  v.findViewById(R.id.s4);
        // Clears results left from a previous view so row taps do not index into an old search.
        searchResults.clear();

        /*********
         * start Search View Action
         ********/
        searchField = (EditText) v.findViewById(R.id.X3);
        searchButton = (ImageView) v.findViewById(R.id.V3);
        emptyView = (RelativeLayout) v.findViewById(R.id.D2);
        // Starts hidden; only filterCallLogs shows it.
        emptyView.setVisibility(View.GONE);
        System.out.println("ListRecent.onCreateView....1111");

        searchField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the field drops the hint so the cursor sits in an empty box; the hint
                // comes back once the text is cleared.
                searchField.setHint("");
                searchField.setCursorVisible(true);
            }
        });

        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int length = s.length();
                if (length <= 0) {
                    searchField.setHint("Search");
                }
                // Filters on every keystroke, including deletions, so the list always reflects the
                // current text.
                filterCallLogs(length, s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchField.setCursorVisible(true);
                // performClick runs the field's own click listener, clearing the hint as a direct
                // tap would.
                searchField.performClick();
                // Uses the activity set by attach, so attach must have been called before this
                // button is used.
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchButton.getWindowToken(), 0);
                int length = searchField.getText().length();
                filterCallLogs(length, searchField.getText().toString());

            }
        });
        /*********
         * end Search View Action
         ********/
        callListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // While the flag is false, taps are ignored; it is set back by CustomDialogBlock's
                // back press or its first button.
                if (preferences.isDeleteEnabled()) {
                    System.out.println("ListRecent.onItemClick"+callLogs.get(position).getName()+"   "+position+"  ");
                    // When a search is active and has results, the adapter is over searchResults,
                    // so the position must index that list rather than callLogs.
                    if (searchField.getText().length() > 0 && searchResults.size()>0) {


                        // A null or empty name is shown as "Unknown", and true asks the dialog to
                        // pop the back stack after an add.
                        Dialog dialog=new CustomDialogBlock(getActivity(), true,
                                searchResults.get(position).getName() != null && searchResults.get(position).getName().length() > 0 ?
                                        searchResults.get(position).getName() : "Unknown",
                                searchResults.get(position).getNumber(),
                                blockListView, blockList);
                        dialog.show();
                    } else {
                        Dialog dialog=new CustomDialogBlock(getActivity(), true,
                                callLogs.get(position).getName() != null && callLogs.get(position).getName().length() > 0 ?
                                        callLogs.get(position).getName() : "Unknown",
                                callLogs.get(position).getNumber(),
                                blockListView, blockList);
                        dialog.show();
                    }
                    // Cleared right after showing, so further taps are ignored until the dialog
                    // turns the flag back on.
                    preferences.setDeleteEnabled(false);
                }
            }
        });
        swipeRefresh.setOnRefreshListener(this);
        // Posted so it runs after the layout is attached, ensuring the refresh indicator starts
        // off.
        swipeRefresh.post(new Runnable() {
            @Override
            public void run() {
                swipeRefresh.setRefreshing(false);
            }
        });


        return v;
    }

    @Override
    public void onResume() {
        // Reloads on every resume, so the list picks up calls made while the fragment was away;
        // the thread pool lets it run alongside other AsyncTasks.
        new FetchLogs().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        super.onResume();
    }

    /**
     * Supplies the activity for the keyboard service and the block list and list view for
     * CustomDialogBlock.
     */
    public void attach(Activity activity, List<BlockListItems> blockList, ListView blockListView) {
        this.activity = activity;
        this.blockList = blockList;
        this.blockListView = blockListView;
        System.out.println("ListRecent.onCreateView....2222");
    }

    @Override
    public void onRefresh() {
        // A swipe starts a new load; onPostExecute stops the refresh indicator when it finishes.
        new FetchLogs().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * Runs in the standard order: onPreExecute shows a spinner on the UI thread, doInBackground
     * reads the log off it, and onPostExecute updates views back on the UI thread.
     */
    private class FetchLogs extends AsyncTask<Void, Void, ArrayList<Bean>> {
        private ProgressDialog progressDialog;

        @Override
        protected ArrayList<Bean> doInBackground(Void... voids) {
            // The field is assigned from the background thread so later searches and taps use the
            // fresh list.
            callLogs = readCallLog();
            return callLogs;
        }

        @Override
        protected void onPostExecute(ArrayList<Bean> list) {
            super.onPostExecute(list);
            // The progress dialog is dismissed if still showing; the list, count and spinner
            // always update with the loaded results.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            // A new list on each load, so counts from earlier loads are not added together.
            filteredCalls = new ArrayList<>();

            System.out.println("my bean size " + list.size());
            for (Bean bean : list) {
                System.out.println("my filter array list size is : " + list.size());
                filteredCalls.add(bean);
            }
            System.out.println("here is my count missed " + filteredCalls.size());
            if (callback != null) {
                callback.onCountUpdated(filteredCalls.size());
            }
            System.out.println("my oppo list size 3 " + list.size());
            // The adapter is rebuilt over the full list, so any search text still in the field is
            // no longer applied until the next keystroke.
            adapter = new ListCallAdapter(getActivity(), list);
            callListView.setAdapter(adapter);
            swipeRefresh.setRefreshing(false);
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
