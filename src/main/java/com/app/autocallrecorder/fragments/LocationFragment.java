/*
 * Screen for entering a phone number to look up, with a track button, an IME action, a
 * contact-pick button, an options menu and a banner ad. onViewCreated binds the input and buttons,
 * and both the track button and the keyboard action call trackNumber. trackNumber checks for a
 * network connection and a non-empty number, and shows errors on the input field. onActivityResult
 * puts a number returned under request code 100 into the input.
 */
package com.app.autocallrecorder.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.app.autocallrecorder.R;

import engine.app.adshandler.AHandler;
import engine.app.analytics.AppAnalyticsKt;
import engine.app.serviceprovider.Utils;

public class LocationFragment extends BaseFragment {

    private EditText numberInput;
    private Button trackButton;
    private ImageButton contactPickButton;

    /**
     * Any string of at least one character passes; an empty one sets the invalid-number error on
     * the input.
     */
    private boolean validateNumber(String numStr) {
        if (numStr.length() < 1) {
            numberInput.setError(getString(R.string.invalid_number));
            return false;
        }
        return true;
    }

    public static LocationFragment newInstance(int sectionNumber) {
        LocationFragment fragment = new LocationFragment();
        Bundle args = new Bundle();
        args.putInt("section_number", sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Without a network connection only a toast is shown. With one, the trimmed text is checked:
     * empty input gets an error and focus, and valid input has its error cleared.
     */
    private void trackNumber() {
        if (Utils.isNetworkConnected(getActivity())) {
            String number = numberInput.getText().toString().trim();

            if (TextUtils.isEmpty(number)) {
                numberInput.setError(getString(R.string.enter_number));
                numberInput.requestFocus();
                return;
            } else if (!validateNumber(number)) {
                numberInput.requestFocus();
                return;
            } else numberInput.setError(null);
        } else {
            showMessage(getActivity().getResources().getString(R.string.no_internet));
        }
    }    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tracker, container, false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the fragment's onCreateOptionsMenu is not called, and menu_location
        // would not be added.
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        numberInput = view.findViewById(R.id.et_number);
        numberInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning true consumes the keyboard action so it is not handled further; any
                // other action is passed on.
                if (actionId == R.integer.ime_action_track || actionId == EditorInfo.IME_ACTION_SEARCH) {
                    trackNumber();
                    return true;
                }
                return false;
            }
        });

        trackButton = view.findViewById(R.id.btn_track);
        trackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppAnalyticsKt.logEvent(getContext(), "MobileNumberTrack", "AN_CLick_on_Mobile_number_Track_Button");

                trackNumber();
            }
        });

        contactPickButton = view.findViewById(R.id.btn_pick_contact);
        contactPickButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPickContact();
            }
        });

        // Show Ads
        LinearLayout adLayout = view.findViewById(R.id.layout_ad);
        // A banner ad view from AHandler is added to the ad container.
        View bannerView = AHandler.getInstance().getBannerAdView(getActivity());
        adLayout.addView(bannerView);
    }

    private void onPickContact() {

    }




    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // No menu items are handled here; all selections go to the default handling.
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.menu_location, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);

        // Only a successful result for request code 100 that carries a "number" extra is used. The
        // cursor is moved to the end of the text, for example to 10 for a 10-digit number.
        if (reqCode == 100 && resultCode == Activity.RESULT_OK && data.hasExtra("number")) {
            String number = data.getStringExtra("number");
            numberInput.setText(number);
            numberInput.setSelection(number.length());
        }
    }

}
