/*
 * Asks the user the stored security question and, if the typed answer matches the stored answer,
 * opens ChangePasswordActivity and closes the host activity. submitAnswer runs from the toolbar
 * item l2 or from the keyboard's done or enter action. The up button and the back key on the
 * answer field both call goBack, which pops the fragment back stack and hides the keyboard. Both
 * the question and the answer are read from Prefs.
 */
package com.app.autocallrecorder.fragments;

import android.content.Context;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.app.autocallrecorder.R;
import com.app.autocallrecorder.activities.ChangePasswordActivity;
import com.app.autocallrecorder.utils.Prefs;

public class PassRecoveryFragment extends Fragment {

    private TextView questionText;
    private EditText answerInput;

    /**
     * Uses answerInput's window token to hide the keyboard, so it needs the view to have been
     * created.
     */
    private void goBack() {
        getActivity().getSupportFragmentManager().popBackStack();
        InputMethodManager inputManager = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(answerInput.getWindowToken(), 0);
    }

    /**
     * The checks run in order and stop at the first failure, which is shown as an error on the
     * field: empty answer (string N), shorter than 4 characters, then a mismatch (string w1).
     */
    private void submitAnswer() {
        String answer = answerInput.getText().toString();
        if (TextUtils.isEmpty(answer)) {
            answerInput.setError(getResources().getString(R.string.N));
            return;
        }
        if (answer.length() < 4) {
            answerInput.setError(getResources().getString(R.string.answer_too_short));
            return;
        }

        // String.equals makes the match exact, so case and surrounding spaces must match the
        // stored answer.
        if (!answer.equals(Prefs.getString(getContext(), "PREF_SECURITY_ANSWER", ""))) {
            answerInput.setError(getResources().getString(R.string.w1));
            return;
        }

        InputMethodManager inputManager = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(answerInput.getWindowToken(), 0);
        startActivity(new Intent(getContext(), ChangePasswordActivity.class));
        // Finishing the host activity means that going back from ChangePasswordActivity does not
        // return to this screen.
        getActivity().finish();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, onCreateOptionsMenu and onOptionsItemSelected would not be invoked
        // for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.e, menu);

        // Item l2 from menu e is relabelled with string E and is the item that triggers
        // submitAnswer.
        MenuItem searchItem = menu.findItem(R.id.l2);
        searchItem.setTitle(getResources().getString(R.string.E));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            goBack();
            return true;
        }

        // After submitAnswer the method still falls through and returns the superclass result,
        // unlike the home branch, which returns true.
        if (itemId == R.id.l2) {
            submitAnswer();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Toolbar toolbar = (Toolbar) view.findViewById(R.id.y4);
        AppCompatActivity activity = (AppCompatActivity)getActivity();

        activity.setSupportActionBar(toolbar);
        // With the up arrow enabled, tapping it arrives in onOptionsItemSelected as
        // android.R.id.home and calls goBack.
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        answerInput = view.findViewById(R.id.P0);
        questionText = view.findViewById(R.id.S4);

        questionText.setText("" + Prefs.getString(getContext(), "PREF_SECURITY_QUESTION", ""));
        answerInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the listed action ids submit the answer and consume the event; any other
                // action is left to the default handling.
                if (actionId == R.integer.a ||
                    actionId == EditorInfo.IME_NULL ||
                    actionId == EditorInfo.IME_ACTION_DONE)
                {
                    submitAnswer();
                    return true;
                }
                return false;
            }
        });

        answerInput.setFocusableInTouchMode(true);
        answerInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // The back key is consumed on both press and release, but goBack runs only on
                // release, so one press pops the back stack once. Other keys return false and go
                // through normally.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        goBack();
                    }
                    return true;
                }

                return false;
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.O, container, false);
        return rootView;
    }
}
