/*
 * Shows the user's call recordings and audio files in a sortable, searchable list, with
 * multi-select for sharing, deleting or adding a note. Loading runs in a chain. scanFiles either
 * loads at once or first walks external storage for recorder files. MoveFileAsyncTask moves those
 * files, and loadRecordings then fills recordings from RecordingListHelper. updateListState
 * re-applies the sort kept in the filter button's tag, and SearchRecordingAsyncTask filters
 * recordings into the adapter. The selection tasks all read adapter.selectedItems. The loading,
 * selectionMode and selectedCount flags gate clicks. Permission and refresh requests arrive as
 * local broadcasts.
 */
package com.app.dashboardnew.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.app.autocallrecorder.R;
import com.app.autocallrecorder.activities.AddNoteActivity;
import com.app.autocallrecorder.activities.BaseActivity;
import com.app.autocallrecorder.activities.HomeActivity;
import com.app.autocallrecorder.fragments.BaseFragment;
import com.app.autocallrecorder.interfaces.OnUpdateNumberListener;
import com.app.autocallrecorder.models.CallRecordInfo;
import com.app.autocallrecorder.utils.AppUtils;
import com.app.autocallrecorder.utils.Prefs;
import com.app.dashboardnew.Utils.Prefrences;
import com.app.dashboardnew.Utils.RecordingListHelper;
import com.app.dashboardnew.activity.CallPlayerActivityNew;
import com.app.dashboardnew.activity.DashBoardActivityNew;
import com.app.dashboardnew.activity.PlayerActivity;
import com.app.dashboardnew.adaptor.AppListAdaptorNew;
import com.app.dashboardnew.drive.CloudFragmentNew;
import com.app.dashboardnew.drive.GoogleDriveShareActivityNew;
import com.app.dashboardnew.drive.SharedFilesFragmentNew;
import com.app.dashboardnew.enums.SortEnumNew;
import com.app.dashboardnew.interfaces.AudioDataModel;
import com.app.dashboardnew.interfaces.OnCallAndAudioListener;
import com.app.dashboardnew.model.AudioFile;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import engine.app.adshandler.AHandler;
import engine.app.analytics.AppAnalyticsKt;
import engine.app.server.v2.Slave;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Gets pull-to-refresh, search box text changes and number-update callbacks. Each of them ends in
 * a rescan or a fresh search.
 */
public class RecordedFragmentnew extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, SearchView.OnQueryTextListener, OnUpdateNumberListener {
    /**
     * Checked and cleared by refreshIfPending, so a set flag causes exactly one refreshList on the
     * next resume or on becoming visible. This class never sets it to true itself.
     */
    public static boolean refreshPending = false;
    private View emptyView;
    private ImageView listIcon;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Holds the last list handed to the adapter by setAdapterList, whether it came from a sort or
     * from a search.
     */
    private List<AudioDataModel> searchResults;
    protected ActionMode actionMode;
    private ActionModeCallback actionModeCallback;
    protected AppListAdaptorNew adapter;
    /**
     * Counts the rows checked in selection mode. toggleRowSelection raises and lowers it, and
     * exitSelectionMode resets it to 0. It decides the action-mode title, whether the single-item
     * share layout shows, and whether the delete and share sheets do anything.
     */
    private int selectedCount;
    private MenuItem searchMenuItem;
    private SearchView searchView;
    private ImageView shareIcon;
    private CardView contentCard;
    private ProgressDialog progressDialog;
    /**
     * Keeps the last "listRefresh" extra seen by refreshReceiver.
     */
    boolean listRefreshed;
    private BottomSheetDialog bottomSheet;
    private ImageView menuIcon;
    private LinearLayout optionsLayout;
    private LinearLayout permissionLayout;
    private Prefrences preferences;
    private TextView dialText;
    private TextView permissionText;
    private Button filterButton;
    private ListView listView;
    private TextView messageText;
    private TextView favoriteTab;
    private TextView allTab;
    private TextView recentTab;
    private TextView oldestTab;
    private ImageView emptyImage;
    private LinearLayout shareLayout;
    private LinearLayout dialogLayout;
    private LinearLayout moreLayout;
    boolean pendingAction = false;
    boolean pendingRequest = false;
    private TextView countText;

    private boolean autoSelect = false;

    /**
     * Master list of combined call and audio entries, header rows included. loadRecordings
     * replaces it wholesale. The filter tasks read it on a background thread, and
     * DeleteRecordingAsyncTask rebuilds it in place.
     */
    protected List<AudioDataModel> recordings = new ArrayList<AudioDataModel>();

    /**
     * While true, each updateListState pops a dialog offering to delete recordings marked for
     * deletion. Accepting the dialog clears it before the delete runs.
     */
    private boolean showConfirm = false;
    /**
     * True from the first long press until the action mode ends. While true, taps toggle checks
     * instead of opening players, and the sort popup is blocked.
     */
    private boolean selectionMode = false;
    /**
     * Raised by scanFiles and startRefreshing and cleared by stopRefreshing. While it is set,
     * call-record taps only show "Please wait...", and long presses and the sort popup are
     * ignored.
     */
    private boolean loading = false;

    /**
     * Size of the last combined list from RecordingListHelper. An unfiltered RECENT_CALL view
     * reports it as the total count, and a delete coming back from the call player lowers it by
     * one.
     */
    private int recordingCount = 0;
    String[] recordPermissions = new String[]{
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.MODIFY_AUDIO_SETTINGS,
            Manifest.permission.VIBRATE,
            Manifest.permission.FOREGROUND_SERVICE
    };
    /**
     * This set is checked and requested when the user taps the permission prompt text. A
     * permission already granted keeps that tap from requesting anything.
     */
    String[] permissions = new String[]{
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.MODIFY_AUDIO_SETTINGS,
            Manifest.permission.VIBRATE,
            Manifest.permission.FOREGROUND_SERVICE
    };
    /**
     * Files whose absolute path holds the recorder marker, gathered by the storage scan and
     * consumed by MoveFileAsyncTask. scanFiles empties it before each scan so a new scan never
     * moves entries left over from an older one.
     */
    private List<File> pendingFiles = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_recorded, container, false);
    }

    /**
     * Binds every view and click handler, then chooses between the permission prompt and an
     * immediate scan. It ends by setting the initial sort label and registering the refresh
     * broadcast. The sort label must be set before any load finishes, because updateListState and
     * showSortPopup cast the filter button's tag to int.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        selectionMode = false;
        contentCard = view.findViewById(R.id.content_card);
        listIcon = view.findViewById(R.id.list_icon);
        emptyView = view.findViewById(R.id.empty_view);
        recentTab = view.findViewById(R.id.recent_tab);
        oldestTab = view.findViewById(R.id.oldest_tab);
        favoriteTab = view.findViewById(R.id.favorite_tab);
        allTab = view.findViewById(R.id.all_tab);

        // The four tab labels only swap visibility and colour among themselves. Only the recent
        // and favourite-only tabs also change the sort and reload the list.
        recentTab.setOnClickListener(view1 -> showRecentTab(view1));
        oldestTab.setOnClickListener(view1 -> showOldestTab(view1));
        favoriteTab.setOnClickListener(view1 -> showFavoriteOnlyTab(view1));
        allTab.setOnClickListener(view1 -> showFavoriteTab(view1));
        permissionLayout = view.findViewById(R.id.permission_layout);
        permissionText = view.findViewById(R.id.permission_text);
        Log.d("TAG", "onViewCreated:22" + permissionText);
        preferences = new Prefrences(getActivity());
        messageText = view.findViewById(R.id.message_text);
        dialText = view.findViewById(R.id.dial_text);
        shareLayout = view.findViewById(R.id.share_layout);
        dialogLayout = view.findViewById(R.id.dialog_layout);
        moreLayout = view.findViewById(R.id.more_layout);
        filterButton = view.findViewById(R.id.filter_button);
        emptyImage = view.findViewById(R.id.empty_image);
        countText = view.findViewById(R.id.count_text);
        listView = view.findViewById(R.id.list_view);
        swipeRefresh = view.findViewById(R.id.swipe_refresh);
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setColorSchemeColors(Color.parseColor("#0068C1"));
        menuIcon = view.findViewById(R.id.menu_icon);
        optionsLayout = view.findViewById(R.id.options_layout);
        shareIcon = view.findViewById(R.id.share_icon);
        // One adapter lives for the whole view. Sorts and searches swap its items through
        // setAdapterList, and its selectedItems array is the shared selection state that the row
        // handlers and the async tasks read.
        adapter = new AppListAdaptorNew(this, false);
        listView.setAdapter(adapter);

        // On API levels above O_MR1, the permission prompt replaces the list only when record,
        // read-storage and write-storage are all denied. For example, if recording is granted but
        // both storage permissions are denied, the check fails and the scan runs anyway.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1) {
            if (!hasRecordPermission(getContext()) && !hasReadStoragePermission(getContext()) && !hasWriteStoragePermission(getContext())) {

                permissionLayout.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                swipeRefresh.setVisibility(View.GONE);
                shouldShowRationale(getActivity(), "PERMISSION");
                contentCard.setVisibility(View.GONE);

            } else {
                Log.d("TAG", "scanFiles: ");
                scanFiles();
                contentCard.setVisibility(View.GONE);
                permissionLayout.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                swipeRefresh.setVisibility(View.VISIBLE);
            }


        } else {
            // Older API levels skip the runtime check and scan straight away. The permission
            // layout's visibility is left as the layout file defines it.
            scanFiles();
            contentCard.setVisibility(View.GONE);
            swipeRefresh.setVisibility(View.VISIBLE);
        }

        // The request goes through the activity with code 123, the same code requestAppPermissions
        // uses. If every permission in the array is already granted, the tap does nothing.
        permissionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Log.d("TAG", "onRequestPermissionsResult00:");
                if (!hasPermissions(getActivity(), permissions)) {
                    Log.d("TAG", "onRequestPermissionsResult1:");
                    ActivityCompat.requestPermissions(getActivity(), permissions, 123);
                }
            }
        });
        // Tapping a row opens its player unless the row is a header or the fragment is in
        // selection mode. AudioFile rows skip the loading check that call records get, so they
        // open even while a load is running.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {


            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.d("hi test click", "Hello onItemClick >>>>>");
                AudioDataModel recordInfo = (AudioDataModel) parent.getItemAtPosition(position);
                if (recordInfo == null) {
                    return;
                }

                // Rows whose getItemType() is 1 are headers. They are never opened or selected.
                if (recordInfo instanceof CallRecordInfo) {
                    // position 1 marks a header row
                    if (((CallRecordInfo) recordInfo).getItemType() == 1) {
                        return;
                    }
                    // With an action mode running, a tap flips the row's check and updates the
                    // count instead of opening the recording.
                    if (actionMode != null && selectionMode) {
                        toggleRowSelection(view, position);
                        return;
                    }
                    if (loading) {
                        AppUtils.showBriefMessage(messageText, "Please wait...");
                        return;
                    }
                    openRecording(recordInfo, position);
                } else if (recordInfo instanceof AudioFile) {

                    if (((AudioFile) recordInfo).getItemType() == 1) {
                        return;
                    }
                    if (actionMode != null && selectionMode) {
                        toggleRowSelection(view, position);
                        return;
                    }
                    openRecording(recordInfo, position);

                }
            }


        });
        // A long press on a data row starts selection mode and checks that row. Header rows and
        // presses during a load return false, leaving the event unconsumed.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                AudioDataModel info = (AudioDataModel) parent.getItemAtPosition(position);

                if (info instanceof CallRecordInfo) {

                    if (info == null) {
                        return true;
                    }

                    if (((CallRecordInfo) info).getItemType() == 1) {
                        return false;
                    }

                    if (loading) {
                        return false;
                    }

                    // Only the first long press does work. Once selectionMode is set, further long
                    // presses are consumed without changing any checks.
                    if (!selectionMode) {
                        selectionMode = true;
                        enableSelection();
                        toggleRowSelection(view, position);
                        adapter.notifyDataSetChanged();
                    }
                } else if (info instanceof AudioFile) {
                    if (info == null) {
                        return true;
                    }

                    if (((AudioFile) info).getItemType() == 1) {
                        return false;
                    }

                    if (loading) {
                        return false;
                    }

                    if (!selectionMode) {
                        selectionMode = true;
                        enableSelection();
                        toggleRowSelection(view, position);
                        adapter.notifyDataSetChanged();
                    }
                }
                return true;
            }
        });
        // The sort popup is blocked while selecting or loading, because a re-sort would replace
        // the adapter items under the current checks or under a running load.
        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!selectionMode && !loading) {
                    showSortPopup(v);
                }
            }
        });
        // refreshState runs before the dialer is launched. Any exception from either, such as a
        // device with no app for the dial intent, is printed and the tap is otherwise ignored.
        dialText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    refreshState();
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // dialogLayout opens the share sheet and moreLayout opens the delete sheet. Both sheets
        // act only when selectedCount is above zero.
        dialogLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                showRecordSheet();
            }
        });
        moreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                showOptionsSheet();
            }
        });
        // Calling with openNote set to true deletes nothing. DeleteFilesAsyncTask only records the
        // selected file's path and then opens the note screen for it. This layout is visible only
        // when exactly one row is checked.
        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteSelectedFiles(true);
            }

        });

        // The tag is seeded with 0 here so sortByIndex and showSortPopup always find an int tag.
        // Later updateSortLabel calls overwrite it with the chosen sort's index.
        updateSortLabel(SortEnumNew.RECENT_CALL, 0);
        // Pairs with the unregister in onDestroyView. A broadcast on this action carrying
        // "listRefresh" set to true reloads the list.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
                refreshReceiver, new IntentFilter("custom-event-name"));
    }

    /**
     * A pull on the list reloads it, keeping an open search.
     */
    @Override
    public void onRefresh() {
        refreshList();
    }

    /**
     * Consumes the static flag before refreshing, so a second resume right after does not refresh
     * again.
     */
    private void refreshIfPending() {
        if (refreshPending) {
            refreshPending = false;
            refreshList();
        }

    }

    /**
     * Runs on the thread pool. Its post step calls updateListState, which re-applies the current
     * sort over the rebuilt recordings list.
     */
    private void deleteRecordings() {
        new DeleteRecordingAsyncTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
    }

    /**
     * Finishing the action mode leads to ActionModeCallback.onDestroyActionMode, which calls
     * exitSelectionMode. Selection state is therefore always reset through that single path.
     */
    public void clearSelection() {
        if (actionMode != null) {
            actionMode.finish();
        }
    }

    /**
     * Reverses everything enableSelection did. It unlocks CloudFragmentNew clicks, clears every
     * adapter check, zeroes the count and drops the action-mode reference. Pull-to-refresh is
     * enabled again.
     */
    private void exitSelectionMode() {
        CloudFragmentNew.clicksLocked = false;
        selectedCount = 0;
        adapter.setSelectionMode(false);
        adapter.selectAll(false);
        selectionMode = false;
        actionMode = null;
        swipeRefresh.setEnabled(true);
        FragmentActivity context = getActivity();

        // Undoes the unlockSwipe done when selection began.
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).lockSwipe();
        }
    }

    /**
     * Shows a full-screen popup under the filter button with one check row per sort. The popup
     * starts with the box matching the stored word checked. Each row sets the label and tag,
     * starts the sort, checks only itself, closes the popup and stores its word. Tapping outside
     * the rows or the close row just dismisses it.
     */
    private void showSortPopup(View anchorView) {

        final PopupWindow popupWindow = new PopupWindow(getActivity());
        final View popupView = LayoutInflater.from(getActivity()).inflate(R.layout.sort_popup, null);
        popupWindow.setFocusable(true);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setBackgroundDrawable(null);
        popupWindow.setContentView(popupView);
        popupWindow.setOutsideTouchable(false);

        popupWindow.showAsDropDown(anchorView);

        // The previous sort index is read here only for the log line below.
        int prevSort = (int) filterButton.getTag();
        Context context = getActivity();
        popupView.findViewById(R.id.popup_outside).setOnClickListener(v -> dismissPopup(popupWindow, v));

        CheckBox recentCheck = popupView.findViewById(R.id.check_recent);
        CheckBox oldestCheck = popupView.findViewById(R.id.check_oldest);
        CheckBox receivedCheck = popupView.findViewById(R.id.check_received);
        CheckBox dialedCheck = popupView.findViewById(R.id.check_dialed);
        CheckBox favoriteCheck = popupView.findViewById(R.id.check_favorite);
        CheckBox callRecordCheck = popupView.findViewById(R.id.check_call_record);


        RelativeLayout recentRow = popupView.findViewById(R.id.row_recent);
        RelativeLayout oldestRow = popupView.findViewById(R.id.row_oldest);
        RelativeLayout receivedRow = popupView.findViewById(R.id.row_received);
        RelativeLayout dialedRow = popupView.findViewById(R.id.row_dialed);
        RelativeLayout favoriteRow = popupView.findViewById(R.id.row_favorite);
        RelativeLayout callRecordRow = popupView.findViewById(R.id.row_call_record);
        RelativeLayout closeRow = popupView.findViewById(R.id.row_close);
        closeRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();

            }
        });

        Log.d("TAG", "displayPopupWindow: " + prevSort);
        // Each row handler below stores one word under key "first", and the value read here picks
        // which box starts checked. For example, picking the dialed row stores "fourth", so the
        // next popup opens with the dialed box checked. Any other value, including a fresh
        // install's, leaves every box unchecked.
        if (preferences.getFirstLaunch().equals("first")) {
            recentCheck.setChecked(true);
        } else if (preferences.getFirstLaunch().equals("third")) {
            receivedCheck.setChecked(true);
        } else if (preferences.getFirstLaunch().equals("fourth")) {
            dialedCheck.setChecked(true);
        } else if (preferences.getFirstLaunch().equals("sixth")) {
            callRecordCheck.setChecked(true);
        } else if (preferences.getFirstLaunch().equals("second")) {
            oldestCheck.setChecked(true);
        } else if (preferences.getFirstLaunch().equals("fifth")) {
            favoriteCheck.setChecked(true);
        }


        // Each row handler passes the enum's ordinal as the tag. sortByIndex later turns the tag
        // back into the enum with values()[tag], so the two must stay in step.
        recentRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateSortLabel(SortEnumNew.RECENT_CALL, SortEnumNew.RECENT_CALL.ordinal());
                sortRecordings(SortEnumNew.RECENT_CALL);
                recentCheck.setChecked(true);
                oldestCheck.setChecked(false);
                receivedCheck.setChecked(false);
                dialedCheck.setChecked(false);
                favoriteCheck.setChecked(false);
                callRecordCheck.setChecked(false);
                popupWindow.dismiss();

                preferences.putString("first", "first");
            }
        });


        oldestRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateSortLabel(SortEnumNew.OLDEST_CALL, SortEnumNew.OLDEST_CALL.ordinal());
                sortRecordings(SortEnumNew.OLDEST_CALL);
                recentCheck.setChecked(false);
                oldestCheck.setChecked(true);
                receivedCheck.setChecked(false);
                dialedCheck.setChecked(false);
                favoriteCheck.setChecked(false);
                callRecordCheck.setChecked(false);
                popupWindow.dismiss();
                preferences.putString("first", "second");
            }
        });


        receivedRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateSortLabel(SortEnumNew.ONLY_RECEIVED_CALL, SortEnumNew.ONLY_RECEIVED_CALL.ordinal());
                sortRecordings(SortEnumNew.ONLY_RECEIVED_CALL);
                recentCheck.setChecked(false);
                oldestCheck.setChecked(false);
                receivedCheck.setChecked(true);
                dialedCheck.setChecked(false);
                favoriteCheck.setChecked(false);
                callRecordCheck.setChecked(false);
                popupWindow.dismiss();
                preferences.putString("first", "third");
            }
        });


        dialedRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateSortLabel(SortEnumNew.ONLY_DIALED_CALL, SortEnumNew.ONLY_DIALED_CALL.ordinal());
                sortRecordings(SortEnumNew.ONLY_DIALED_CALL);
                recentCheck.setChecked(false);
                oldestCheck.setChecked(false);
                receivedCheck.setChecked(false);
                dialedCheck.setChecked(true);
                favoriteCheck.setChecked(false);
                callRecordCheck.setChecked(false);
                popupWindow.dismiss();

                preferences.putString("first", "fourth");
            }
        });


        favoriteRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateSortLabel(SortEnumNew.ONLY_FAVORITE_CALL, SortEnumNew.ONLY_FAVORITE_CALL.ordinal());
                sortRecordings(SortEnumNew.ONLY_FAVORITE_CALL);
                recentCheck.setChecked(false);
                oldestCheck.setChecked(false);
                receivedCheck.setChecked(false);
                dialedCheck.setChecked(false);
                favoriteCheck.setChecked(true);
                callRecordCheck.setChecked(false);
                popupWindow.dismiss();

                preferences.putString("first", "fifth");
            }
        });


        callRecordRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateSortLabel(SortEnumNew.ONLY_CALL_RECORD, SortEnumNew.ONLY_CALL_RECORD.ordinal());
                sortRecordings(SortEnumNew.ONLY_CALL_RECORD);
                recentCheck.setChecked(false);
                oldestCheck.setChecked(false);
                receivedCheck.setChecked(false);
                dialedCheck.setChecked(false);
                favoriteCheck.setChecked(false);
                callRecordCheck.setChecked(true);
                popupWindow.dismiss();

                preferences.putString("first", "sixth");
            }
        });
    }

    /**
     * Enters multi-select. It locks clicks in CloudFragmentNew, turns on checkboxes in the adapter
     * and hides the dashboard action bar. It then starts an action mode whose callback owns the
     * menu and the select-all box, and titles it with the current count.
     */
    private void enableSelection() {
        CloudFragmentNew.clicksLocked = true;
        adapter.setSelectionMode(true);

        FragmentActivity context = getActivity();
        Log.d("RecordedFragmentnew", "Test enableSelection.." + context);
        if (context instanceof DashBoardActivityNew) {


            ((DashBoardActivityNew) context).getSupportActionBar().hide();
        }

        // The callback keeps a reference to this fragment so menu taps can open the share and
        // delete sheets. toggleRowSelection reads its selectAllBox and updatingSelectAll fields.
        actionModeCallback = new ActionModeCallback(this, R.menu.menu_selection);
        actionMode = getActivity().startActionMode(actionModeCallback);
        if (getActivity() instanceof DashBoardActivityNew) {
            ((DashBoardActivityNew) getActivity()).getSupportActionBar().hide();

        }

        // Pull-to-refresh stays off for as long as rows are checked. A reload would replace the
        // adapter items that the checks index into.
        swipeRefresh.setEnabled(false);

        if (context instanceof BaseActivity) {
            ((BaseActivity) context).unlockSwipe();
        }
        updateActionTitle(selectedCount);

    }

    /**
     * Returns true only if every listed permission is granted. An empty list therefore counts as
     * granted.
     */
    private boolean hasPermissions(FragmentActivity context, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Only swaps which tab labels are visible. The sort and the list are left unchanged.
     */
    private void showFavoriteTab(View view) {

        oldestTab.setVisibility(View.VISIBLE);
        allTab.setVisibility(View.GONE);
        favoriteTab.setVisibility(View.VISIBLE);

    }

    /**
     * Highlights the recent tab and switches the list back to RECENT_CALL, which shows the whole
     * list when no search query is set.
     */
    private void showRecentTab(View view) {

        recentTab.setTextColor(getResources().getColor(R.color.highlight_text, null));
        recentTab.setVisibility(View.VISIBLE);
        allTab.setVisibility(View.VISIBLE);
        favoriteTab.setVisibility(View.GONE);
        updateSortLabel(SortEnumNew.RECENT_CALL, SortEnumNew.RECENT_CALL.ordinal());
        sortRecordings(SortEnumNew.RECENT_CALL);

    }

    /**
     * Only swaps tab visibility. No sort is started.
     */
    private void showOldestTab(View view) {

        oldestTab.setVisibility(View.GONE);
        allTab.setVisibility(View.VISIBLE);
        recentTab.setVisibility(View.VISIBLE);

    }

    /**
     * Highlights the favourite tab and filters to call records whose file name marks them as
     * favourites.
     */
    private void showFavoriteOnlyTab(View view) {

        oldestTab.setVisibility(View.VISIBLE);
        recentTab.setVisibility(View.GONE);
        favoriteTab.setVisibility(View.VISIBLE);
        favoriteTab.setTextColor(getResources().getColor(R.color.highlight_text, null));
        updateSortLabel(SortEnumNew.ONLY_FAVORITE_CALL, SortEnumNew.ONLY_FAVORITE_CALL.ordinal());
        sortRecordings(SortEnumNew.ONLY_FAVORITE_CALL);

    }

    private static void dismissPopup(PopupWindow popupWindow, View v) {

        popupWindow.dismiss();
    }


    /**
     * With nothing checked, the sheet only closes and the activity title shows the no-selection
     * message. Otherwise the checked files are deleted in the background.
     */
    private void onDeleteClicked(View view) {


        if (selectedCount > 0) {

            deleteSelectedFiles(false);
            bottomSheet.dismiss();
        } else {
            setActivityTitle(R.string.no_item_selected);
            bottomSheet.dismiss();
        }
    }

    /**
     * The sheet is dismissed in both branches. Sharing starts only when at least one row is
     * checked.
     */
    private void onShareClicked(View view) {
        if (selectedCount > 0) {
            shareSelected();
        } else {
            showMessage(getResources().getString(R.string.no_item_selected));
        }
        bottomSheet.dismiss();
    }

    /**
     * Triggers a rescan in RecordingListHelper, then subscribes for the combined call and audio
     * result. The listener unsubscribes itself after its first delivery, so each load gets exactly
     * one callback and listeners do not pile up across reloads.
     */
    private void loadRecordings() {

        RecordingListHelper.getInstance().scanRecordings(getContext());
        RecordingListHelper.getInstance().addListener(new OnCallAndAudioListener() {
            @Override
            public void onCallAndAudioLoaded(List<AudioDataModel> combinedList) {
                showConfirm = showConfirm;

                // recordingCount tracks the raw combined size, header rows included. An unfiltered
                // view later reports this number as the total.
                recordingCount = combinedList.size();
                if (recordingCount > 0) {

                    for (int i = 0; i <= combinedList.size() - 1; i++) {
                        System.out.println("RecordedFragmentnew.onCombineRecordingLoaded " + combinedList.get(i).getPosition());
                        if (combinedList.get(i) instanceof CallRecordInfo) {

                            System.out.println("RecordedFragmentnew.onCombineRecordingLoaded 111  " + ((CallRecordInfo) combinedList.get(i)).contactName);
                            CallRecordInfo dto = (CallRecordInfo) combinedList.get(i);
                            System.out.println("RecordedFragmentnew.onCombineRecordingLoaded 222 " + dto.contactName + "  " + dto.date);

                        }

                    }
                    // recordings gets a fresh list built by AppUtils.copyItems rather than the
                    // helper's own list.
                    List<AudioDataModel> refreshed = new ArrayList<>();
                    AppUtils.copyItems(combinedList, refreshed, AudioDataModel.class);
                    recordings = refreshed;

                }else {
                    // An empty result still replaces recordings, so a list whose files were all
                    // removed empties instead of keeping stale rows.
                    recordings = new ArrayList<AudioDataModel>();
                }
                // Passes null because this is a plain load and no delete result is being reported.
                updateListState(null);
                RecordingListHelper.getInstance().removeListener(this);

            }
        });


    }

    /**
     * Moves any recorder files found by the scan into the configured recording folder before
     * loading. The target is the PREF_RECORDING_PATH value followed by "Recordings", and the
     * progress dialog is sized to the number of files. With no pending files, it loads straight
     * away.
     */
    private void moveRecordingFiles() {
        if (pendingFiles.size() > 0) {
            String path = Prefs.getString(getContext(), "PREF_RECORDING_PATH");
            Prefs.getBoolean(getContext(), "PREF_SHOW_SOUND_FILE", false);
            showMoveProgress(path);
            // The folder is passed as the task argument, while the constructor keeps only the base
            // path for the progress dialog's message.
            new MoveFileAsyncTask(this, path).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, path + File.separator + "Recordings");

        } else {
            loadRecordings();
        }
    }

    /**
     * Finishes a load or delete. It stops the spinner, switches between list and empty views, and
     * re-runs the sort held in the filter button's tag to fill the adapter. If showConfirm is set,
     * it also offers to delete marked recordings.
     */
    private void updateListState(String result) {
        stopRefreshing();
        for (int i = 0; i <= recordings.size() - 1; i++) {
            System.out.println("RecordedFragmentnew.onCombineRecordingLoaded post" + recordings.get(i).getPosition());
            if (recordings.get(i) instanceof CallRecordInfo) {

                System.out.println("RecordedFragmentnew.onCombineRecordingLoaded 111 post " + ((CallRecordInfo) recordings.get(i)).contactName);
                CallRecordInfo dto = (CallRecordInfo) recordings.get(i);
                System.out.println("RecordedFragmentnew.onCombineRecordingLoaded 222 post " + dto.contactName + "  " + dto.date);

            }

        }
        // A non-empty list shows the card, filter button, icon and count. An empty list hides them
        // and shows the empty image instead.
        if (recordings != null && recordings.size() > 0) {
            swipeRefresh.setVisibility(View.VISIBLE);
            contentCard.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            emptyImage.setVisibility(View.GONE);
            filterButton.setVisibility(View.VISIBLE);
            listIcon.setVisibility(View.VISIBLE);
            countText.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            contentCard.setVisibility(View.GONE);
            emptyImage.setVisibility(View.VISIBLE);
            filterButton.setVisibility(View.GONE);
            listIcon.setVisibility(View.GONE);
            countText.setVisibility(View.GONE);
        }
        // The adapter is never filled from recordings directly. It is always filled by this sort
        // task, so the visible rows follow the chosen filter after every reload.
        sortByIndex((int) filterButton.getTag());

        // Any exception while building or showing the dialog, such as a detached fragment, is
        // swallowed, and the list stays as loaded.
        if (showConfirm) {
            try {

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(getResources().getString(R.string.delete_marked_message)).setCancelable(false).setNegativeButton((String) getResources().getString(R.string.dialog_negative), (dialog, id) -> {
                    dialog.cancel();
                    if (getActivity() instanceof HomeActivity) {
                        ((HomeActivity) getActivity()).showRecordingPrompt();
                    }
                }).setPositiveButton(getResources().getString(R.string.dialog_positive), (dialog, id) -> {
                    // showConfirm is cleared before the delete starts. When the delete's post step
                    // calls updateListState again, the prompt does not come back.
                    dialog.cancel();
                    showConfirm = false;
                    deleteRecordings();
                });
                Dialog alertDialog = builder.create();
                alertDialog.setCancelable(true);
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.show();

            } catch (Exception e) {
            }
        }
    }

    /**
     * The result comes back to onActivityResult with code 1001. pos lets a delete in the player
     * remove the same adapter row without a full reload.
     */
    private void openCallPlayer(CallRecordInfo recordInfo, int pos) {
        Intent intent = new Intent(getActivity(), CallPlayerActivityNew.class);
        intent.putExtra("call_data", recordInfo);
        intent.putExtra("pos", pos);
        startActivityForResult(intent, 1001);
    }

    /**
     * Walks a directory depth-first and passes every plain file to addRecordingFile. A null
     * directory or a listing that is null (unreadable) or empty ends that branch quietly.
     */
    private void scanDirectory(File recordingDirectory) {

        if (recordingDirectory == null) {
            return;
        }
        File[] files = recordingDirectory.listFiles();

        if (files == null || files.length <= 0) {
            return;
        }

        for (File file : files) {
            if (file.isDirectory()) {
                scanDirectory(file);
            } else {
                addRecordingFile(file);
            }
        }

    }

    /**
     * A search always runs under RECENT_CALL, because only that branch of the task applies the
     * query. The label is reset to match.
     */
    private void searchRecordings(String query) {
        Log.d("TAG", "searchRecordings: " + query);

        SortEnumNew sortOrder = SortEnumNew.RECENT_CALL;
        updateSortLabel(sortOrder, 0);
        // The serial executor runs one search per keystroke in order, so the last query typed is
        // the last to set the adapter.
        new SearchRecordingAsyncTask(this, query.trim()).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, sortOrder);
    }

    /**
     * The adapter check guards calls that arrive after the view has been torn down.
     */
    private void setAdapterList(List<AudioDataModel> list) {
        searchResults = list;
        if (adapter != null) {
            adapter.setItems(list);
        }
    }

    /**
     * The bottom sheet is rebuilt on every call and stored in bottomSheet, so the click handlers
     * close the sheet that is currently showing.
     */
    private void showRecordSheet() {
        bottomSheet = new BottomSheetDialog(requireActivity(), R.style.bottom_sheet_theme);
        bottomSheet.setContentView(R.layout.share_bottom_sheet);
        CardView card = bottomSheet.findViewById(R.id.sheet_card);
        card.setBackgroundResource(R.drawable.bottom_sheet_background);


        TextView shareText = bottomSheet.findViewById(R.id.sheet_action);
        TextView cancelText = bottomSheet.findViewById(R.id.sheet_cancel);

        shareText.setOnClickListener((v) -> this.onShareClicked(v));
        cancelText.setOnClickListener((v) -> this.dismissSheet(v));
        bottomSheet.show();
    }

    private void dismissSheet(View view) {
        bottomSheet.dismiss();
    }

    /**
     * Same build-per-call pattern as the share sheet, with the action text wired to delete the
     * checked rows.
     */
    private void showOptionsSheet() {
        bottomSheet = new BottomSheetDialog(requireActivity(), R.style.bottom_sheet_theme);
        bottomSheet.setContentView(R.layout.delete_bottom_sheet);

        CardView card = bottomSheet.findViewById(R.id.sheet_card);
        card.setBackgroundResource(R.drawable.bottom_sheet_background);

        TextView deleteText = bottomSheet.findViewById(R.id.sheet_action);
        TextView cancelText = bottomSheet.findViewById(R.id.sheet_cancel);

        deleteText.setOnClickListener((v) -> this.onDeleteClicked(v));
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheet.dismiss();
            }
        });
        bottomSheet.show();
    }

    /**
     * Starts the task with no query, so a RECENT_CALL sort returns the full master list and any
     * other sort filters it.
     */
    private void sortRecordings(SortEnumNew sortOrder) {
        new SearchRecordingAsyncTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, sortOrder);
    }

    /**
     * Does nothing outside selection mode, since there is no action mode to title then.
     */
    private void updateActionTitle(int selectedCount) {
        if (actionMode != null) {
            actionMode.setTitle(getResources().getString(R.string.selected) + " : " + selectedCount);
        }
    }


    /**
     * Builds a label of a grey "sort by" prefix followed by the underlined sort name, logs an
     * analytics event for most sorts, and stores index in the button's tag. Any exception, such as
     * calling it while the fragment is detached, is printed, and the old text and tag stay.
     */
    private void updateSortLabel(SortEnumNew sortOrder, int index) {
        try {
            SpannableStringBuilder ssb = new SpannableStringBuilder();
            SpannableString span1 = new SpannableString(getResources().getString(R.string.sort_by) + "  ");
            span1.setSpan(new ForegroundColorSpan(Color.GRAY), 0, span1.length(), 0);
            ssb.append(span1);

            // ONLY_DIALED_CALL is the one case here that logs no analytics event.
            String sortText = "";
            switch (sortOrder) {
                case RECENT_CALL:
                    AppAnalyticsKt.logEvent(getContext(), "RECENT_CALL", "AN_Filter_Recent_Call");
                    sortText = getString(R.string.recent_call);
                    break;
                case OLDEST_CALL:
                    AppAnalyticsKt.logEvent(getContext(), "OLDEST_CALL", "Filter_Oldest_Call");

                    sortText = getString(R.string.oldest_call);
                    break;
                case ONLY_RECEIVED_CALL:
                    AppAnalyticsKt.logEvent(getContext(), "ONLY_RECEIVED_CALL", "Filter_Received_Call");

                    sortText = getString(R.string.received_call);
                    break;
                case ONLY_DIALED_CALL:
                    sortText = getString(R.string.dialed_call);
                    break;
                case ONLY_FAVORITE_CALL:
                    AppAnalyticsKt.logEvent(getContext(), "ONLY_FAVORITE_CALL", "Filter_Favorite_Call");

                    sortText = getString(R.string.favorite_call);
                    break;
                case ONLY_AUDIO:
                    AppAnalyticsKt.logEvent(getContext(), "ONLY_AUDIO", "Filter_Only_Audio");
                    sortText = getString(R.string.only_audio);
                    break;
                case ONLY_CALL_RECORD:
                    AppAnalyticsKt.logEvent(getContext(), "ONLY_CALL_RECORD", "AN_Filter_Only_Call_Record");
                    sortText = getString(R.string.only_call_record);
                    break;
            }

            SpannableString span2 = new SpannableString(sortText);
            span2.setSpan(new UnderlineSpan(), 0, span2.length(), 0);
            ssb.append(span2);
            filterButton.setText(ssb);
            // This tag is the single stored record of the current sort, and both sortByIndex and
            // showSortPopup read it back as an int.
            filterButton.setTag(index);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void shareSelected() {
        new ShareToOtherAsyncTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
    }


    /**
     * Turns the stored tag back into an enum by position. A tag outside the enum's range throws
     * ArrayIndexOutOfBoundsException.
     */
    private void sortByIndex(int sortInt) {
        SortEnumNew sortOrder = SortEnumNew.values()[sortInt];
        sortRecordings(sortOrder);
    }

    private void addRecordingFile(File f) {


        // The marker is matched against the whole absolute path, so a file sitting inside a folder
        // whose name contains the marker is collected too.
        String name = f.getAbsolutePath();
        // only files written by the recorder are collected for moving
        if (name.contains("CallerId_Acrcall-channel1-")) {
            pendingFiles.add(f);
        }


    }

    /**
     * The result of delete() is ignored, and a null path is skipped. The adapter row is refreshed
     * only by the rescan that follows.
     */
    protected void deleteAudioFile(AudioFile audioFile) {

        if (audioFile.getPath() != null) {
            File f = new File(audioFile.getPath());
            f.delete();
        }
    }

    /**
     * With openNote false, the checked files are deleted. With true, nothing is deleted and the
     * note screen opens for the checked file's path.
     */
    public void deleteSelectedFiles(boolean openNote) {
        new DeleteFilesAsyncTask(this, openNote).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
    }

    /**
     * The file is removed from disk and then from MediaStore, so other media apps stop listing it.
     * A record with no file is skipped.
     */
    protected void deleteCallRecord(CallRecordInfo callRecordInfo) {
        if (callRecordInfo.file != null) {
            callRecordInfo.file.delete();
            AppUtils.removeFromMediaStore(callRecordInfo.file);
        }
    }

    /**
     * The ViewHolder stored in the row's tag gives the checkbox. The flipped state is written into
     * adapter.selectedItems at the same position, which the delete and share tasks later read by
     * index.
     */
    private void toggleRowSelection(View view, int position) {
        Log.d("hi selected raw", "Hello selectRow  " + view + " " + position);
        AppListAdaptorNew.ViewHolder holder = (AppListAdaptorNew.ViewHolder) view.getTag();
        boolean checked = !holder.checkBox.isChecked();
        adapter.selectedItems[position] = checked;
        holder.checkBox.setChecked(checked);

        if (checked) {
            selectedCount++;
        } else {
            selectedCount--;
        }
        updateActionTitle(selectedCount);
        // The single-item layout opens a note for one file, so it shows only when exactly one row
        // is checked. For example, checking a second row hides it again.
        if (selectedCount == 1) {
            shareLayout.setVisibility(View.VISIBLE);
        } else {
            shareLayout.setVisibility(View.INVISIBLE);
        }
        //Update select all box state

        if (actionMode != null && actionModeCallback != null) {
            // The select-all box is checked only when the count reaches adapter.getCount(), and
            // that count includes header rows. For example, with 5 rows of which 1 is a header and
            // 4 are checked, 4 < 5 leaves the box unchecked. updatingSelectAll is true only during
            // this programmatic setChecked.
            CheckBox selectBox = actionModeCallback.selectAllBox;
            if (selectBox != null) {
                actionModeCallback.updatingSelectAll = true;
                selectBox.setChecked(selectedCount < adapter.getCount() ? false : true);
                actionModeCallback.updatingSelectAll = false;
            }
        }
    }

    /**
     * The three checks below look at a single permission each, and onViewCreated combines them to
     * decide whether to show the permission prompt.
     */
    Boolean hasRecordPermission(Context context) {
        return ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.RECORD_AUDIO
        ) == PackageManager.PERMISSION_GRANTED;
    }

    Boolean hasReadStoragePermission(Context context) {
        return ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.READ_EXTERNAL_STORAGE
        ) == PackageManager.PERMISSION_GRANTED;
    }

    Boolean hasWriteStoragePermission(Context context) {
        return ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        ) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Passes the string straight to the activity's rationale check and returns its answer.
     */
    public Boolean shouldShowRationale(Activity activity, String permission) {
        return activity.shouldShowRequestPermissionRationale(permission);
    }

    /**
     * PermissionDialogListener calls this. The request uses code 123, the same code as the
     * prompt-text tap.
     */
    final void requestAppPermissions(String[] permissions) {
        ActivityCompat.requestPermissions(getActivity(), permissions, 123);
    }

    /**
     * Public so it can be registered with LocalBroadcastManager from onViewCreated. A
     * "listRefresh" extra set to true triggers refreshList, which keeps an open search. Any
     * exception is swallowed.
     */
    public BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // A missing extra counts as false, so such a broadcast only records the value.
                Boolean listRefreshed = intent.getBooleanExtra("listRefresh", false);
                System.out.println("12345 got the message for listRefresh" + listRefreshed);

                RecordedFragmentnew.this.listRefreshed = listRefreshed;
                if (RecordedFragmentnew.this.listRefreshed) {
                    refreshList();
                }
            } catch (Exception e) {
            }
        }
    };

    /**
     * Registered in onCreate for the "ALLOW_PERMISSIONS" action. When it fires, the permission
     * prompt is hidden, the list area is shown and a scan starts.
     */
    BroadcastReceiver permissionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("TAG", "onReceive called: ");
            scanFiles();
            permissionLayout.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            swipeRefresh.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Chooses the player by row type. Call records open CallPlayerActivityNew for a result. Audio
     * files open PlayerActivity and then a full-screen ad. Any other type does nothing.
     */
    public void openRecording(AudioDataModel recordInfo, int position) {
        if (recordInfo instanceof CallRecordInfo) {

            openCallPlayer((CallRecordInfo) recordInfo, position);
        } else if (recordInfo instanceof AudioFile) {
            AudioFile mAudioFile = (AudioFile) recordInfo;
            Intent intent = new Intent(getActivity(), PlayerActivity.class);
            intent.putExtra("key_file_path", mAudioFile.getPath());
            startActivity(intent);
            AHandler.getInstance().showFullAds(getActivity(), false);
        }
    }

    /**
     * Sizes a horizontal progress dialog to the number of pending files so each moved file adds
     * one step. Nothing is shown when there are no files or when the fragment is detached.
     */
    public void showMoveProgress(String path) {
        int total = pendingFiles.size();
        if (total <= 0) {
            return;
        }
        Activity context = getActivity();
        if (context == null) {
            return;
        }

        progressDialog = new ProgressDialog(context);
        progressDialog.setTitle(null);
        progressDialog.setMessage(getResources().getString(R.string.moving_files) + " " + path);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setProgress(0);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMax(total);
        progressDialog.show();
    }

    /**
     * scanFiles is the entry point for every reload. It marks loading, then either loads straight
     * away or, the first time only, runs the storage scan and move first.
     */
    protected void scanFiles() {
        Log.d("TAG", "scanFiles1: ");
        loading = true;
        // IS_FILE_MOVED makes the storage scan and move a one-time step. Every later call goes
        // straight to loadRecordings.
        if (Prefs.getBoolean(getContext(), "IS_FILE_MOVED", false)) {
            Log.d("TAG", "scanFilesjfdhdjkf : ");
            loadRecordings();
        } else {
            // The flag is written before the scan starts, so a scan or move that is interrupted
            // does not run again on the next call.
            Prefs.putBoolean(getContext(), "IS_FILE_MOVED", true);
            pendingFiles.clear();
            new ScanFilesAsyncTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
        }
    }

    /**
     * After a record's number changes, the search text is cleared without submitting and the whole
     * list is reloaded.
     */
    @Override
    public void onNumberUpdated(CallRecordInfo recordInfo) {
        hideKeyboardFor(searchView);
        if (searchView != null) {
            searchView.setQuery("", false);
        }
        scanFiles();
    }

    /**
     * If the search box is expanded with a non-empty query, the refresh reruns that search over
     * the current recordings instead of rescanning storage, so the user's search survives the
     * refresh.
     */
    @Override
    public void refreshList() {
        if (searchMenuItem != null) {
            String newQuery = String.valueOf(((SearchView) searchMenuItem.getActionView()).getQuery());
            if (!TextUtils.isEmpty(newQuery) && searchMenuItem.isActionViewExpanded()) {
                onQueryTextSubmit(newQuery);
                return;
            }
        }
        scanFiles();
    }

    /**
     * Writes "Total recordings: N" with the label and the number in separate colours. Nothing
     * happens before the view exists, and exceptions such as a detached fragment are printed.
     */
    protected void setCountText(int count) {
        try {

            if (countText != null) {
                SpannableStringBuilder ssb = new SpannableStringBuilder();
                SpannableString span1 = new SpannableString(getString(R.string.total_recordings) + ": ");
                span1.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.highlight_text, null)), 0, span1.length(), 0);
                ssb.append(span1);

                SpannableString span2 = new SpannableString("" + count);
                span2.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.count_value)), 0, span2.length(), 0);
                ssb.append(span2);

                countText.setText(ssb, TextView.BufferType.SPANNABLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Filters to plain audio files, storing 5 as the sort tag.
     */
    public void showAudioOnly() {
        SortEnumNew sortOrder = SortEnumNew.ONLY_AUDIO;
        updateSortLabel(sortOrder, 5);
        sortRecordings(sortOrder);
    }

    /**
     * The spinner update is posted to the view's queue, so it runs on the UI thread after any
     * pending layout. loading is raised at once.
     */
    protected void startRefreshing() {
        loading = true;
        swipeRefresh.post(new Runnable() {
            @Override
            public void run() {
                swipeRefresh.setRefreshing(true);
            }
        });
    }

    /**
     * Handles a delete made inside the call player. The row is removed locally at the returned
     * position and the count drops by one; for example, 3 becomes 2. A full rescan follows in
     * every case.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {

            // Only a result carrying type "delete" is acted on. Other results from the player
            // leave the list unchanged.
            String type = data.getStringExtra("type");
            if ("delete".equals(type)) {
                int pos = data.getIntExtra("pos", -1);
                // A missing position comes back as -1 and skips the local removal, but the rescan
                // below still runs.
                if (pos > -1) {
                    adapter.removeItem(pos);
                    adapter.notifyDataSetChanged();
                    setCountText(--recordingCount);
                }
                // When the last row goes, refreshList runs so the empty view or the current search
                // is shown straight away.
                if (recordingCount == 0) {
                    refreshList();
                }
                scanFiles();
            }
        }
    }

    /**
     * Enables the options menu so the search item is created. It also registers permissionReceiver
     * here, before the view exists, so a permission grant sent early is still heard.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ALLOW_PERMISSIONS");
        LocalBroadcastManager.getInstance(getActivity())
                .registerReceiver(permissionReceiver, intentFilter);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // searchMenuItem and searchView are kept because refreshList and onNumberUpdated read the
        // current query from them.
        menuInflater.inflate(R.menu.menu_recorded, menu);
        searchMenuItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) searchMenuItem.getActionView();
        searchView.setOnQueryTextListener(this);
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Resets the notification counter kept in Prefs under PREF_NOTICICATION_COUNT when the
        // fragment is destroyed.
        Prefs.putInt(getContext(), "PREF_NOTICICATION_COUNT", 0);
    }

    /**
     * Both receivers are unregistered here because their handlers touch views that stop existing
     * after this call.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        LocalBroadcastManager.getInstance(getActivity())
                .unregisterReceiver(refreshReceiver);
        LocalBroadcastManager.getInstance(getActivity())
                .unregisterReceiver(permissionReceiver);
    }

    /**
     * permissionReceiver is unregistered a second time here, as a pair with its registration in
     * onCreate.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        LocalBroadcastManager.getInstance(getActivity())
                .unregisterReceiver(permissionReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        menuItem.getItemId();
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Every text change, including clearing the box, starts a new search. An empty query makes the
     * task return the full list.
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        if (newText.length() > 0) {
            searchRecordings(newText);
        } else if (newText.length() == 0) {
            searchRecordings("");
        }
        return true;

    }

    /**
     * updateUi runs before the search, and onQueryTextSubmit is also how refreshList reruns an
     * open search.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        updateUi();
        searchRecordings(query);
        return true;
    }

    /**
     * A refresh requested through refreshPending while the fragment was in the background runs
     * when it comes back.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.d("RecordedFragmentnew", "Test onResume111.." + refreshPending);
        refreshIfPending();
    }

    /**
     * Clears loading at once and posts the spinner stop to the UI queue, matching startRefreshing.
     */
    protected void stopRefreshing() {
        loading = false;
        swipeRefresh.post(new Runnable() {
            @Override
            public void run() {
                swipeRefresh.setRefreshing(false);
            }
        });
    }

    /**
     * When a pager shows this page and the view is already visible, a pending refresh runs, as it
     * does on resume.
     */
    @Override
    public void setUserVisibleHint(boolean z) {
        super.setUserVisibleHint(z);
        if (z && isVisible()) {
            refreshIfPending();
        }

    }

    /**
     * Filters recordings by a sort mode, and in RECENT_CALL by an optional query, on a worker
     * thread. It reports the result count as progress and hands the list to the adapter. It keeps
     * only a weak reference to the fragment.
     */
    private static class SearchRecordingAsyncTask extends AsyncTask<SortEnumNew, Integer, List<AudioDataModel>> {

        private final WeakReference<RecordedFragmentnew> fragmentRef;
        private String query;

        SearchRecordingAsyncTask(RecordedFragmentnew fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        /**
         * The query is lowercased once here. Each row's text is lowercased during matching, so the
         * match ignores case on both sides.
         */
        SearchRecordingAsyncTask(RecordedFragmentnew fragment, String query) {
            this(fragment);
            this.query = query.toLowerCase();
        }

        @Override
        protected List<AudioDataModel> doInBackground(SortEnumNew... args) {
            // Reads the fragment's recordings directly from the worker thread. A reload that
            // replaces the list mid-run leaves this loop on the old list object.
            RecordedFragmentnew fragment = fragmentRef.get();
            List<AudioDataModel> searchResults = new ArrayList<>();

            for (AudioDataModel record : fragment.recordings) {
                if (record instanceof CallRecordInfo) {
                    CallRecordInfo call = (CallRecordInfo) record;
                }
            }

            // Only the first argument is used. Every caller passes exactly one sort mode.
            SortEnumNew sortOrder = args[0];

            switch (sortOrder) {
                // Rows with getItemType() 0 are data rows and headers are skipped. Only call
                // recordings are kept, and their order is reversed.
                case OLDEST_CALL:

                    for (AudioDataModel record : fragment.recordings) {


                        if (record instanceof CallRecordInfo) {
                            CallRecordInfo call = (CallRecordInfo) record;

                            if (call.getItemType() == 0) {
                                searchResults.add(call);
                            }
                        }


                    }
                    Collections.reverse(searchResults);
                    break;
                // Keeps call records whose file name marks them as incoming. When the record has
                // not been checked yet, the direction is worked out from the file name here;
                // incomingChecked itself is not set by this branch.
                case ONLY_RECEIVED_CALL:


                    for (AudioDataModel record : fragment.recordings) {


                        if (record instanceof CallRecordInfo) {
                            CallRecordInfo call = (CallRecordInfo) record;

                            if (call.getItemType() == 0) {
                                // The same file-name test decides direction in the received and
                                // dialed branches, so each data call record falls into exactly one
                                // of the two.
                                if (!call.incomingChecked) {
                                    call.incoming = AppUtils.isIncomingName(call.file.getName());
                                }
                                if (call.incoming) {
                                    Log.d("TAG", "doInBackground123456: " + call.phoneNumber);
                                    searchResults.add(call);
                                }
                            }
                        }


                    }


                    break;

                // The dialed view is the complement of the received view: data call records whose
                // direction is not incoming.
                case ONLY_DIALED_CALL:


                    for (AudioDataModel record : fragment.recordings) {

                        if (record instanceof CallRecordInfo) {
                            CallRecordInfo call = (CallRecordInfo) record;
                            if (call.getItemType() == 0) {
                                if (!call.incomingChecked) {
                                    call.incoming = AppUtils.isIncomingName(call.file.getName());
                                }
                                if (!call.incoming) {
                                    searchResults.add(call);
                                }
                            }
                        }


                    }
                    break;

                // The favourite flag is recomputed from the file name on every run and written
                // back onto the record, so renaming a file to add or drop the favourite mark takes
                // effect on the next filter.
                case ONLY_FAVORITE_CALL:


                    for (AudioDataModel record : fragment.recordings) {


                        if (record instanceof CallRecordInfo) {
                            CallRecordInfo call = (CallRecordInfo) record;

                            if (call.getItemType() == 0) {
                                call.isFavorite = AppUtils.isFavoriteName(call.file.getName());
                                if (call.isFavorite) {
                                    searchResults.add(call);
                                }
                            }
                        }


                    }

                    break;

                // Keeps only plain audio entries and drops every call record.
                case ONLY_AUDIO:

                    Log.d("SearchingAsyncTask", "Test onPostExecute SearchRecordingAsyncTask  " + fragment.recordings);

                    for (AudioDataModel record : fragment.recordings) {


                        if (record instanceof AudioFile) {
                            AudioFile recInfo = (AudioFile) record;
                            if (recInfo.getItemType() == 0) {
                                searchResults.add(recInfo);
                            }
                        }


                    }
                    break;

                // Keeps every data call record in its current order, dropping headers and audio
                // files.
                case ONLY_CALL_RECORD:


                    for (AudioDataModel record : fragment.recordings) {


                        if (record instanceof CallRecordInfo) {
                            CallRecordInfo call = (CallRecordInfo) record;

                            if (call.getItemType() == 0) {
                                searchResults.add(call);
                            }
                        }


                    }
                    break;

                case RECENT_CALL:
                default:


                    // With no query, the master list itself is returned, headers and audio
                    // included, and the total reported is recordingCount. This path skips the
                    // count, no-result and copy steps below.
                    if (TextUtils.isEmpty(query)) {

                        System.out.println("RecordedFragmentnew.onCombineRecordingLoaded SearchScan recent " + fragment.recordings.size());
                        publishProgress(fragment.recordingCount);

                        return fragment.recordings;
                    }


                    // Audio files never match a query. Only call records are searched.
                    for (AudioDataModel record : fragment.recordings) {


                        if (record instanceof CallRecordInfo) {
                            CallRecordInfo call = (CallRecordInfo) record;

                            System.out.println("RecordedFragmentnew.onCombineRecordingLoaded SearchScan recent " + call.contactName + "  " + call.duration);
                            if (call.getItemType() == 0) {
                                StringBuilder sb = new StringBuilder();
                                if (!call.incomingChecked) {
                                    call = AppUtils.loadCallDetails(fragment.getContext(), call);
                                }
                                sb.append(call.contactName);
                                sb.append(call.phoneNumber);
                                sb.append(call.note);
                                // Terms are joined by OR: a row matches when any space-separated
                                // term appears in its name, number and note joined together. For
                                // example, "john 555" matches a contact named John even if the
                                // number lacks 555. Two spaces in a row produce an empty term,
                                // which every string contains, so every call record matches.
                                String[] split = query.split(" ");
                                boolean found = false;


                                for (String term : split) {
                                    if (sb.toString().toLowerCase().contains(term)) {
                                        found = true;
                                        break;
                                    }
                                }
                                if (found) {
                                    searchResults.add(call);
                                }
                            }
                        }


                    }
                    break;
            }
            // The count is published first, then -10 when nothing matched. Progress updates arrive
            // in order, so the title then switches to "no result found".
            int count = searchResults.size();
            publishProgress(count);
            if (count == 0) {
                publishProgress(-10);
            }

            // When Slave.listCopyFlag is "1", the adapter gets a new list filled by
            // AppUtils.copyItems. Otherwise it gets this result list itself.
            if (!Slave.listCopyFlag.equals("1")) {
                return searchResults;
            } else {
                List<AudioDataModel> copiedList = new ArrayList<>();
                if (searchResults.size() > 0) {


                    AppUtils.copyItems(searchResults, copiedList, AudioDataModel.class);


                }
                return copiedList;
            }
        }

        /**
         * Runs on the UI thread. It clears loading and gives the filtered list to the adapter.
         */
        @Override
        protected void onPostExecute(List<AudioDataModel> result) {
            super.onPostExecute(result);
            RecordedFragmentnew fragment = fragmentRef.get();
            fragment.stopRefreshing();

            fragment.setAdapterList(result);

            for (AudioDataModel res : result) {
                System.out.println("RecordedFragmentnew.onCombineRecordingLoaded SearchScan post     " + res);
                if (res instanceof CallRecordInfo) {

                    CallRecordInfo dto = (CallRecordInfo) res;
                    System.out.println("RecordedFragmentnew.onCombineRecordingLoaded SearchScan post 111 " + dto.contactName + "  " + dto.date);

                } else {
                    System.out.println("RecordedFragmentnew.onCombineRecordingLoaded SearchScan post audio " + res);
                }
            }
            result.size();
        }

        /**
         * -10 is the no-result signal from doInBackground. Any other value is a count for the
         * total-recordings label.
         */
        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            int count = progress[0];
            if (count == -10) {
                fragmentRef.get().setActivityTitle(R.string.no_result_found);
            } else {
                fragmentRef.get().setCountText(count);
            }
        }

        /**
         * Raises loading before the worker starts, so row taps and the sort popup are held back
         * until onPostExecute.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            fragmentRef.get().startRefreshing();
        }
    }


    /**
     * The one-time storage walk. It lists the top level of external storage, recurses into each
     * folder through scanDirectory and collects recorder files into pendingFiles. It then passes
     * control to moveRecordingFiles.
     */
    private static class ScanFilesAsyncTask extends AsyncTask<String, Void, String> {

        private final WeakReference<RecordedFragmentnew> fragmentRef;

        private ScanFilesAsyncTask(RecordedFragmentnew fragment) {
            Log.d("TAG", "scanFilesjfdhdjkf 222: ");

            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        protected String doInBackground(String... args) {

            // The walk starts at the external storage root and passes every top-level file or
            // folder to the fragment's collectors.
            File root = new File(Environment.getExternalStorageDirectory().getAbsolutePath());


            File[] files = root.listFiles();

            // A detached fragment or an unreadable root ends the scan with nothing collected.
            // onPostExecute then does nothing if the fragment is gone.
            if (fragmentRef.get() == null ||
                    files == null) {
                return null;
            }

            for (File f : files) {
                if (f.isDirectory()) {
                    fragmentRef.get().scanDirectory(f);
                } else {
                    fragmentRef.get().addRecordingFile(f);
                }
            }

            return null;
        }

        /**
         * The spinner stops before the move starts, because the move shows its own progress
         * dialog.
         */
        @Override
        protected void onPostExecute(String file) {
            super.onPostExecute(file);
            if (fragmentRef.get() != null) {
                fragmentRef.get().swipeRefresh.setRefreshing(false);
                fragmentRef.get().moveRecordingFiles();
            }
        }

        /**
         * The spinner start is posted so it runs on the UI queue. A fragment that is gone, or one
         * with no swipe layout, gets no spinner.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (fragmentRef.get() == null ||
                    fragmentRef.get().swipeRefresh == null) {
                return;
            }

            fragmentRef.get().swipeRefresh.post(new Runnable() {
                @Override
                public void run() {
                    fragmentRef.get().swipeRefresh.setRefreshing(true);
                }
            });
        }
    }


    /**
     * Walks the adapter's checked rows and skips header rows. Depending on openNote, it either
     * deletes each checked file or only records a file path for the note screen. Afterward it
     * closes selection and reloads.
     */
    private static class DeleteFilesAsyncTask extends AsyncTask<String, Void, String> {
        private final WeakReference<RecordedFragmentnew> fragmentRef;
        private boolean openNote;
        /**
         * The path is overwritten for each checked row, so with several rows checked it ends as
         * the last one. The single-item layout makes sure only one is checked.
         */
        private String notePath;

        private DeleteFilesAsyncTask(RecordedFragmentnew fragment, boolean openNoteScreen) {
            fragmentRef = new WeakReference<>(fragment);
            openNote = openNoteScreen;
        }

        @Override
        protected String doInBackground(String... args) {

            RecordedFragmentnew fragment = fragmentRef.get();
            List<AudioDataModel> items = fragment.adapter.getItems();
            for (int i = 0; i < items.size(); i++) {
                // selectedItems is indexed like the adapter's items, so the list must not change
                // between the user's checks and this loop.
                if (!fragment.adapter.selectedItems[i]) {
                    continue;
                }
                AudioDataModel data = items.get(i);
                if (data instanceof CallRecordInfo) {
                    CallRecordInfo callRecord = (CallRecordInfo) data;
                    if (callRecord.getItemType() != 0) {
                        continue;
                    }

                    // In note mode nothing is deleted. Only the path is captured for the note
                    // screen.
                    if (openNote) {
                        notePath = callRecord.file.getPath();
                    } else {
                        fragmentRef.get().deleteCallRecord(callRecord);
                    }

                } else if (data instanceof AudioFile) {
                    AudioFile audioFile = (AudioFile) data;
                    if (audioFile.getItemType() != 0) {
                        continue;
                    }
                    if (openNote) {
                        notePath = audioFile.getPath();
                    } else {
                        fragmentRef.get().deleteAudioFile(audioFile);
                    }
                }
            }
            return null;
        }

        /**
         * Runs after the worker. It hides progress and ends selection, then opens the note screen
         * or shows a toast. It then scrolls to the top and rescans so deleted rows go away.
         */
        @Override
        protected void onPostExecute(String file) {
            super.onPostExecute(file);

            fragmentRef.get().hideProgress();
            // Finishing the action mode runs exitSelectionMode through the callback, which clears
            // the checks before the rescan repopulates the list.
            if (fragmentRef.get().actionMode != null) {
                fragmentRef.get().actionMode.finish();
                if (fragmentRef.get().getActivity() instanceof DashBoardActivityNew) {
                    ((DashBoardActivityNew) fragmentRef.get().getActivity()).getSupportActionBar().show();
                }
            }

            if (openNote) {
                Intent intent = new Intent(fragmentRef.get().getContext(), AddNoteActivity.class);
                intent.putExtra("PARAM_FILE_PATH", notePath);
                intent.putExtra("PARAM_FROM_NOTI", false);
                fragmentRef.get().getContext().startActivity(intent);

            } else {
                Toast.makeText(fragmentRef.get().getActivity(), R.string.deleted_successfully, Toast.LENGTH_SHORT).show();
            }

            // Scrolling to the first row first means the reloaded list is shown from its start.
            fragmentRef.get().listView.setSelection(0);
            fragmentRef.get().scanFiles();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            fragmentRef.get().showProgress();
        }
    }

    /**
     * Collects content URIs for the checked rows on a worker thread. It then ends selection and
     * passes the URIs to AppUtils.shareFiles.
     */
    private static class ShareToOtherAsyncTask extends AsyncTask<String, Void, ArrayList<Uri>> {
        private final WeakReference<RecordedFragmentnew> fragmentRef;


        private ShareToOtherAsyncTask(RecordedFragmentnew fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        protected ArrayList<Uri> doInBackground(String... args) {
            ArrayList<Uri> selectedItems = new ArrayList<>();
            RecordedFragmentnew fragment = fragmentRef.get();

            List<AudioDataModel> items = fragment.adapter.getItems();
            for (int i = 0; i < items.size(); i++) {
                if (!fragment.adapter.selectedItems[i]) {
                    continue;
                }
                AudioDataModel data = items.get(i);
                if (data instanceof CallRecordInfo) {
                    CallRecordInfo callInfo = (CallRecordInfo) data;
                    if (callInfo != null) {

                        if (callInfo.file != null) {


                            // URIs come from FileProvider under the authority formed from the
                            // package name plus ".provider", so receiving apps get a content URI
                            // rather than a raw file path. Call records with no file are skipped.
                            Uri uri = FileProvider.getUriForFile(fragmentRef.get().getContext(), fragmentRef.get().getContext().getPackageName() + ".provider", callInfo.file);
                            selectedItems.add(uri);
                        }
                    }
                } else if (data instanceof AudioFile) {
                    AudioFile audioFile = (AudioFile) data;
                    if (data != null) {
                        Uri uri = FileProvider.getUriForFile(fragmentRef.get().getContext(), fragmentRef.get().getContext().getPackageName() + ".provider", new File(audioFile.getPath()));
                        selectedItems.add(uri);
                    }
                }
            }
            return selectedItems;
        }

        @Override
        protected void onPostExecute(ArrayList<Uri> selectedItems) {
            super.onPostExecute(selectedItems);
            fragmentRef.get().hideProgress();
            if (fragmentRef.get().actionMode != null) {
                fragmentRef.get().actionMode.finish();
                if (fragmentRef.get().getActivity() instanceof DashBoardActivityNew) {
                    ((DashBoardActivityNew) fragmentRef.get().getActivity()).getSupportActionBar().show();
                }
            }
            AppUtils.shareFiles(fragmentRef.get().getContext(), selectedItems);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            fragmentRef.get().showProgress();
        }
    }

    /**
     * Deletes the recordings flagged for deletion after the user accepts the prompt in
     * updateListState. It rebuilds recordings from a snapshot and then refreshes the list.
     */
    private static class DeleteRecordingAsyncTask extends AsyncTask<String, CallRecordInfo, String> {

        private final WeakReference<RecordedFragmentnew> fragmentRef;

        private DeleteRecordingAsyncTask(RecordedFragmentnew fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        protected String doInBackground(String... args) {
            RecordedFragmentnew fragment = fragmentRef.get();

            // Works on a snapshot because recordings is cleared and refilled while the loop runs.
            List<AudioDataModel> list = new ArrayList<>();
            list.addAll(fragment.recordings);
            fragment.recordings.clear();
            for (AudioDataModel record : list) {
                if (record instanceof CallRecordInfo) {
                    CallRecordInfo recInfo = (CallRecordInfo) record;
                    // Marked call records are deleted from disk, and unmarked ones are added back,
                    // so the list ends with only the unmarked call records.
                    if (recInfo.markedForDelete) {
                        recInfo.file.delete();
                        fragment.recordings.remove(recInfo);
                    } else {
                        fragment.recordings.add(recInfo);
                    }
                } else if (record instanceof AudioFile) {
                    // Every AudioFile entry has its file deleted and is not added back to the
                    // list, whatever its marking.
                    AudioFile recInfo = (AudioFile) record;
                    new File(recInfo.getPath()).delete();
                    fragment.recordings.remove(recInfo);
                }
            }
            list.clear();
            return "delete";
        }

        /**
         * updateListState shows the rebuilt list or the empty view and re-applies the current
         * sort.
         */
        @Override
        protected void onPostExecute(String file) {
            super.onPostExecute(file);
            fragmentRef.get().updateListState(file);

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            fragmentRef.get().startRefreshing();
        }
    }

    /**
     * Gathers the checked rows for upload to Drive. It fills in missing phone numbers and contact
     * names, opens GoogleDriveShareActivityNew with the list, and then ends selection.
     */
    private static class ShareToGoogleAsyncTask extends AsyncTask<Context, Void, ArrayList<AudioDataModel>> {
        private WeakReference<RecordedFragmentnew> fragmentRef;

        @Override
        protected ArrayList<AudioDataModel> doInBackground(Context... contexts) {
            ArrayList<AudioDataModel> selectedItems = new ArrayList<>();
            RecordedFragmentnew fragment = fragmentRef.get();

            List<AudioDataModel> items = fragment.adapter.getItems();
            for (int i = 0; i < items.size(); i++) {
                if (!fragment.adapter.selectedItems[i]) {
                    continue;
                }
                AudioDataModel data = items.get(i);
                if (data instanceof CallRecordInfo) {
                    CallRecordInfo callInfo = (CallRecordInfo) data;
                    if (callInfo != null && callInfo.file != null) {
                        // A missing number is recovered from the recording's file name, and a
                        // missing name is then looked up from that number using the passed
                        // context.
                        if (TextUtils.isEmpty(callInfo.phoneNumber)) {
                            callInfo.phoneNumber = AppUtils.phoneNumberFromName(callInfo.file.getName());
                        }
                        if (TextUtils.isEmpty(callInfo.contactName)) {
                            callInfo.contactName = AppUtils.contactNameFor(contexts[0], callInfo.phoneNumber);
                        }
                        selectedItems.add(callInfo);
                    }
                } else if (data instanceof AudioFile) {

                    AudioFile info = (AudioFile) data;
                    File file = new File(info.getPath());
                    selectedItems.add((AudioFile) data);
                }
            }
            return selectedItems;
        }

        /**
         * The Drive screen opens only when at least one row was gathered, but selection ends
         * either way.
         */
        @Override
        protected void onPostExecute(ArrayList<AudioDataModel> selectedItems) {
            super.onPostExecute(selectedItems);
            fragmentRef.get().hideProgress();

            if (selectedItems != null && selectedItems.size() > 0) {
                Intent intent = new Intent(fragmentRef.get().getContext(), GoogleDriveShareActivityNew.class);
                intent.putExtra("PARAM_EXTRA_LIST", selectedItems);
                Log.d("ShareToGoogleAsyncTask", "Test onPostExecutegoogle..." + selectedItems.size() + "  " + intent + "   " + String.valueOf(fragmentRef.get()) + "  " + fragmentRef.get().getContext());

                fragmentRef.get().startActivity(intent);
            }

            if (fragmentRef.get().actionMode != null) {
                fragmentRef.get().actionMode.finish();
                if (fragmentRef.get().getActivity() instanceof DashBoardActivityNew) {
                    ((DashBoardActivityNew) fragmentRef.get().getActivity()).getSupportActionBar().show();
                }
            }
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            fragmentRef.get().showProgress();
        }
    }

    /**
     * Moves each pending recorder file into the target folder on a worker thread. It publishes one
     * progress step per file and then starts loadRecordings.
     */
    private static class MoveFileAsyncTask extends AsyncTask<String, Integer, String> {

        private final WeakReference<RecordedFragmentnew> fragmentRef;
        private final String targetPath;


        private MoveFileAsyncTask(RecordedFragmentnew fragment, String filePath) {
            fragmentRef = new WeakReference<>(fragment);
            targetPath = filePath;
        }

        @Override
        protected String doInBackground(String... args) {

            if (fragmentRef.get().pendingFiles.size() > 0) {
                File targetDir;

                String targetFolder = args[0];

                targetDir = new File(targetFolder);
                // The folder tree is created first so each rename has somewhere to land. The
                // mkdirs result is not checked.
                targetDir.mkdirs();
                File lastFile = null;
                int progress = 0;
                for (File file : fragmentRef.get().pendingFiles) {
                    lastFile = new File(targetFolder + File.separator + file.getName());
                    // renameTo fails across mount points, and in that case AppUtils.copyFile
                    // writes the file to the target instead.
                    if (!file.renameTo(lastFile)) {
                        // fall back to copying
                        AppUtils.copyFile(file, lastFile);
                    }
                    // Progress counts files handled, so with 3 pending files the updates are 1, 2
                    // and 3, matching the dialog's maximum of 3.
                    progress++;
                    publishProgress(progress);
                    try {
                        // A short pause after each file spaces out the progress updates. An
                        // interrupt is printed and the loop goes on.
                        Thread.sleep(10);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }


            }
            return null;
        }

        /**
         * Any failure to dismiss the dialog is swallowed so the load below always starts.
         */
        @Override
        protected void onPostExecute(String file) {
            super.onPostExecute(file);
            try {
                fragmentRef.get().progressDialog.dismiss();
            } catch (Exception e) {

            }

            fragmentRef.get().loadRecordings();
        }

        /**
         * If no dialog was shown when the move began, the first update creates one. Each update
         * then adds exactly one step.
         */
        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            if (fragmentRef.get() == null) {
                return;
            }

            if (fragmentRef.get().progressDialog == null) {
                fragmentRef.get().showMoveProgress(targetPath);
            }

            if (fragmentRef.get().progressDialog != null) {
                fragmentRef.get().progressDialog.incrementProgressBy(1);
            }
        }
    }

    /**
     * Drives the selection action bar. Share opens the share sheet, and delete or any other item
     * except action_none opens the delete sheet. Closing the bar resets selection through
     * exitSelectionMode.
     */
    private static class ActionModeCallback implements ActionMode.Callback {

        final int menuResId;
        /**
         * True only while toggleRowSelection sets the select-all box from code.
         */
        boolean updatingSelectAll;
        RecordedFragmentnew fragment;
        CheckBox selectAllBox;

        public ActionModeCallback(RecordedFragmentnew fragment, int menuResId) {
            this.fragment = fragment;
            this.updatingSelectAll = false;
            this.menuResId = menuResId;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            if (item.getItemId() == R.id.action_share) {
                fragment.showRecordSheet();
                return false;
            }

            if (item.getItemId() == R.id.action_delete) {
                fragment.showOptionsSheet();
                return false;
            }


            if (item.getItemId() == R.id.action_none) {
                return false;
            }


            // Every item other than share, delete and action_none falls through to the delete
            // sheet.
            fragment.showOptionsSheet();


            return false;
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {

            mode.getMenuInflater().inflate(menuResId, menu);
            return true;
        }

        /**
         * This is the one place selection is reset, whether the bar closes from back, the close
         * button or a task calling finish().
         */
        @Override
        public void onDestroyActionMode(ActionMode mode) {
            fragment.exitSelectionMode();
            if (fragment.getActivity() instanceof DashBoardActivityNew) {
                ((DashBoardActivityNew) fragment.getActivity()).getSupportActionBar().show();
            }
        }

        /**
         * Returns false, telling the framework the menu was not changed by this call.
         */
        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            if (fragment instanceof SharedFilesFragmentNew) {
                menu.findItem(R.id.action_share).setVisible(true);
                menu.findItem(R.id.action_delete).setVisible(true);
            }
            return false;
        }
    }


}
