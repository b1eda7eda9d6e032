/*
 * Sits between the splash and MainActivity: it either routes through the billing screen first or
 * goes straight to the launch full-screen ad, then opens MainActivity with whatever extras
 * arrived. Everything keys off the ads type extra read in initData; only the launch value,
 * compared case-insensitively, leads to MainActivity, so an intent without it just finishes. Back
 * press takes the same exit path.
 */
package com.zennolin.callhistory.activities;

import android.content.Intent;
import android.widget.ProgressBar;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.facebook.R;

import engine.app.adshandler.AHandler;
import engine.app.fcm.GCMPreferences;
import engine.app.inapp.BillingListActivityNew;
import engine.app.serviceprovider.Utils;

public class TransLaunchFullAdsActivity extends BaseActivity {
    private GCMPreferences gcmPreferences;
    private AppMapperConstant constants;
    /**
     * Null when the intent lacks the extra; equalsIgnoreCase then returns false, so no
     * MainActivity launch follows.
     */
    private String adsType;
    private ProgressBar progressBar;

    @Override
    public void initViews() {
        setContentView(com.zennolin.callhistory.R.layout.activity_trans_fullads);
    }

    @Override
    public void initData() {
        constants = AppMapperConstant.getInstance();
        Intent intent = getIntent();
        if (intent != null) {
            adsType = intent.getStringExtra(constants.adsTypeKey);
        }

        gcmPreferences = new GCMPreferences(this);
        progressBar = findViewById(R.id.progress_bar);

        // AHandler makes the choice; when billing is shown, the ad step waits until the billing
        // activity returns.
        if (AHandler.getInstance().shouldShowBillingPage(this)) {
            launchBillingForResult();
        } else {
            showLaunchAdThenFinish();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        finishToMainActivity();
    }

    /**
     * Offline users skip the ad. Online with adsType "Launch", the ad handler gets
     * openMainActivity as its completion callback; any other type finishes without a launch.
     */
    private void showLaunchAdThenFinish() {
        if (!Utils.isNetworkConnected(this)) {
            finishToMainActivity();
        } else if (constants.launchValue.equalsIgnoreCase(adsType)) {
            AHandler.getInstance().showLaunchFullAd(this, this::openMainActivity);
        } else {
            finishToMainActivity();
        }
    }

    private void launchBillingForResult() {
        Intent intent = new Intent(this, BillingListActivityNew.class);
        intent.putExtra(BillingListActivityNew.EXTRA_FROM_LAUNCH, "true");
        intent.putExtra(BillingListActivityNew.EXTRA_SOURCE, "TransLaunch");
        billingLauncher.launch(intent);
    }

    /**
     * For example, adsType "launch" matches "Launch", so MainActivity starts before finishing;
     * adsType null or "Exit" only finishes.
     */
    private void finishToMainActivity() {

        if (constants.launchValue.equalsIgnoreCase(adsType))
            launchTargetActivity(MainActivity.class);


        finish();
    }

    /**
     * finish only schedules the close, so the launch below still runs.
     */
    private void openMainActivity() {
        finish();
        launchTargetActivity(MainActivity.class);
    }

    /**
     * Registered as a field initializer so it exists before the activity starts, which the
     * activity result API requires.
     */
    ActivityResultLauncher<Intent> billingLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            this::onBillingResult
    );

    private void onBillingResult(ActivityResult result) {
        // Whether or not a purchase was made, the launch goes on to the launch ad.
        showLaunchAdThenFinish();
    }

    private void launchWithClickExtras(Class<?> cls, String clickType, String clickValue) {
        startActivity(new Intent(TransLaunchFullAdsActivity.this, cls)
                .putExtra("click_type", clickType)
                .putExtra("click_value", clickValue));
    }

    /**
     * Picks extras by priority: both click extras win; otherwise a file path together with a file
     * type is forwarded along with whether PARAM_FROM_NOTI was present; otherwise only
     * FROM_CDO_AFTERCALL is passed, false when absent. Any exception falls back to a bare start of
     * the target.
     */
    private void launchTargetActivity(Class<?> targetActivity) {

        Intent intent = getIntent();
        String clickType = intent.getStringExtra("click_type");
        String clickValue = intent.getStringExtra("click_value");

        String receivedPath = getIntent().getStringExtra("PARAM_FILE_PATH");
        String receivedType = getIntent().getStringExtra("PARAM_FILE_TYPE");
        boolean isFromNoti = getIntent().hasExtra("PARAM_FROM_NOTI");
        boolean isFromCdoAfterCall = getIntent().getBooleanExtra("FROM_CDO_AFTERCALL", false);

        try {
            if (clickType != null && clickValue != null) {
                launchWithClickExtras(targetActivity, clickType, clickValue);
            } else {
                if (receivedPath != null && receivedType != null) {
                    Intent intentLaunch = new Intent(this, targetActivity);
                    intentLaunch.putExtra("PARAM_FILE_TYPE", receivedType);
                    intentLaunch.putExtra("PARAM_FILE_PATH", receivedPath);
                    intentLaunch.putExtra("PARAM_FROM_NOTI", isFromNoti);
                    startActivity(intentLaunch);
                    // Returns so the after-call launch below does not start a second activity.
                    return;
                }

                startActivity(new Intent(TransLaunchFullAdsActivity.this, targetActivity).putExtra("FROM_CDO_AFTERCALL", isFromCdoAfterCall));
            }
        } catch (Exception ignored) {
            startActivity(new Intent(TransLaunchFullAdsActivity.this, targetActivity));
        }


    }
}
