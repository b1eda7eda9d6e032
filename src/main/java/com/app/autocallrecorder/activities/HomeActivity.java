/*
 * Adds account, language and start-up prompt handling on top of CloudBaseActivityNew and answers
 * MoreAppFragmentListener callbacks. onCreate starts a chain of prompts: a recording-off notice
 * whose dismissal leads to a rate-us prompt, which leads on to a password prompt when it is
 * dismissed or not yet due. The last two prompts use counters kept in Prefs. Account callbacks go
 * to moreAppFragment when a subclass has set it, and subclasses must supply onOpenSettingRequest,
 * which the first prompt calls.
 */
package com.app.autocallrecorder.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.app.autocallrecorder.R;
import com.app.autocallrecorder.adapter.LanguageAdapter;
import com.app.autocallrecorder.fragments.MoreAppFragment;
import com.app.autocallrecorder.interfaces.MoreAppFragmentListener;
import com.app.autocallrecorder.utils.AppUtils;
import com.app.autocallrecorder.utils.Prefs;
import com.app.autocallrecorder.utils.RecordingList;
import com.app.dashboardnew.drive.CloudBaseActivityNew;

public abstract class HomeActivity extends CloudBaseActivityNew implements MoreAppFragmentListener {

    /**
     * Limits the PARAM_OPEN_SETTING check in onResume to the first resume.
     */
    private boolean firstResume = true;
    /**
     * Set on the first call, so the prompt chain can start at most once per activity instance,
     * whether or not the notice was actually shown.
     */
    private boolean dialogShown = false;
    /**
     * Set and cleared by subclasses; every use in this class checks it for null first.
     */
    protected MoreAppFragment moreAppFragment;

    private void showLanguageDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // The adapter gets the stored position, 0 when unset, as the current choice; picking an
        // item stores the new position, applies that language and restarts the app.
        builder.setAdapter(new LanguageAdapter(context, Prefs.getInt(context, "PREF_LANGUAGE_POSTION", 0)),
                new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Prefs.setInt(context, "PREF_LANGUAGE_POSTION", which);
                AppUtils.changeLanguage(context, which);
                AppUtils.restartApp(context);
            }
        });
        View inflate = LayoutInflater.from(context).inflate(R.layout.g0, null);
        ((TextView) inflate.findViewById(R.id.h5)).setText(getResources().getString(R.string.c1));
        builder.setCustomTitle(inflate);
        builder.create().show();
    }

    @Override
    public void onRateAppClicked() {
        toggleAccount();
    }

    @Override
    public void onShareAppClicked() {
        showLanguageDialog(this);
    }

    protected abstract void onOpenSettingRequest();

    private void showRecordCallsDialog() {
        if (dialogShown)
            return;
        dialogShown = true;
        final Boolean record_calls = Prefs.getBoolean(this, "PREF_RECORD_CALLS", true);
        final Boolean dontShowAgain = Prefs.getBoolean(this, "PREF_RECORD_CALLS_DONT", false);

        // The notice appears only when recording is off and the checkbox was never ticked;
        // otherwise the method ends here and this chain never reaches the rate-us or password
        // prompts.
        if (!record_calls && !dontShowAgain) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.D);
            builder.setPositiveButton(R.string.J, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // Accepting turns recording back on before asking the subclass to open its
                    // settings.
                    Prefs.setBoolean(HomeActivity.this, "PREF_RECORD_CALLS", true);
                    onOpenSettingRequest();
                }
            });
            builder.setNegativeButton(R.string.s, null);
            View view = getLayoutInflater().inflate(R.layout.f0, null);
            CheckBox checkBox = view.findViewById(R.id.u0);
            // The checkbox writes its state at once on every toggle, so the choice is kept even if
            // the user then presses the negative button.
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    Prefs.setBoolean(HomeActivity.this, "PREF_RECORD_CALLS_DONT", isChecked);
                }
            });
            builder.setView(view);
            AlertDialog dialog = builder.create();
            // Closing the notice in any way moves the chain on to the rate-us prompt.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    showRateUsDialog();
                }
            });

            dialog.show();
        }
    }

    private void showPasswordDialog() {
        // The method returns without counting while shouldShowAds() is true or PREF_SHOW_PASSWORD
        // is set.
        if (shouldShowAds()) {
            return;
        }
        if (Prefs.getBoolean(this, "PREF_SHOW_PASSWORD", false)) {
            return;
        }
        int count = Prefs.getInt(this, "PREF_PASSWORD_COUNT", 0);
        count++;
        Prefs.setInt(this, "PREF_PASSWORD_COUNT", count);
        // Example: a stored count of 9 becomes 10 here, the dialog shows and the count goes back
        // to 0, so the prompt comes back every tenth counted call.
        if (count >= 10) {
            String title = getString(R.string.K);
            Prefs.setInt(this, "PREF_PASSWORD_COUNT", 0);
            new AlertDialog.Builder(this).
                    setTitle(title).
                    setIcon(R.drawable.a).
                    setMessage(getString(R.string.J0))
                    .setPositiveButton(getString(R.string.J) + " " + getString(R.string.v0), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            // The positive button opens ChangePasswordActivity; the neutral one
                            // only closes the dialog.
                            startActivity(new Intent(HomeActivity.this, ChangePasswordActivity.class));
                        }
                    }).setNeutralButton(R.string.a1, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            }).show();
        }
    }

    private void showRateUsDialog() {

        // Counted on every call, and this method is only reached after the recording-off notice
        // closes.
        int count = Prefs.getInt(this, "PREF_RATE_US_COUNT", 0);
        count++;
        Prefs.setInt(this, "PREF_RATE_US_COUNT", count);
        // Calls 1 to 6 go straight to the password prompt; the seventh shows this dialog and
        // resets the count to 0.
        if (count >= 7) {

            final String appName = getString(R.string.e);
            Prefs.setInt(this, "PREF_RATE_US_COUNT", 0);
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setTitle(getString(R.string.S0) + " " + appName);

            alertDialog.setPositiveButton(getString(R.string.S0) + " " + getString(R.string.v0), new DialogInterface.OnClickListener() {
                // The handler is empty, but AlertDialog buttons close the dialog anyway, so the
                // dismiss listener below still runs.
                public void onClick(DialogInterface dialog, int which) {

                }
            }).setNeutralButton(R.string.a1, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });

            alertDialog.setIcon(R.drawable.a);
            alertDialog.setMessage(getString(R.string.T0) + " " + appName + ", " + getString(R.string.U0));
            AlertDialog dialog = alertDialog.create();
            // However this dialog closes, the password prompt follows, just as in the branch where
            // this dialog is not due.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    showPasswordDialog();
                }
            });

            dialog.show();
        } else {
            showPasswordDialog();
        }
    }

    @Override
    protected void setAccountImage(Bitmap bm) {
        super.setAccountImage(bm);
        if (moreAppFragment != null) {
            moreAppFragment.setLogo(bm);
        }
    }

    @Override
    protected void onSignedOut() {
        super.onSignedOut();

        if (moreAppFragment != null) {
            moreAppFragment.clearHeader();
        }
    }

    @Override
    public void onBackPressed() {
        Log.d("HomeActivity", "Test onBackPressed...");
        // No call to super, so back never finishes the activity in this class; what happens next
        // is left to onActivityReady.
        onActivityReady(HomeActivity.this);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after the base class setup; the dialogShown guard keeps it to one attempt.
        showRecordCallsDialog();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the shared recordings list, which DashBoardActivity reloads in onRestart.
        RecordingList.getInstance().clear();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (firstResume) {
            firstResume = false;
            // The setting extra is used only on the first resume and only if isReady() is true at
            // that moment; later resumes never check it again.
            if (isReady() && getIntent().hasExtra("PARAM_OPEN_SETTING")) {
                onMoreAppsClicked();
            }
        }
    }

    protected void onPathsUpdated(String email, String name) {
        if (moreAppFragment != null) {
            moreAppFragment.setTitleAndSubtitle(email, name);
        }

        // Hides the progress indicator even when no fragment is attached.
        hideProgress();
    }

    @Override
    protected void onSignInCancelled() {
        // A cancelled sign-in takes the sign-out path, subclass overrides of onSignedOut included.
        onSignedOut();
    }

    /**
     * The recordings lists call this when the user keeps the recordings offered for removal: the
     * start-up prompts (recording off, rate us, password) follow, once per screen.
     */
    public void showRecordingPrompt() {
        // Shares the dialogShown guard with the call made in onCreate.
        showRecordCallsDialog();
    }
}
