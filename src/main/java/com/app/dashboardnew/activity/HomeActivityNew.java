/*
 * Base activity for the dashboard that adds start-up prompts and account hooks on top of
 * CloudBaseActivityNew. On create it may ask the user to turn call recording back on. Closing that
 * dialog leads into a rate-us counter and then a password counter, each showing its dialog only
 * when its stored count reaches a threshold. It passes the account image, sign-out and credentials
 * to the optional moreAppFragment and clears RecordingListHelper on destroy. Choosing the cloud
 * tab is left to subclasses.
 */
package com.app.dashboardnew.activity;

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
import com.app.autocallrecorder.activities.ChangePasswordActivity;
import com.app.autocallrecorder.adapter.LanguageAdapter;
import com.app.autocallrecorder.fragments.MoreAppFragment;
import com.app.autocallrecorder.interfaces.MoreAppFragmentListener;
import com.app.autocallrecorder.utils.AppUtils;
import com.app.autocallrecorder.utils.Prefs;
import com.app.dashboardnew.Utils.RecordingListHelper;
import com.app.dashboardnew.drive.CloudBaseActivityNew;

public abstract class HomeActivityNew extends CloudBaseActivityNew implements MoreAppFragmentListener {
    /**
     * Limits showRecordCallsDialog to one run per activity instance.
     */
    private boolean promptShown = false;
    protected MoreAppFragment moreAppFragment;
    /**
     * Makes the PARAM_OPEN_SETTING check in onResume happen on the first resume only.
     */
    private boolean firstResume = true;

    private void showLanguageDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // The adapter gets the stored position, defaulting to 0. Tapping a row saves that
        // position, applies the language and restarts the app.
        builder.setAdapter(new LanguageAdapter(context, Prefs.getInt(context, "PREF_LANGUAGE_POSTION", 0)), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int postion) {
                Prefs.setInt(context, "PREF_LANGUAGE_POSTION", postion);
                AppUtils.setLanguage(context, postion);
                AppUtils.restartApp(context);
            }
        });
        View titleView = LayoutInflater.from(context).inflate(R.layout.g0, null);
        ((TextView) titleView.findViewById(R.id.h5)).setText(getResources().getString(R.string.c1));
        builder.setCustomTitle(titleView);
        builder.create().show();
    }

    private void showRecordCallsDialog() {
        if (promptShown) return;

        promptShown = true;
        // The defaults are true and false, so the dialog appears only after recording was turned
        // off and the "don't ask" box was never ticked.
        Boolean recordCalls = Prefs.getBoolean(this, "PREF_RECORD_CALLS", true);
        Boolean dont = Prefs.getBoolean(this, "PREF_RECORD_CALLS_DONT", false);

        if (!recordCalls && !dont) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.D);
            builder.setPositiveButton(R.string.J, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Prefs.setBoolean(HomeActivityNew.this, "PREF_RECORD_CALLS", true);
                    // Turning recording back on also has the subclass switch to its cloud tab.
                    showCloudTab();
                }
            });
            builder.setNegativeButton(R.string.s, null);

            //checkbox
            View alertView = getLayoutInflater().inflate(R.layout.f0, null);
            CheckBox checkBox = alertView.findViewById(R.id.u0);
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The box saves its state as soon as it changes, whichever way the dialog is
                    // then closed.
                    Prefs.setBoolean(HomeActivityNew.this, "PREF_RECORD_CALLS_DONT", isChecked);
                }
            });
            builder.setView(alertView);

            AlertDialog alert = builder.create();
            // Any dismissal, by either button or by back, continues to the rate-us prompt; when
            // the dialog is not shown, neither later prompt runs.
            alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    showRateUsPrompt();
                }
            });
            alert.show();
        }
    }

    protected abstract void showCloudTab();

    private void showPasswordPrompt() {
        // Runs only when shouldShowAds() is false and PREF_SHOW_PASSWORD is not set.
        if(!shouldShowAds()){
            if(Prefs.getBoolean(this, "PREF_SHOW_PASSWORD", false))
                return;
            // The counter rises on every call and resets to 0 at 10, so the dialog appears on the
            // 10th, 20th and later multiples of ten.
            int promptCount = Prefs.getInt(this, "PREF_PASSWORD_COUNT", 0) +1;
            Prefs.setInt(this, "PREF_PASSWORD_COUNT", promptCount);
            if(promptCount >= 10) {
                String appName = getString(R.string.K);
                Prefs.setInt(this, "PREF_PASSWORD_COUNT", 0);
                AlertDialog.Builder alert = new AlertDialog.Builder(this);
                alert.setTitle(appName);
                alert.setIcon(R.drawable.a);
                alert.setMessage(getString(R.string.J0));
                alert.setPositiveButton(getString(R.string.J) + " " + getString(R.string.v0), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        //Set Password
                        startActivity(new Intent(HomeActivityNew.this, ChangePasswordActivity.class));
                    }
                });
                alert.setNeutralButton(R.string.a1,new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                alert.show();
            }
        }
    }

    private void showRateUsPrompt() {
        // Counts like the password prompt but with a threshold of 7. The password prompt follows
        // after this dialog is dismissed, or straight away when it is not shown.
        int promptCount = Prefs.getInt(this, "PREF_RATE_US_COUNT", 0) + 1;
        Prefs.setInt(this, "PREF_RATE_US_COUNT", promptCount);
        if (promptCount >= 7) {
            String appName = getString(R.string.e);
            Prefs.setInt(this, "PREF_RATE_US_COUNT", 0);
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle(getString(R.string.S0) + " " + appName);
            alert.setPositiveButton(getString(R.string.S0) + " " + getString(R.string.v0), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            alert.setNeutralButton(R.string.a1,new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            alert.setIcon(R.drawable.a);
            alert.setMessage(getString(R.string.T0) + " " + appName + ", " + getString(R.string.U0));

            AlertDialog dialog = alert.create();
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    showPasswordPrompt();
                }
            });
            dialog.show();
        } else {
            showPasswordPrompt();
        }

    }

    @Override
    protected void setAccountImage(Bitmap accountImage) {
        super.setAccountImage(accountImage);
        if(moreAppFragment!=null)
        {
            moreAppFragment.setLogo(accountImage);
        }
    }

    @Override
    protected void onSignedOut() {
        super.onSignedOut();
        if(moreAppFragment!=null)
        {
            moreAppFragment.clearHeader();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showRecordCallsDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        RecordingListHelper.getInstance().clear();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(firstResume){
            firstResume = false;
            // Opening the more-app view from the intent also requires isReady() to be true at that
            // first resume.
            if(isReady()&&getIntent().hasExtra("PARAM_OPEN_SETTING")){
                onMoreAppsClicked();
            }
        }
    }

    /**
     * Updates the header when the fragment exists; the progress view is hidden either way.
     */
    protected void setDriveCredentials(String displayName,String email)
    {
        if(moreAppFragment!=null){
            moreAppFragment.setTitleAndSubtitle(displayName,email);
        }
        hideProgress();
    }

    @Override
    protected void onSignInCancelled() {
        // A cancelled sign-in takes the sign-out path, so the header is cleared.
        onSignedOut();
    }

    @Override
    public void onRateAppClicked() {
        // The rate-app action is mapped to toggleAccount.
        toggleAccount();
    }

    @Override
    public void onShareAppClicked() {
        showLanguageDialog(this);
    }

    @Override
    public void onBackPressed() {
        Log.d("HomeActivity", "Test onBackPressed...");
    }
}
