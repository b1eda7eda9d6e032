/*
 * Fragment that reads the device call log, newest first, into Bean rows, shows them in a list, and
 * lets the user add a tapped entry to a block list. onCreateView and onRefresh each start a
 * FetchLogs task. Its loadCallLogs runs on a worker thread and fills beans. Its main-thread step
 * then installs a new adapter, updates the empty view, reports the count and stops the refresh
 * spinner. filter narrows beans by name or number and sets searching, which makes the click
 * handler index filteredBeans instead of beans. setBlockList supplies the activity and list that
 * the click handler passes to Utils.
 */
package com.q4u.autodelete.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.CallLog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.q4u.autodelete.R;
import com.q4u.autodelete.adapters.BlockedRecentListAdapter;
import com.q4u.autodelete.database.MyDataBaseContact;
import com.q4u.autodelete.listener.IFragmentCallback;
import com.q4u.autodelete.models.Bean;
import com.q4u.autodelete.models.BlockListItems;
import com.q4u.autodelete.utils.Utils;

import engine.app.adshandler.AHandler;
import engine.app.server.v2.Slave;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ListRecent extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    SwipeRefreshLayout refreshLayout;
    public Activity activity;
    /**
     * Full result of the latest fetch, assigned from the worker thread in doInBackground; filter
     * and the click handler read it, so both need a finished fetch first.
     */
    ArrayList<Bean> beans;
    public BlockedRecentListAdapter adapter;
    private TextView emptyView;
    private ListView listView;
    /**
     * Holds the number of the row most recently read by loadCallLogs, so after a load it is the
     * last, oldest entry's number; lastName works the same way.
     */
    String lastNumber;
    /**
     * Entries that matched the last filter call; click positions index this list while searching
     * is true.
     */
    private ArrayList<Bean> filteredBeans;
    /**
     * Rebuilt on each fetch as a copy of the fetched rows; only its size is used, for the count
     * callback.
     */
    private ArrayList<Bean> beanSnapshot;
    private int durationColumnIndex;
    /**
     * Told the entry count after each fetch; the call is skipped while this is null.
     */
    private IFragmentCallback callback;

    /**
     * Block list given through setBlockList and handed unchanged to Utils.addToBlockList.
     */
    private List<BlockListItems> blockListItems;
    /**
     * True after filter is called with isSearching set, false again after each fetch completes;
     * decides which list a tapped position refers to.
     */
    private boolean searching = false;
    private String lastName;


    /**
     * Drops whole days and keeps hours, minutes and seconds: 3725000 ms is 3725 s, giving 1 h, 125
     * % 3600 / 60 = 2 min and 5 s, so "01:02:05"; 90000 s gives "01:00:00".
     */
    public static final String formatDuration(long millis) {
        long seconds = millis / 1000;
        String formatted = String.format("%02d:%02d:%02d", seconds % 86400L / 3600L, seconds % 3600L / (long) 60, seconds % (long) 60);
        return formatted;
    }
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * The premium page and the dismissal both run in onCancel; onConfirm does nothing, so only
     * that button has an effect.
     */
    private void showUpgradeDialog() {
        Utils.showConfirmDialog(getContext(), new Utils.ADialogClicked() {
            @Override
            public void onConfirm() {

            }

            @Override
            public void onCancel(Dialog dialog) {
                AHandler.getInstance().showPremiumPage(getContext(),
                        "AutoDelete_Add_CallLog");

                dialog.dismiss();
            }
        },
                getContext().getResources().getString(R.string.n),
                getContext().getResources().getString(R.string.m),
                getContext().getResources().getString(R.string.f),
                getContext().getResources().getString(R.string.c));
    }

    /**
     * One-shot loader: onPreExecute and onPostExecute run on the main thread, doInBackground on
     * the executor chosen by the caller.
     */
    public class FetchLogs extends AsyncTask<Void, Void, ArrayList<Bean>> {
        private ProgressBar progressBar;

        @Override
        protected ArrayList<Bean> doInBackground(Void... voids) {

            beans = loadCallLogs();
            System.out.println("FetchLogs.doInBackground" + beans.size());
            return beans;
        }

        @Override
        protected void onPostExecute(ArrayList<Bean> beans) {
            super.onPostExecute(beans);

            // progressBar is set in onPreExecute and cleared here, so this block runs once per
            // task.
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
                progressBar = null;
                // The snapshot is built from the task's result, not from the field, before its
                // size is passed to the callback.
                beanSnapshot = new ArrayList<>();
                getBeans();
                if (beans != null) {
                    for (Bean bean1 : beans) {
                        beanSnapshot.add(bean1);
                    }
                }
                if (callback != null) {
                    callback.onCountUpdated(beanSnapshot.size());
                }
                System.out.println("FetchLogs.onPostExecute" + beans.size());
                // Only shows the empty view; hiding it again is left to filter.
                if (beans.size() <= 0) {
                    emptyView.setVisibility(View.VISIBLE);
                }
                // Each fetch replaces the adapter with the full list and clears searching, so
                // later taps index beans again.
                adapter = new BlockedRecentListAdapter(getActivity(), beans);
                listView.setAdapter(adapter);
                searching = false;
                refreshLayout.setRefreshing(false);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Created but never added to a layout; it only serves as the marker that onPostExecute
            // tests.
            progressBar = new ProgressBar(getActivity());
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Queries every column of the call log sorted by DATE descending and builds one Bean per row.
     * It needs an attached activity, because it reads the content resolver through getActivity.
     */
    public ArrayList<Bean> loadCallLogs() {
        ArrayList<Bean> callLogsList = new ArrayList<>();
        Cursor cur = getActivity().getContentResolver().query(android.provider.CallLog.Calls.CONTENT_URI, null,
                null, null, android.provider.CallLog.Calls.DATE + " DESC");
        int number = cur.getColumnIndex(CallLog.Calls.NUMBER);
        int name = cur.getColumnIndex(CallLog.Calls.CACHED_NAME);
        int type = cur.getColumnIndex(CallLog.Calls.TYPE);
        int date = cur.getColumnIndex(CallLog.Calls.DATE);
        cur.getColumnIndex(CallLog.Calls.CACHED_PHOTO_URI);
        cur.getColumnIndex(android.provider.CallLog.Calls.DURATION);
        cur.getColumnIndex(android.provider.CallLog.Calls.CACHED_PHOTO_URI);
        durationColumnIndex = cur.getColumnIndex(android.provider.CallLog.Calls.DURATION);


        while (cur.moveToNext()) {
            lastNumber = cur.getString(number);
            String entryType = cur.getString(type);
            String dateTimeStamp;
            if (date != 0) {
                dateTimeStamp = cur.getString(date);
            } else {
                dateTimeStamp = "" + System.currentTimeMillis();
            }

            lastName = cur.getString(name);

            String durationRaw = cur.getString(durationColumnIndex);

            // DATE holds epoch milliseconds as text, so it is parsed as a long for the Date and
            // kept as text for the timestamp.
            Date date1 = new Date(Long.valueOf(dateTimeStamp));

            System.out.println("my call duration  " + dateTimeStamp + "  " + durationRaw);

            // DURATION is in seconds; only the first space-separated token is parsed, then scaled
            // to milliseconds: "125" becomes 125000 and then "00:02:05", and a null value becomes
            // "00:00:00".
            String meLongMills = durationRaw != null ? formatDuration(Integer.parseInt(durationRaw.split("\\s+")[0]) * 1000) : "00:00:00";

            String outgoing = null;
            // Call types other than the four matched below leave the type null.
            int ct = Integer.parseInt(entryType);
            switch (ct) {

                case CallLog.Calls.OUTGOING_TYPE:
                    outgoing = "OUTGOING";
                    break;

                case CallLog.Calls.INCOMING_TYPE:
                    outgoing = "INCOMING";
                    break;

                case CallLog.Calls.MISSED_TYPE:
                    outgoing = "MISSED";
                    break;
                case CallLog.Calls.REJECTED_TYPE:
                    outgoing = "REJECTED";
                    break;


            }

            Bean bean = new Bean();
            bean.setNumber(lastNumber);
            bean.setDate(date1);
            Log.d("TAG", "getCallDetails: " + lastName);
            bean.setName(lastName);
            bean.setDuration(meLongMills);
            bean.setType(outgoing);
            // Every new row starts unselected, which also gives Bean.isSelected a value to unbox.
            bean.setSelected(false);
            bean.setTimestamp(dateTimeStamp);
            callLogsList.add(bean);
        }
        cur.close();
        return callLogsList;
    }

    /**
     * Stores the activity and list that the click handler passes on when adding to the block list
     * and broadcasting.
     */
    public void setBlockList(Activity activity, List<BlockListItems> blocks) {
        this.activity = activity;
        blockListItems = blocks;
    }

    @Override
    public void onRefresh() {
        System.out.println("on refresh count 121");
        hideKeyboard(getActivity());
        // A new task is made each time because an AsyncTask instance can run only once; the thread
        // pool executor lets it run alongside other tasks.
        FetchLogs task = new FetchLogs();
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.n, container, false);
        System.out.println(" refresh data 1...alll");
        refreshLayout = v.findViewById(R.id.a0);
        listView = v.findViewById(R.id.U);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        listView.setDrawingCacheEnabled(true);
        listView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        emptyView = v.findViewById(R.id.P);
        emptyView.setVisibility(View.GONE);

        FetchLogs task = new FetchLogs();
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        refreshLayout.setOnRefreshListener(this);
        // Posted so it runs after the view is attached, turning off any refresh indicator shown at
        // start.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                System.out.println(" refresh data 1");
                refreshLayout.setRefreshing(false);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View v, final int position, final long id) {
                Log.d("TAG", "setOnItemClickListener :>>> pos " + position + " item " + beans.get(position).getName() + " isSearch " + searching);
                MyDataBaseContact myDataBaseContact = new MyDataBaseContact(getContext());
                // The limit applies only when contactLimit is non-empty, not "0", and the user is
                // not premium. For example, with a limit of "5", five stored contacts already
                // reach it and the upgrade dialog opens instead of the add dialog.
                if (myDataBaseContact.getAllContacts() != null && Slave.contactLimit != null) {
                    if (Slave.contactLimit.length() > 0 && !Slave.contactLimit.equals("0") && !Slave.isPremium(getContext())) {
                        if (myDataBaseContact.getAllContacts().size() >= Integer.parseInt(Slave.contactLimit)) {
                            showUpgradeDialog();
                            return;
                        }
                    }
                }
                // The block-list add runs in onCancel; onConfirm does nothing.
                Utils.showConfirmDialog(getActivity(), new Utils.ADialogClicked() {
                    @Override
                    public void onConfirm() {
                    }

                    @Override
                    public void onCancel(Dialog dialog) {
                        //add to block list !
                        if (searching) {
                            Log.d("TAG", "setOnItemClickListener :>>> pos " + filteredBeans.get(position).getName());
                            // The tapped position refers to the list the adapter was last given,
                            // so it is taken from filteredBeans here; a null or empty name is
                            // stored as "Unknown".
                            Utils.addToBlockList(filteredBeans.get(position).getNumber(), filteredBeans.get(position).getName() != null && filteredBeans.get(position).getName().length() > 0 ? filteredBeans.get(position).getName() : "Unknown", blockListItems, activity);
                        } else {
                            Utils.addToBlockList(beans.get(position).getNumber(), beans.get(position).getName() != null && beans.get(position).getName().length() > 0 ? beans.get(position).getName() : "Unknown", blockListItems, activity);
                        }
                        // Sent after the add so other components can reload the updated block
                        // list.
                        Utils.broadcastBlockListUpdate(activity);
                        dialog.dismiss();
                    }
                },
                        getActivity().getResources().getString(R.string.e),
                        getActivity().getResources().getString(R.string.d),
                        getActivity().getResources().getString(R.string.o),
                        getActivity().getResources().getString(R.string.j));
            }
        });

        return v;
    }

    @Override
    public void onResume() {
        System.out.println("onresume count 121");
        super.onResume();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * Keeps rows whose name contains the text, ignoring case, or whose number does when the name
     * is null or empty. Query "jo" keeps "John", and "12" keeps a nameless "0123"; empty text
     * keeps every row. It needs beans and adapter from a finished fetch.
     */
    public void filter(String newText, boolean isSearching) {
        Log.d("TAG", "filter size: " + newText + beans.size());
        searching = isSearching;
        filteredBeans = new ArrayList<>();
        for (Bean bean : beans) {
            Log.d("TAG", "filter1: " + newText + "," + bean.getName());
            if (bean.getName() == null || bean.getName().equals("")) {
                if (bean.getNumber().toLowerCase().contains(newText.toLowerCase())) {
                    filteredBeans.add(bean);
                }
            } else {
                if (bean.getName().toLowerCase().contains(newText.toLowerCase())) {
                    filteredBeans.add(bean);
                }
            }
        }
        // With no match the list is hidden behind the empty view, and the adapter keeps its
        // previous items.
        if (filteredBeans.isEmpty()) {
            filteredBeans.clear();
            if (emptyView.getVisibility() == View.GONE) {
                listView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }
        } else {
            // Restores the list only when an earlier empty result had hidden it.
            if (emptyView.getVisibility() == View.VISIBLE) {
                emptyView.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
            }
            adapter.setItems(filteredBeans);

        }

    }

    /**
     * Returns the field itself, so callers see the same list the fragment uses.
     */
    public ArrayList<Bean> getBeans() {
        return beans;
    }
}
