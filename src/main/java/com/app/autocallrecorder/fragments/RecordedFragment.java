/*
 * Lists call recordings and lets the user search, sort, play, share and delete them, with a
 * one-time storage scan that moves recordings found elsewhere into the recording folder.
 * onViewCreated wires the views and calls scanForRecordings. While the IS_FILE_MOVED preference is
 * false, ScanFilesAsyncTask collects matching files into pendingMoveFiles, MoveFileAsyncTask moves
 * them, and loadRecordings then runs; after that, scanForRecordings goes straight to
 * loadRecordings, whose one-shot RecordingList listener replaces recordings and calls
 * updateListUi. Search and sort both run SearchRecordingAsyncTask over recordings and hand its
 * result to the adapter. Selection mode ties an ActionMode to adapter.selected and selectedCount,
 * and the loading flag blocks clicks, long presses and sorting while a task is busy.
 */
package com.app.autocallrecorder.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.app.autocallrecorder.R;
import com.app.autocallrecorder.activities.AddNoteActivity;
import com.app.autocallrecorder.activities.BaseActivity;
import com.app.autocallrecorder.activities.HomeActivity;
import com.app.autocallrecorder.activities.ShowFragmentActivity;
import com.app.autocallrecorder.activities.TabbedActivity;
import com.app.autocallrecorder.adapter.AppListAdaptor;
import com.app.dashboardnew.enums.SortEnumNew;
import com.app.autocallrecorder.enums.TabItems;
import com.app.autocallrecorder.interfaces.OnRecordingListener;
import com.app.autocallrecorder.interfaces.OnUpdateNumberListener;
import com.app.autocallrecorder.models.CallRecordInfo;
import com.app.autocallrecorder.utils.AppUtils;
import com.app.autocallrecorder.utils.Prefs;
import com.app.autocallrecorder.utils.RecordingList;
import com.app.dashboardnew.activity.CallPlayerActivityNew;
import com.app.dashboardnew.drive.CloudFragmentNew;
import com.app.drive.GoogleDriveShareActivity;
import com.app.drive.SharedFilesFragment;

import engine.app.analytics.AppAnalyticsKt;
import engine.app.server.v2.Slave;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RecordedFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, SearchView.OnQueryTextListener,OnUpdateNumberListener {

    /**
     * Master list that search and sort filter. loadRecordings replaces it with a new list, and
     * DeleteRecordingAsyncTask rebuilds it in place on a background thread.
     */
    protected List<CallRecordInfo> recordings = new ArrayList<>();
    /**
     * One-entry colour array passed to the pull-to-refresh spinner as its colour scheme.
     */
    private final int[] accentColors = {Color.parseColor("#0068C1")};
    protected AppListAdaptor adapter;
    protected ActionMode actionMode;
    /**
     * Static, so all instances share it. It is read and cleared only in reloadIfPending, and
     * setting it true requests one refreshList the next time this page resumes or becomes visible.
     */
    public static boolean pendingReload = false;
    /**
     * Created by showMoveProgress, advanced once per moved file by MoveFileAsyncTask, and
     * dismissed when that task ends.
     */
    private ProgressDialog progressDialog;
    private TextView statusView;
    private TextView dialLinkView;
    private Button sortButton;
    private ListView recordingListView;
    private TextView countView;
    private View emptyView;
    private ImageView emptyIconView;
    private SwipeRefreshLayout refreshLayout;
    private MenuItem searchMenuItem;
    private SearchView searchView;
    /**
     * Number of selected rows, kept in step with adapter.selected by toggleItemSelection and
     * selectAll and reset to 0 when selection mode ends.
     */
    private int selectedCount;
    private ActionModeCallback actionModeCallback;
    /**
     * Copied from the RecordingList callback's canShowRemovedDialog. While it is true, every
     * updateListUi shows the confirm dialog again; only that dialog's positive button clears it.
     */
    private boolean showConfirmDialog = false;
    /**
     * Row clicks toggle selection only when this is true and actionMode is non-null. Both are set
     * on entry and cleared in exitSelectionMode.
     */
    private boolean inSelectionMode = false;
    /**
     * Set true by scanForRecordings and showLoading and false by hideLoading. While it is true,
     * clicks show a wait message and long presses and the sort button do nothing.
     */
    private boolean loading = false;
    /**
     * Size of the last loaded list. The count label shows it when a search has no query, and it is
     * decremented when the player reports a deletion.
     */
    private int recordingCount = 0;

    /**
     * Filled by collectCallFile on the scan task's background thread and read by MoveFileAsyncTask
     * and showMoveProgress. It is cleared before each scan starts.
     */
    private List<File> pendingMoveFiles = new ArrayList<>();

    /**
     * Stores the section number under "section_number" in the fragment arguments. Nothing in this
     * file reads it back.
     */
    public static RecordedFragment newInstance(int sectionNumber) {
        RecordedFragment fragment = new RecordedFragment();
        Bundle args = new Bundle();
        args.putInt("section_number", sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.G, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Reset on every view creation, because the fragment instance can outlive a previous view.
        inSelectionMode = false;
        statusView = (TextView) view.findViewById(R.id.k0);
        dialLinkView = (TextView) view.findViewById(R.id.H0);
        sortButton = (Button) view.findViewById(R.id.a0);
        // Puts the drawable at the end (right) of the sort button, after its text.
        sortButton.setCompoundDrawablesWithIntrinsicBounds(null, null,
                AppCompatResources.getDrawable(getContext(), R.drawable.j), null);
        emptyView = view.findViewById(R.id.M3);
        emptyIconView = (ImageView) view.findViewById(R.id.v1);
        countView = (TextView) view.findViewById(R.id.d5);
        recordingListView = (ListView) view.findViewById(R.id.R2);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.r4);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeColors(accentColors);
        // The second argument is true only for the SharedFilesFragment subclass. The same
        // instanceof test hides the sort button below and changes the action-mode menu.
        adapter = new AppListAdaptor(this, this instanceof SharedFilesFragment);
        recordingListView.setAdapter(adapter);
        recordingListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                CallRecordInfo call = (CallRecordInfo) parent.getItemAtPosition(position);
                // Rows whose getPosition() is 1 are never treated as recordings: clicks, long
                // presses, select-all counting, deletion and the filter branches all skip them.
                if (call.getPosition() == 1) {
                    return;
                }

                // Checked in order: an active selection toggles the row, a running load shows a
                // wait message, and otherwise the recording opens in the player.
                if (actionMode != null && inSelectionMode) {
                    toggleItemSelection(view, position);
                } else if (loading) {
                    AppUtils.showMessage(statusView, "Please wait...");
                } else {
                    RecordedFragment.this.onRecordingClicked(call, position);
                }
            }
        });
        recordingListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                final CallRecordInfo call = (CallRecordInfo) parent.getItemAtPosition(position);
                // A null item consumes the long press. Position-1 rows and a running load return
                // false, so the press falls through as unhandled.
                if (call == null) return true;
                if (call.getPosition() == 1) return false;
                if (loading) return false;

                // Only the first long press enters selection mode and selects its row. Later long
                // presses while selecting are consumed and change nothing.
                if (!inSelectionMode) {
                    inSelectionMode = true;
                    enterSelectionMode();
                    toggleItemSelection(view, position);
                    // Redraws every row so that all of them pick up the selection-mode state just
                    // set on the adapter.
                    adapter.notifyDataSetChanged();
                }
                return true;
            }
        });
        sortButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The sort dialog cannot open while rows are selected or a load is running,
                // because sorting replaces the adapter's records and the indexes in
                // adapter.selected.
                if (!inSelectionMode && !loading) showSortDialog();
            }
        });

        dialLinkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Any exception from refreshState or from starting the dialer, such as
                    // ActivityNotFoundException when no app handles ACTION_DIAL, is caught and
                    // printed so the click cannot crash the fragment.
                    refreshState();
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // updateSortLabel stores index 0 as the sort button's tag. updateListUi and showSortDialog
        // cast that tag to int, so it has to be set before either of them reads it.
        scanForRecordings();
        setupBanner(view);
        updateSortLabel(SortEnumNew.RECENT_CALL, 0);

        // These extras come from the hosting activity's launch intent, not from the fragment
        // arguments.
        String filePath =getActivity().getIntent().getStringExtra("PARAM_FILE_PATH");
        String from = getActivity().getIntent().getStringExtra("PARAM_FILE_TYPE");
        boolean isFromNotification = getActivity().getIntent().hasExtra("PARAM_FROM_NOTI");

        // Runs only when the activity was opened from a notification with both extras present. The
        // file type picks the note screen or the player, any other type starts neither, and the
        // full-screen ad is shown in every one of these cases.
        if (isFromNotification && filePath!=null && from!=null){

            if (from.equalsIgnoreCase("PARAM_FILE_NOTE")){
                Intent intent = new Intent(getActivity(), AddNoteActivity.class);
                intent.putExtra("PARAM_FILE_PATH",filePath);
                intent.putExtra("PARAM_FROM_NOTI",isFromNotification);
                startActivity(intent);
            }else if (from.equalsIgnoreCase("PARAM_FILE_PLAYER")){

                Intent intent = new Intent(getActivity(), CallPlayerActivityNew.class);
                intent.putExtra("PARAM_FILE_PATH",filePath);
                intent.putExtra("PARAM_FROM_NOTI",isFromNotification);
                startActivity(intent);

            }
            ((BaseActivity)getActivity()).getAdHandler().showFullAds(getActivity());

        }

        // The shared-files subclass has no sort button.
        if (this instanceof SharedFilesFragment){
            sortButton.setVisibility(View.GONE);
        }

    }




    /**
     * Runs only when connected. Each run increments the PREF_APP_LAUNCH_COUNT preference, then
     * Slave.BANNER_TYPE parsed as an int picks the banner: 1 and 2 add a view returned by a
     * getter, 3 lets addAdView fill the container, and any other number hides it. A value that
     * fails to parse lands in the catch, which adds getBannerView; for example "3" calls
     * addAdView, while a non-numeric value falls back to the type-1 path.
     */
    private void setupBanner(View view) {
        if (isConnected()) {
            LinearLayout bannerContainer = (LinearLayout) view.findViewById(R.id.z3);
            try {
                int lauchCount = Prefs.getInt(getActivity(), "PREF_APP_LAUNCH_COUNT", 0);
                lauchCount = lauchCount + 1;
                Prefs.setInt(getActivity(), "PREF_APP_LAUNCH_COUNT", lauchCount);

                if (Integer.parseInt(Slave.BANNER_TYPE) == 1) {
                    bannerContainer.addView(getBannerView());
                    bannerContainer.setVisibility(View.VISIBLE);
                } else if (Integer.parseInt(Slave.BANNER_TYPE) == 2) {
                    bannerContainer.addView(getAdView());
                    bannerContainer.setVisibility(View.VISIBLE);
                } else if (Integer.parseInt(Slave.BANNER_TYPE) == 3) {
                    addAdView(bannerContainer);
                    bannerContainer.setVisibility(View.VISIBLE);
                } else {
                    bannerContainer.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                bannerContainer.addView(getBannerView());
                bannerContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onRefresh() {
        refreshList();
    }

    /**
     * While the search box is expanded with text, the search is re-run instead of reloading
     * everything. For example, with "ann" typed in the expanded view this calls
     * onQueryTextSubmit("ann"); with an empty or collapsed box it rescans.
     */
    @Override
    public void refreshList() {
        if (searchMenuItem != null) {
            SearchView searchV = ((SearchView) searchMenuItem.getActionView());
            String query = String.valueOf(searchV.getQuery());
            if (!TextUtils.isEmpty(query) && searchMenuItem.isActionViewExpanded()) {
                onQueryTextSubmit(query);
                return;
            }
        }
        scanForRecordings();
    }

    protected void scanForRecordings() {
        loading = true;
        // IS_FILE_MOVED gates the one-time storage scan. It is set true before the task starts, so
        // a second call never scans again, even if the first scan is still running.
        if (Prefs.getBoolean(getContext(), "IS_FILE_MOVED", false)) {
            loadRecordings();
        } else {
            Prefs.setBoolean(getContext(), "IS_FILE_MOVED", true);
            // Clears the previous scan's results so that files are not moved twice.
            pendingMoveFiles.clear();
            new ScanFilesAsyncTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");

        }
    }

    /**
     * Guards calls that arrive before onViewCreated has created the adapter.
     */
    private void updateAdapter(List<CallRecordInfo> results) {
        if (adapter != null) {
            adapter.setRecords(results);
        }
    }

    /**
     * The title shows the selectedCount field, so with three rows selected it reads "3 Selected".
     * Nothing is shown when no action mode is active.
     */
    private void updateSelectionTitle(int selectedCount) {

        if (actionMode != null)
            actionMode.setTitle(String.valueOf(this.selectedCount) + " Selected");

    }

    /**
     * Runs the deletion on the thread pool. The task reads adapter.selected, so it must be started
     * before the selection is cleared.
     */
    public void deleteSelectedFiles() {
        new DeleteFilesAsyncTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
    }

    /**
     * The result of delete is not checked. The file is passed to AppUtils.notifyFileDeleted
     * whether or not the delete succeeded.
     */
    protected void deleteRecordingFile(CallRecordInfo recording) {
        if (recording.file != null) {
            recording.file.delete();
            AppUtils.notifyFileDeleted(recording.file);
        }
    }

    /**
     * Builds a grey prefix followed by the count in the accent colour, underlined. The try guards
     * getString, which throws IllegalStateException when the fragment is not attached.
     */
    protected void updateCountLabel(int size) {
        try {
            if (countView != null) {
                SpannableStringBuilder spanTxt = new SpannableStringBuilder();

                SpannableString ss = new SpannableString(getString(R.string.p1) + " ");
                ss.setSpan(new ForegroundColorSpan(Color.GRAY), 0, ss.length(), 0);
                spanTxt.append(ss);

                // Only a count of exactly 1 uses the singular string. For example, 1 gives "1 "
                // plus X0, while 0 and 5 use Z0.
                ss = new SpannableString(size + " " + getString(size == 1 ? R.string.X0 : R.string.Z0));
                ss.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.a)), 0, ss.length(), 0);
                ss.setSpan(new UnderlineSpan(), 0, ss.length(), 0);
                spanTxt.append(ss);

                countView.setText(spanTxt, TextView.BufferType.SPANNABLE);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Refreshes the UI first, then sets the text. Passing false fills the box without submitting,
     * so the query change listener decides whether a search runs.
     */
    public void setSearchQuery(String query) {
        updateUi();
        if (searchView != null) {
            searchView.setQuery(query, false);
        }
    }

    /**
     * Called once loading finishes. It ends the loading state, shows either the list controls or
     * the empty state, re-applies the saved sort, and then shows the removal dialog if the last
     * load asked for it.
     */
    private void updateListUi(String from) {
        hideLoading();

        if (recordings!=null && recordings.size()>0) {
            emptyView.setVisibility(View.GONE);
            emptyIconView.setVisibility(View.GONE);
            sortButton.setVisibility(View.VISIBLE);
            countView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            emptyIconView.setVisibility(View.VISIBLE);
            sortButton.setVisibility(View.GONE);
            countView.setVisibility(View.GONE);
        }
        // The tag holds the index saved by updateSortLabel. applySort starts another
        // SearchRecordingAsyncTask, which pushes the freshly loaded recordings through the current
        // sort into the adapter.
        applySort((int) sortButton.getTag());

        if (this.showConfirmDialog) {
            try {
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
                builder.setMessage(getResources().getString(R.string.A))
                        .setCancelable(false)
                        .setNegativeButton(getResources().getString(R.string.h1), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();

                                // Cancelling leaves showConfirmDialog true, so the dialog returns
                                // on the next updateListUi, and asks HomeActivity to show its
                                // recording prompt.
                                if (getActivity() instanceof HomeActivity) {
                                    ((HomeActivity)getActivity()).showRecordingPrompt();
                                }

                            }
                        })
                        .setPositiveButton(getResources().getString(R.string.y0), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();

                                // The flag is cleared before deleting because
                                // DeleteRecordingAsyncTask ends in updateListUi, which would
                                // otherwise show this dialog again.
                                showConfirmDialog=false;
                                deleteRecordings();
                            }
                        });
                Dialog alert = builder.create();
                // The builder set cancelable to false, but this later call on the dialog takes
                // effect: the back key cancels it, while touches outside do not.
                alert.setCancelable(true);
                alert.setCanceledOnTouchOutside(false);
                alert.show();
            } catch (Exception e) {
            }
        }


    }

    /**
     * The loading flag changes at once, but the spinner change is posted to the layout's message
     * queue, so it also works when the layout has not been laid out yet.
     */
    protected void showLoading() {
        loading = true;
        refreshLayout.post(new Runnable() {
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        });
    }

    protected void hideLoading() {
        loading = false;
        refreshLayout.post(new Runnable() {
            public void run() {
                refreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Runs on the scan task's background thread. A file is collected when its absolute path
     * contains the marker text anywhere, whether in a directory name or in the file name.
     */
    private void collectCallFile(File f) {
        String filePath = f.getAbsolutePath();
        if (filePath.contains("CallerId_Acrcall-channel1-")) {
            pendingMoveFiles.add(f);
        }
    }

    /**
     * Consumes the static flag before refreshing, so one request produces one reload even when
     * onResume and setUserVisibleHint both fire.
     */
    private void reloadIfPending() {
        if (pendingReload) {
            pendingReload = false;
            refreshList();
        }
    }

    private void deleteRecordings() {
        new DeleteRecordingAsyncTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
    }

    /**
     * Starts the singleton's load and registers a listener that removes itself after its first
     * callback, so each call handles exactly one result.
     */
    private void loadRecordings() {
        RecordingList.getInstance().loadRecordings(getContext());
        RecordingList.getInstance().addListener(new OnRecordingListener() {
            @Override
            public void onRecordingsLoaded(List<CallRecordInfo> recordingsList, boolean canShowRemovedDialog) {

                // Decides whether updateListUi shows the removal confirmation for this result.
                showConfirmDialog = canShowRemovedDialog;
                recordingCount = recordingsList.size();
                if (recordingCount > 0) {
                    // When LIST_MODE is "1", the result goes through AppUtils.copyList into a new
                    // list. Otherwise a new list holds the same objects. A search or sort task
                    // still reading the old list is not disturbed.
                    List<CallRecordInfo> refreshed = new ArrayList<>();
                    if (Slave.LIST_MODE.equals("1")) {
                        AppUtils.copyList(recordingsList, refreshed, CallRecordInfo.class);
                    } else {
                        refreshed.addAll(recordingsList);
                    }
                    recordings = refreshed;
                } else {
                    recordings = new ArrayList<>();
                }
                // Ends the loading state, updates the empty view, re-applies the sort and may show
                // the confirm dialog.
                updateListUi(null);
                RecordingList.getInstance().removeListener(this);
            }
        });
    }

    /**
     * Consumes the Enter key on release and cancels any pending long press. All other keys and
     * actions return false so the search view handles them normally.
     */
    private static boolean onSearchKeyPressed(View view, int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_UP) {
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                view.cancelLongPress();
                return true;
            }
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 1001 is the request code used by openPlayer. When the player reports type "delete", its
        // pos removes that row from the adapter and the count drops by one; for example, with 3
        // recordings and pos 1, row 1 is removed and the label shows 2.
        if (requestCode == 1001) {
            if (resultCode == Activity.RESULT_OK) {
                String type = data.getStringExtra("type");
                if ("delete".equals(type)) {
                    int pos = data.getIntExtra("pos", -1);
                    if (pos > -1) {
                        adapter.removeAt(pos);
                        recordingCount = recordingCount - 1;
                        updateCountLabel(recordingCount);
                    }

                    // Sits outside the pos check, so a count of 0 triggers a full refresh and the
                    // empty state even when no valid position came back.
                    if (recordingCount == 0) {
                        refreshList();
                    }
                }
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A pager can call this before the view exists. isVisible() limits the reload to a
        // fragment that is added, has a view and is shown.
        if (isVisibleToUser && isVisible()) {
            // we check that the fragment is becoming visible
            reloadIfPending();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Covers returning from other screens such as the player.
        reloadIfPending();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is never called and searchView stays null.
        // onNumberUpdated and setSearchQuery depend on searchView.
        setHasOptionsMenu(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Resets the stored notification count to 0 when the fragment is destroyed.
        Prefs.setInt(getContext(), "PREF_NOTICICATION_COUNT", 0);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Wires the search view from the inflated menu. The listeners set here drive
        // onQueryTextChange, onQueryTextSubmit and the collapse reset below.
        inflater.inflate(R.menu.i, menu);

        searchMenuItem = menu.findItem(R.id.b);
        Activity mActivity = getActivity();
        SearchManager searchManager = (SearchManager) mActivity.getSystemService(Context.SEARCH_SERVICE);
        searchView = (SearchView) searchMenuItem.getActionView();
        // Uses the host activity's component name to look up its searchable configuration.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(mActivity.getComponentName()));
        searchView.setOnQueryTextListener(this);
        searchView.setOnKeyListener((v, keyCode, event) -> {
            return RecordedFragment.onSearchKeyPressed(v, keyCode, event);
        });
        searchMenuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Collapsing the search runs a sort task with no query, whose default branch
                // returns the whole list in loaded order.
                sortRecordings(SortEnumNew.RECENT_CALL);
                return true;
            }

            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }
        });
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item) {
        // Logs an analytics event and opens ShowFragmentActivity with type set to the BACKUP tab
        // name. The super result is returned for every item, including this one.
        if (item.getItemId() == R.id.h2) {
            AppAnalyticsKt.logEvent(getActivity(), "RecordingFragmentDrive", "Click_On_Drive_From_Recording");
            Intent loginIntent = new Intent(getContext(), ShowFragmentActivity.class);
            loginIntent.putExtra("type", TabItems.BACKUP.name());
            getActivity().startActivity(loginIntent);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Searches only once more than 3 characters are typed, and an empty box restores the full
     * list. For example, "ab" does nothing while "abcd" searches; lengths 1 to 3 leave the current
     * results shown.
     */
    public boolean onQueryTextChange(final String query) {
        if (query.length() > 3) {
            searchRecordings(query);
        } else if (query.length() == 0) {
            searchRecordings("");
        }
        return true;
    }

    /**
     * A submit searches whatever the query's length, including 1 to 3 characters.
     */
    public boolean onQueryTextSubmit(final String query) {
        updateUi();
        searchRecordings(query);
        return true;
    }

    /**
     * Always uses RECENT_CALL, whose default branch is the only one that applies the query, and
     * resets the sort label to index 0. The serial executor runs keystroke searches one after
     * another, so the last query's results reach the adapter last.
     */
    private void searchRecordings(final String query) {
        SortEnumNew sortEnum = SortEnumNew.RECENT_CALL;
        updateSortLabel(sortEnum, 0);
        new SearchRecordingAsyncTask(this, query.trim())
                .executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, sortEnum);
    }

    /**
     * Flips the row's state from its checkbox's selected state and writes it into adapter.selected
     * at the same position. It then checks the select-all box when selectedCount is at least the
     * adapter's count; for example, with 4 rows, selecting the fourth gives 4 ≥ 4, so the box is
     * checked.
     */
    private void toggleItemSelection(View v, int position) {
        AppListAdaptor.ViewHolder holder = (AppListAdaptor.ViewHolder) v.getTag();
        boolean selected = !holder.checkbox.isSelected();
        adapter.selected[position] = selected;
        holder.checkbox.setSelected(selected);
        if (selected) selectedCount++;
        else selectedCount--;
        updateSelectionTitle(selectedCount);

        if (actionMode != null) {
            if (actionModeCallback != null && actionModeCallback.checkBox != null) {
                // Suppresses the checkbox listener for this programmatic change, so checking the
                // box here does not run selectAll over every row.
                actionModeCallback.ignoreCheckChange = true;
                actionModeCallback.checkBox.setChecked(selectedCount >= adapter.getCount());
                actionModeCallback.ignoreCheckChange = false;
            }
        }
    }

    /**
     * When selecting, counts only records whose getPosition() is 0. For example, 5 records with
     * one at position 1 give 4. Deselecting sets the count to 0.
     */
    private void selectAll(boolean selected) {
        if (selected) {
            selectedCount = 0;
            for (CallRecordInfo info : adapter.getRecords()) {
                if (info.getPosition() == 0) {
                    selectedCount++;
                }
            }

        } else selectedCount = 0;
        updateSelectionTitle(selectedCount);
        adapter.selectAll(selected);
    }

    /**
     * Public entry point used by the row click listener; it delegates to openPlayer.
     */
    public void onRecordingClicked(CallRecordInfo info, int pos) {
        openPlayer(info, pos);
    }

    /**
     * Sends the record and its list position to CallPlayerActivityNew. The player hands pos back
     * with request code 1001 so onActivityResult can remove that row after a delete.
     */
    private void openPlayer(final CallRecordInfo call, int pos) {
        Intent intent = new Intent(getActivity(), CallPlayerActivityNew.class);
        intent.putExtra("call_data", call);
        intent.putExtra("pos", pos);
        startActivityForResult(intent, 1001);
    }

    private void exitSelectionMode() {
        // clicksDisabled is a static flag shared with CloudFragmentNew. It mirrors selection mode and
        // is set back to false on exit.
        CloudFragmentNew.clicksLocked = false;
        // Undoes enterSelectionMode step by step: it clears the count and adapter state, drops the
        // action mode, re-enables pull-to-refresh and locks the tab swipe.
        selectedCount = 0;
        adapter.setSelectionMode(false);
        adapter.selectAll(false);
        inSelectionMode = false;
        // Once this is null, row clicks open the player again instead of toggling selection.
        actionMode = null;
        refreshLayout.setEnabled(true);

        Activity mActivity = getActivity();
        if (mActivity instanceof TabbedActivity) {
            TabbedActivity tabbedActivity = (TabbedActivity) mActivity;
            tabbedActivity.lockSwipe();
        }
    }

    /**
     * Opening the action mode calls onCreateActionMode, which sets the callback's checkBox before
     * any row toggle tries to sync it.
     */
    private void enterSelectionMode() {
        CloudFragmentNew.clicksLocked = true;
        adapter.setSelectionMode(true);
        actionModeCallback = new ActionModeCallback(this, R.menu.f);
        actionMode = getActivity().startActionMode(actionModeCallback);
        // Pull-to-refresh is disabled while selecting, because a reload would replace the records
        // that adapter.selected indexes refer to.
        refreshLayout.setEnabled(false);

        Activity mActivity = getActivity();
        if (mActivity instanceof TabbedActivity) {
            TabbedActivity tabbedActivity = (TabbedActivity) mActivity;
            tabbedActivity.unlockSwipe();
        }

        updateSelectionTitle(selectedCount);
    }

    /**
     * Clears the search without submitting and reloads. searchView must already exist, which
     * requires onCreateOptionsMenu to have run.
     */
    @Override
    public void onNumberUpdated(CallRecordInfo recording) {
        hideKeyboardFor(searchView);
        searchView.setQuery("", false);
        scanForRecordings();
    }

    /**
     * Static callback holding a strong reference to its fragment. checkBox is the select-all box
     * from the menu's action view, and ignoreCheckChange lets toggleItemSelection set that box
     * without running selectAll.
     */
    private static class ActionModeCallback implements ActionMode.Callback {
        final int menuResId;
        RecordedFragment fragment;
        CheckBox checkBox;
        boolean ignoreCheckChange;

        public ActionModeCallback(RecordedFragment fragment, int menuResId) {
            this.fragment = fragment;
            this.ignoreCheckChange = false;
            this.menuResId = menuResId;
        }

        /**
         * Handles the action-bar items: share opens the share dialog, the check item does nothing
         * here, download casts the fragment to SharedFilesFragment, and any other item asks to
         * confirm a delete. Every branch returns false.
         */
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            if (item.getItemId() == R.id.d) {
                fragment.showShareDialog();
            } else if (item.getItemId() == R.id.Y3) {
                return false;
            } else if (item.getItemId() == R.id.J0) {
                ((SharedFilesFragment) fragment).downloadSelected();
            } else {
                fragment.showDeleteConfirm();
            }
            return false;
        }

        /**
         * The menu item with id Y3 must have a CheckBox as its action view, because that view is
         * cast to CheckBox directly.
         */
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(menuResId, menu);
            MenuItem checkItem = menu.findItem(R.id.Y3);
            View actionLayout = checkItem.getActionView();
            checkBox = (CheckBox) actionLayout;
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (!ignoreCheckChange) {
                        fragment.selectAll(isChecked);
                    }
                    // Reset after every change, so each suppression covers only one programmatic
                    // change.
                    ignoreCheckChange = false;
                }
            });
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            if (fragment instanceof SharedFilesFragment) {
                menu.findItem(R.id.d).setVisible(false);
                menu.findItem(R.id.J0).setVisible(true);
            }
            return false;
        }

        /**
         * Runs when the user closes the action bar and when a share or delete task calls finish.
         */
        public void onDestroyActionMode(ActionMode mode) {
            fragment.exitSelectionMode();
        }
    }

    /**
     * Confirming calls onDeleteConfirmed, which dismisses the dialog and starts
     * deleteSelectedFiles. A touch outside does not close it, but the back key does.
     */
    private void showDeleteConfirm() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setMessage(getResources().getString(R.string.z));
        alertDialogBuilder.setCancelable(true);
        alertDialogBuilder.setPositiveButton(getResources().getString(R.string.y1), (dialog, which) -> {
            RecordedFragment.this.onDeleteConfirmed(dialog, which);
        });
        alertDialogBuilder.setNegativeButton(getResources().getString(R.string.p0), (dialog, which) -> {
            RecordedFragment.dismissDialog(dialog, which);
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    /**
     * Negative button handler; it closes the dialog and changes nothing else.
     */
    private static void dismissDialog(DialogInterface dialog, int which) {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private void onDeleteConfirmed(DialogInterface dialog, int which) {
        if (dialog != null) {
            dialog.dismiss();
        }
        deleteSelectedFiles();
    }

    /**
     * Lets the user pick between two share paths. Both buttons dismiss the dialog after starting
     * their task.
     */
    private void showShareDialog() {
        androidx.appcompat.app.AlertDialog alertDialog = new androidx.appcompat.app.AlertDialog.Builder(getActivity()).create();
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View dialogLayout = inflater.inflate(R.layout.D, null, false);
        dialogLayout.findViewById(R.id.W).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareToGoogleDrive();
                alertDialog.dismiss();
            }
        });
        dialogLayout.findViewById(R.id.X).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareToOtherApps();
                alertDialog.dismiss();
            }
        });
        alertDialog.setView(dialogLayout);
        alertDialog.setCancelable(true);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    /**
     * The Context goes in as the task parameter, where it is used to look up contact names in the
     * background.
     */
    private void shareToGoogleDrive() {
        new ShareToGoogleAsyncTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getContext());
    }

    private void shareToOtherApps() {
        new ShareToOtherAsyncTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
    }

    /**
     * Pre-checks the index saved in the sort button's tag. A pick closes the dialog and applies
     * that index, and a banner view is placed below the choices.
     */
    private void showSortDialog() {
        int pos = (int) sortButton.getTag();
        Activity activity = getActivity();
        // Item i of this array is passed to applySort, which maps it to SortEnumNew.values()[i].
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, R.layout.X, getResources().getStringArray(R.array.d));
        androidx.appcompat.app.AlertDialog dialog = new androidx.appcompat.app.AlertDialog.Builder(activity)
                .setTitle(getString(R.string.m1))
                .setSingleChoiceItems(adapter, pos, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        dialog.cancel();
                        applySort(i);
                    }
                })
                .setView(getBannerView())
                .create();
        dialog.show();
    }

    /**
     * Uses the constructor without a query, so query is null and the task's default branch returns
     * the full list.
     */
    private void sortRecordings(SortEnumNew sort) {
        new SearchRecordingAsyncTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, sort);
    }

    private void applySort(int i) {
        // The index comes straight from the sort dialog. The string array order must match the
        // SortEnumNew declaration order, and an index outside it throws.
        SortEnumNew sort = SortEnumNew.values()[i];
        updateSortLabel(sort, i);
        sortRecordings(sort);
    }

    /**
     * Builds a grey "sort" prefix and the underlined name of the chosen order. An enum value
     * without a case leaves the name empty. The try guards getString when the fragment is not
     * attached.
     */
    private void updateSortLabel(SortEnumNew sort, int i) {
        try {
            SpannableStringBuilder spanTxt = new SpannableStringBuilder();

            SpannableString ss = new SpannableString(getResources().getString(R.string.m1) + "  ");
            ss.setSpan(new ForegroundColorSpan(Color.GRAY), 0, ss.length(), 0);
            spanTxt.append(ss);

            String label = "";
            switch (sort) {
                case RECENT_CALL:
                    label = getString(R.string.V0);
                    break;
                case OLDEST_CALL:
                    label = getString(R.string.z0);
                    break;
                case ONLY_RECEIVED_CALL:
                    label = getString(R.string.H0);
                    break;
                case ONLY_DIALED_CALL:
                    label = getString(R.string.D0);
                    break;
                case ONLY_FAVORITE_CALL:
                    label = getString(R.string.F0);
                    break;
                default:
                    break;
            }

            ss = new SpannableString(label);
            ss.setSpan(new UnderlineSpan(), 0, ss.length(), 0);
            spanTxt.append(ss);

            // Stored as an Integer so that updateListUi and showSortDialog can cast it back to an
            // int index.
            sortButton.setTag(i);
            sortButton.setText(spanTxt, TextView.BufferType.SPANNABLE);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a horizontal progress bar that cannot be cancelled, with one step per pending file;
     * with 12 files, for example, the maximum is 12. When nothing is pending or the fragment has
     * no activity, no dialog is created.
     */
    public void showMoveProgress(String filePath) {

        int len = pendingMoveFiles.size();
        if (len > 0) {
            FragmentActivity activity = getActivity();
            if (activity == null) return;
            progressDialog = new ProgressDialog(activity);
            progressDialog.setTitle(null);
            progressDialog.setMessage(getResources().getString(R.string.k0) + " " + filePath);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setProgress(0);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMax(len);
            progressDialog.show();
        }
    }

    /**
     * The destination is the stored recording path plus "Recordings", with a leading dot when
     * files should not appear in galleries. For example, a path "/x" with the gallery option off
     * gives "/x/.Recordings", a hidden directory name. When the scan found nothing, loading
     * continues directly.
     */
    private void moveScannedFiles() {

        if (pendingMoveFiles.size() > 0) {

            String filePath = Prefs.getString(getContext(), "PREF_RECORDING_PATH");
            boolean showInGallery = Prefs.getBoolean(getContext(), "PREF_SHOW_SOUND_FILE", false);

            showMoveProgress(filePath);
            new MoveFileAsyncTask(this, filePath).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, filePath + File.separator + (showInGallery ? "" : ".") + "Recordings");

        } else {
            loadRecordings();
        }
    }

    /**
     * Recurses with no depth limit and collects every file below dir. listFiles returns null for
     * an unreadable directory, and that directory is skipped.
     */
    private void scanDirectory(File dir) {
        if (dir != null) {
            File[] files = dir.listFiles();
            if (files != null && files.length > 0) {
                for (File f : files) {
                    if (f.isDirectory()) {
                        scanDirectory(f);
                    } else {
                        collectCallFile(f);
                    }
                }
            }
        }
    }

    /**
     * In the background, collects the selected records and fills a missing phone number from the
     * file name and a missing contact name from contacts. This changes the record objects that the
     * adapter shares. Afterwards it clears the selection, opens GoogleDriveShareActivity when
     * anything was collected, and ends selection mode.
     */
    private static class ShareToGoogleAsyncTask extends AsyncTask<Context, Void, ArrayList<CallRecordInfo>> {

        private final WeakReference<RecordedFragment> fragmentRef;

        private ShareToGoogleAsyncTask(RecordedFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            fragmentRef.get().hideProgress();
        }

        @Override
        protected ArrayList<CallRecordInfo> doInBackground(Context... args) {
            ArrayList<CallRecordInfo> uris = new ArrayList<>();
            RecordedFragment fragment = fragmentRef.get();
            List<CallRecordInfo> items = fragment.adapter.getRecords();
            for (int i = 0; i < items.size(); i++) {
                // adapter.selected is indexed in parallel with getRecords(), so both must describe
                // the same rows.
                if (fragment.adapter.selected[i]) {
                    CallRecordInfo call = items.get(i);
                    if (call != null && call.file != null) {
                        if (TextUtils.isEmpty(call.phoneNumber)) {
                            call.phoneNumber = AppUtils.phoneNumberFromName(call.file.getName());
                        }
                        if (TextUtils.isEmpty(call.contactName)) {
                            call.contactName = AppUtils.getContactName(args[0], call.phoneNumber);
                        }
                        uris.add(call);
                    }
                }
            }
            return uris;
        }

        @Override
        protected void onPostExecute(ArrayList<CallRecordInfo> files) {
            super.onPostExecute(files);
            // The selection is cleared before the action mode finishes, and exitSelectionMode then
            // resets the adapter again.
            fragmentRef.get().clearSelection();
            if (files != null && files.size() > 0) {
                Intent i = new Intent(fragmentRef.get().getContext(), GoogleDriveShareActivity.class);
                i.putExtra("PARAM_EXTRA_LIST", files);
                fragmentRef.get().startActivity(i);
            }
            if (fragmentRef.get().actionMode != null) {
                fragmentRef.get().actionMode.finish();
            }
        }
    }

    /**
     * Turns each selected file into a FileProvider content URI with authority package name plus
     * ".provider", which must match a provider declared in the app manifest. getUriForFile throws
     * IllegalArgumentException for a file outside that provider's configured paths.
     */
    private static class ShareToOtherAsyncTask extends AsyncTask<String, Void, ArrayList<Uri>> {

        private final WeakReference<RecordedFragment> fragmentRef;

        private ShareToOtherAsyncTask(RecordedFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            fragmentRef.get().hideProgress();
        }

        @Override
        protected ArrayList<Uri> doInBackground(String... args) {
            ArrayList<Uri> uris = new ArrayList<>();
            RecordedFragment fragment = fragmentRef.get();
            List<CallRecordInfo> items = fragment.adapter.getRecords();
            for (int i = 0; i < items.size(); i++) {
                if (fragment.adapter.selected[i]) {
                    CallRecordInfo call = items.get(i);
                    if (call != null && call.file != null) {
                        uris.add(FileProvider.getUriForFile(fragment.getContext(), fragment.getContext().getPackageName() + ".provider", call.file));
                    }
                }
            }
            return uris;
        }

        @Override
        protected void onPostExecute(ArrayList<Uri> files) {
            super.onPostExecute(files);
            fragmentRef.get().clearSelection();
            if (fragmentRef.get().actionMode != null) {
                fragmentRef.get().actionMode.finish();
            }
            AppUtils.shareFiles(fragmentRef.get().getContext(), files);
        }
    }

    /**
     * Deletes the selected files whose records have getPosition() 0. Afterwards it clears the
     * selection, ends selection mode, shows a message, scrolls to the top and reloads, because the
     * list on screen no longer matches storage.
     */
    private static class DeleteFilesAsyncTask extends AsyncTask<String, Void, String> {

        private final WeakReference<RecordedFragment> fragmentRef;

        private DeleteFilesAsyncTask(RecordedFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            fragmentRef.get().hideProgress();
        }

        @Override
        protected String doInBackground(String... args) {
            RecordedFragment fragment = fragmentRef.get();
            List<CallRecordInfo> items = fragment.adapter.getRecords();
            for (int i = 0; i < items.size(); i++) {
                if (fragment.adapter.selected[i]) {
                    CallRecordInfo info = items.get(i);
                    if (info.getPosition() == 0) {
                        fragmentRef.get().deleteRecordingFile(info);
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String args) {
            super.onPostExecute(args);
            fragmentRef.get().clearSelection();
            if (fragmentRef.get().actionMode != null) {
                fragmentRef.get().actionMode.finish();
            }
            AppUtils.showMessageRes(fragmentRef.get().statusView, R.string.a0);
            fragmentRef.get().recordingListView.setSelection(0);
            // IS_FILE_MOVED is normally true by now, so this reloads through RecordingList rather
            // than scanning storage again.
            fragmentRef.get().scanForRecordings();
        }
    }

    /**
     * Removes records flagged markedForDelete and deletes their files, rebuilding the fragment's
     * recordings list in place on a background thread. The returned "delete" is passed on to
     * updateListUi.
     */
    private static class DeleteRecordingAsyncTask extends AsyncTask<String, CallRecordInfo, String> {

        private final WeakReference<RecordedFragment> fragmentRef;

        private DeleteRecordingAsyncTask(RecordedFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            fragmentRef.get().showLoading();
        }

        @Override
        protected String doInBackground(String... args) {

            RecordedFragment fragment = fragmentRef.get();
            // The records are copied first because the shared list is cleared before the loop and
            // refilled with the records that are kept.
            List<CallRecordInfo> oldRecs = new ArrayList<>();
            oldRecs.addAll(fragment.recordings);
            fragment.recordings.clear();

            for (CallRecordInfo rec : oldRecs) {
                if (rec.markedForDelete) {
                    rec.file.delete();
                    fragment.recordings.remove(rec);
                } else {
                    fragment.recordings.add(rec);
                }
            }
            oldRecs.clear();
            return "delete";
        }

        @Override
        protected void onPostExecute(String from) {
            super.onPostExecute(from);
            fragmentRef.get().updateListUi(from);
        }
    }

    /**
     * Builds the list the adapter shows, choosing it by a sort value and, for the default case, a
     * lowercase text query. It reports the result count through onProgressUpdate, and a LIST_MODE
     * of "1" makes it return copies instead of the shared record objects.
     */
    private static class SearchRecordingAsyncTask extends AsyncTask<SortEnumNew, Integer, List<CallRecordInfo>> {

        private final WeakReference<RecordedFragment> fragmentRef;
        private String query;

        SearchRecordingAsyncTask(RecordedFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        SearchRecordingAsyncTask(RecordedFragment fragment, final String searchText) {
            this(fragment);
            // The query is lowercased once here, and each record's text is lowercased before
            // matching, so the search ignores case.
            this.query = searchText.toLowerCase();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            fragmentRef.get().showLoading();
        }

        @Override
        protected List<CallRecordInfo> doInBackground(SortEnumNew... args) {
            RecordedFragment fragment = fragmentRef.get();
            List<CallRecordInfo> list = new ArrayList<>();
            // Every branch except the default skips records whose getPosition() is not 0 and
            // ignores the query entirely.
            switch (args[0]) {
                case OLDEST_CALL:
                    for (CallRecordInfo recording : fragment.recordings) {
                        if (recording.getPosition() == 0) {
                            list.add(recording);
                        }
                    }
                    // Reverses the loaded order, while RECENT_CALL in the default branch keeps
                    // that order unchanged.
                    Collections.reverse(list);
                    break;
                case ONLY_RECEIVED_CALL:
                    for (CallRecordInfo recording : fragment.recordings) {
                        if (recording.getPosition() == 0) {
                            // A record that is not loaded gets its direction from its file name.
                            // Loaded records keep their stored incoming value, and either way the
                            // shared object is updated.
                            if (!recording.isLoaded) {
                                recording.incoming = AppUtils.isIncomingName(recording.file.getName());
                            }
                            if (recording.incoming) list.add(recording);
                        }
                    }
                    break;
                case ONLY_DIALED_CALL:
                    for (CallRecordInfo recording : fragment.recordings) {
                        if (recording.getPosition() == 0) {
                            if (!recording.isLoaded) {
                                recording.incoming = AppUtils.isIncomingName(recording.file.getName());
                            }
                            if (!recording.incoming) list.add(recording);
                        }
                    }
                    break;
                case ONLY_FAVORITE_CALL:
                    for (CallRecordInfo recording : fragment.recordings) {
                        if (recording.getPosition() == 0) {
                            // The favourite state is recomputed from the file name on every call,
                            // even for loaded records.
                            recording.isFavorite = AppUtils.isFavoriteName(recording.file.getName());
                            if (recording.isFavorite) {
                                list.add(recording);
                            }
                        }
                    }
                    break;
                default:
                    // A null or empty query returns the shared recordings list itself, including
                    // position-1 rows. This skips the LIST_MODE copy and the no-match check, and
                    // the count label shows recordingCount.
                    if (TextUtils.isEmpty(query)) {
                        publishProgress(fragment.recordingCount);
                        return fragment.recordings;
                    }
                    for (CallRecordInfo c : fragment.recordings) {
                        if (c.getPosition() == 0) {

                            StringBuilder cName = new StringBuilder();
                            if (!c.isLoaded) {
                                // loadCallDetails may return a different object; the returned
                                // record is the one matched and added.
                                c = AppUtils.loadCallDetails(fragment.getContext(), c);
                            }

                            // The three fields are joined without separators, and a null field
                            // appends "null". For example, name "Ann", number "123" and no note
                            // give "Ann123null". Query "ann 99" splits into "ann" and "99", "ann"
                            // matches, and break adds the record only once.
                            cName.append(c.contactName);
                            cName.append(c.phoneNumber);
                            cName.append(c.note);
                            String[] terms = query.split(" ");
                            for (String term : terms) {
                                if (cName.toString().toLowerCase().contains(term)) {
                                    list.add(c);
                                    break;
                                }
                            }
                        }
                    }
                    break;
            }

            // The count label is updated first. A count of 0 also sends -10, so the label shows 0
            // and the activity title changes as well.
            int size = list.size();
            publishProgress(size);
            if (size == 0) {
                // -10 tells onProgressUpdate that nothing matched
                publishProgress(-10);
            }

            // With LIST_MODE "1" the adapter gets copies, so later changes to the shown records do
            // not reach the master list.
            if (Slave.LIST_MODE.equals("1")) {
                ArrayList<CallRecordInfo> newList = new ArrayList<>();
                AppUtils.copyList(list, newList, CallRecordInfo.class);
                return newList;
            }
            return list;
        }

        @Override
        protected void onPostExecute(List<CallRecordInfo> results) {
            super.onPostExecute(results);
            RecordedFragment fragment = fragmentRef.get();
            // Clears the loading flag, which re-enables row clicks, long presses and the sort
            // button.
            fragment.hideLoading();
            fragment.updateAdapter(results);

            results.size();
        }

        @Override
        protected void onProgressUpdate(Integer... count) {
            super.onProgressUpdate(count);

            // Any other value, 0 included, is treated as a count for the label.
            int progress = count[0];
            if (progress == -10) {
                fragmentRef.get().setActivityTitle(R.string.q0);
            } else {
                fragmentRef.get().updateCountLabel(progress);
            }
        }
    }

    /**
     * Walks external storage from its root and collects files whose path carries the call marker.
     * When it finishes, it stops the spinner and hands off to moveScannedFiles, which moves the
     * files or loads directly.
     */
    private static class ScanFilesAsyncTask extends AsyncTask<String, Void, String> {


        private final WeakReference<RecordedFragment> fragmentRef;

        private ScanFilesAsyncTask(RecordedFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            fragmentRef.get().refreshLayout.post(new Runnable() {
                public void run() {
                    fragmentRef.get().refreshLayout.setRefreshing(true);
                }
            });
        }

        @Override
        protected String doInBackground(String... args) {
            // The root and every subdirectory are read on the background thread. A null listing,
            // such as one caused by missing storage permission, collects nothing.
            String path = Environment.getExternalStorageDirectory().getAbsolutePath();
            File file = new File(path);
            File[] files = file.listFiles();
            if (files != null) {
                for (File f : files) {
                    if (f.isDirectory()) {
                        fragmentRef.get().scanDirectory(f);
                    } else {
                        fragmentRef.get().collectCallFile(f);
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String args) {
            super.onPostExecute(args);
            fragmentRef.get().refreshLayout.setRefreshing(false);
            fragmentRef.get().moveScannedFiles();
        }
    }

    /**
     * Moves each pending file into the destination passed as args[0], advancing the progress
     * dialog once per file, then dismisses the dialog and loads the recordings. targetPath is used
     * only as the dialog's message text.
     */
    private static class MoveFileAsyncTask extends AsyncTask<String, Integer, String> {


        private final WeakReference<RecordedFragment> fragmentRef;
        private final String targetPath;

        private MoveFileAsyncTask(RecordedFragment fragment, String targetPath) {
            this.fragmentRef = new WeakReference<>(fragment);
            this.targetPath = targetPath;
        }

        @Override
        protected String doInBackground(String... args) {
            if (fragmentRef.get().pendingMoveFiles.size() > 0) {
                String destDir = args[0];
                File destDirectory = new File(destDir);
                // Creates any missing parent directories of the destination before the first move.
                destDirectory.mkdirs();

                int progress = 0;
                for (File f : fragmentRef.get().pendingMoveFiles) {
                    File newFile = new File(destDir + File.separator + f.getName());
                    // renameTo fails across file systems, among other cases; the fallback copies
                    // the file to the same target name.
                    boolean moved = f.renameTo(newFile);
                    if (!moved) {
                        AppUtils.copyFile(f, newFile);
                    }
                    progress++;
                    publishProgress(progress);
                    try {
                        // Pauses 10 ms per file, so 200 files take at least 2 seconds and the
                        // progress bar has time to draw.
                        Thread.sleep(10);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            if (fragmentRef.get() == null) return;
            // The dialog is created on the first update if moveScannedFiles could not create it,
            // for example because the fragment had no activity then.
            if (fragmentRef.get().progressDialog == null) {
                fragmentRef.get().showMoveProgress(targetPath);
            }
            if (fragmentRef.get().progressDialog != null) {
                fragmentRef.get().progressDialog.incrementProgressBy(1);
            }
        }

        @Override
        protected void onPostExecute(String args) {
            super.onPostExecute(args);
            try {
                // Any failure to dismiss is ignored so that loading the recordings still runs.
                fragmentRef.get().progressDialog.dismiss();
            } catch (Exception e) {
            }
            // Loads through RecordingList, which ends in updateListUi and clears the loading
            // state.
            fragmentRef.get().loadRecordings();
        }
    }
}
