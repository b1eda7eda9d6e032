/*
 * Lets the user enter a phone number, saves it with the current date and time to a track history
 * store, and passes it to the Calldorado manual search. History results come back through the
 * TrackNumberListener callbacks. onTrackHistoryFiltersLoaded fills the adapter and switches
 * between the results layout and the empty-state text. onTrackNumberChanged puts a given number
 * into the input and searches it again. A search starts from the keyboard's search action or the
 * track button. The help layout opens a dialog whose cancel action clears the history, and a
 * number returned with request code 100 is placed in the input.
 */
package com.app.dashboardnew.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.app.autocallrecorder.R;
import com.app.autocallrecorder.fragments.BaseFragment;
import com.app.dashboardnew.adaptor.TestResultAdapter;
import com.app.dashboardnew.db.TrackHelper;
import com.app.dashboardnew.db.TrackHistoryFilter;
import com.app.dashboardnew.interfaces.TrackNumberListener;
import com.calldorado.Calldorado;
import com.calldorado.search.manual_search.CDOPhoneNumber;
import com.calldorado.search.manual_search.CDOSearchProcessListener;
import com.q4u.autodelete.utils.Utils;

import engine.app.analytics.AppAnalyticsKt;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Use the {@link LocationFragmentNew#newInstance} factory method to
 * create an instance of this fragment.
 */
public class LocationFragmentNew extends BaseFragment implements TrackNumberListener {

    private ListView resultList;
    private RelativeLayout helpLayout, resultsLayout;
    private ImageButton actionButton;
    private TestResultAdapter resultAdapter;
    private TextView emptyText, trackButton, emptySubText;
    private EditText numberInput;

    /**
     * The section number is stored in the arguments Bundle so it is kept if the fragment is
     * recreated.
     */
    public static LocationFragmentNew newInstance(int sectionNumber) {
        LocationFragmentNew fragment = new LocationFragmentNew();
        Bundle args = new Bundle();
        args.putInt("section_number", sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With the options menu disabled here, the menu below and its refresh item are not offered
        // by this fragment.
        setHasOptionsMenu(false);
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.L, container, false);
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.h, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.c) {

            refreshState();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onPause() {

        super.onPause();

        // The search state is cleared whenever the fragment leaves the foreground, as it is after
        // each search callback.
        clearSelection();

    }
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        numberInput = view.findViewById(R.id.N0);
        numberInput.setCursorVisible(true);
        resultsLayout =  view.findViewById(R.id.Z0);

        numberInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Either the action id from resources or the standard IME search action starts a
                // search; returning true consumes the event.
                if (actionId == R.integer.a || actionId == EditorInfo.IME_ACTION_SEARCH) {

                    startTracking();

                    return true;
                }
                return false;
            }
        });
        emptySubText = view.findViewById(R.id.W4);
        emptyText = view.findViewById(R.id.W4);
        helpLayout =  view.findViewById(R.id.E3);

        helpLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                showConfirmDialog();

            }
        });

        resultList = view.findViewById(R.id.z1);
        // The adapter gets this fragment as its TrackNumberListener and must exist before getAll
        // below, whose results are handed to it.
        resultAdapter = new TestResultAdapter(getActivity(), this);
        resultList.setAdapter(resultAdapter);

        // The result arrives through onTrackHistoryFiltersLoaded on this fragment rather than as a
        // return value.
        TrackHelper.getInstance().getAll(getActivity(), this);

        trackButton = view.findViewById(R.id.c0);
        trackButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                AppAnalyticsKt.logEvent(getContext(), "MobileNumberTrack", "CLick_on_Mobile_number_Track_Button");
                startTracking();

            }
        });
        actionButton = view.findViewById(R.id.c1);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetInput();
            }
        });

        LinearLayout tutHolder = view.findViewById(R.id.B1);
    }

    private void resetInput() {

    }

    private void showConfirmDialog() {

        if (getActivity() != null) {

            Utils.showConfirmDialog(getActivity(), new Utils.ADialogClicked() {
                @Override
                public void onCancel(Dialog dialog) {

                    // The history is cleared from the dialog's cancel callback, not from
                    // onConfirm, and this fragment is passed as the listener for the result.
                    TrackHelper.getInstance().clearAll(getActivity(), LocationFragmentNew.this);

                    dialog.cancel();

                }

                @Override
                public void onConfirm() {

                }
            }, getActivity().getResources().getString(R.string.u), getActivity().getResources().getString(R.string.h),
                    getActivity().getResources().getString(R.string.y1),
                    getActivity().getResources().getString(R.string.p0));

        }

    }

    /**
     * Any text of one or more characters passes; nothing checks that the text is a valid number.
     */
    private boolean validateNumber(String number) {

        if (number.length() < 1) {

            numberInput.setError(getString(R.string.R));

            return false;
        }

        return true;
    }

    private void saveTrackHistory(String value) {

        TrackHistoryFilter mTrackHistoryFilter = new TrackHistoryFilter();

        // One instant is formatted twice so that the stored date (dd-MM-yyyy) and time (HH:mm:ss)
        // agree, using the device locale.
        Date c = Calendar.getInstance().getTime();
        SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
        String currentDate = df.format(c);

        SimpleDateFormat df2 = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        String currentTime = df2.format(c);

        mTrackHistoryFilter.setContactNumber(value);
        mTrackHistoryFilter.setCreatedDate(currentDate);
        mTrackHistoryFilter.setCreatedTime(currentTime);
        TrackHelper.getInstance().insertTrackNumber(getActivity(), mTrackHistoryFilter, this);


    }

    private void startTracking() {


        // Trimmed so that input of only spaces is treated as empty and shows the error.
        final String inputText = numberInput.getText().toString().trim();

        if (TextUtils.isEmpty(inputText)) {

            numberInput.setError(getString(R.string.S));

            numberInput.requestFocus();

            return;

        }

        if (!validateNumber(inputText)) {

            numberInput.requestFocus();

            return;

        }

        numberInput.setError(null);

        // A one-element array gives the anonymous listener a flag it can change, since captured
        // locals must be effectively final.
        final boolean[] success = {false};

        hideProgress();
        Log.d("LocationFragmentNew", "Test trackNumber getActivity: " + requireActivity());
        Log.d("LocationFragmentNew", "Test trackNumber  01 getActivity: " + getActivity() + "," + inputText);
        // History is saved before the search is sent, so the entry is kept even if the search
        // fails.
        saveTrackHistory(inputText);
        // v0 shows the failure dialog only if H has not set success[0] first and the fragment is
        // still added.
        Calldorado.k(requireActivity(), new CDOPhoneNumber(inputText), new CDOSearchProcessListener() {
            @Override
            public void H() {
                success[0] = true;
                Log.d("LocationFragment", "Test onSearchSent..true");

            }

            @Override
            public void G(String s) {

            }

            @Override
            public void v0(String s) {
                Log.d("LocationFragment", "Test onSearchFailed" + success[0]);
                clearSelection();

                // isAdded is checked before requireActivity is used, since requireActivity throws
                // when the fragment is not attached.
                if (!success[0] && isAdded()) {
                    Log.d("LocationFragment", "Test onSearchFailed1" + success[0]);
                    clearSelection();
                    final AlertDialog.Builder Ad = new AlertDialog.Builder(getActivity());
                    Ad.setMessage(requireActivity().getResources().getString(R.string.j0));
                    Ad.setPositiveButton("Dismiss", (dialog, which) -> {

                        dialog.cancel();

                    });
                    final AlertDialog alertD = Ad.create();

                    alertD.show();
                }else {
                    clearSelection();
                }

            }

            @Override
            public void f(boolean b) {
                Log.d("LocationFragment", "Test onSearchSuccess.." + success[0]);
                clearSelection();
            }
        });

        // Clears the selection again on the main thread 3000 ms later, whichever search callbacks
        // have or have not arrived.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                clearSelection();

            }
        }, 3000);

        // The input is emptied right after the search is sent, not when a result comes back.
        numberInput.setText(null);

    }


    @Override
    public void onTrackNumberChanged(String query) {
        // Putting the number into the input lets startTracking read, check and save it the same
        // way as typed input.
        numberInput.setText("" + query);

        startTracking();

    }
    @Override
    public void onTrackHistoryFiltersLoaded(List<TrackHistoryFilter> filterList) {
        Log.d("TAG", "getAllList: " + filterList.size());

        // Both branches hand the list to the adapter, so an empty list also replaces old rows;
        // only visibility differs.
        if (filterList.size() > 0) {

            resultAdapter.setItems(filterList);

            emptyText.setVisibility(View.GONE);
            emptySubText.setVisibility(View.GONE);

            resultsLayout.setVisibility(View.VISIBLE);

        } else {

            resultAdapter.setItems(filterList);

            emptyText.setVisibility(View.VISIBLE);
            emptySubText.setVisibility(View.VISIBLE);

            resultsLayout.setVisibility(View.GONE);

        }


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 100 && resultCode == android.app.Activity.RESULT_OK) {

            // Fills the input with the returned number and moves the cursor to its end so the user
            // can edit or send it.
            if (data.hasExtra("number")) {

                String valueSelected = data.getStringExtra("number");

                numberInput.setText(valueSelected);

                numberInput.setSelection(valueSelected.length());

            }

        }

    }


}
