/*
 * Hosts the main screen: a bottom navigation bar swaps fragments into container R.id.w0 and shows
 * a banner in fragmentContainer for two of its three items, while account events inherited from
 * HomeActivity go to whichever fragment references are still set. onCreate wires the listener,
 * selects the first item, starts sign-in and checks for an in-app update; onActivityResult and
 * retryUpdate handle a declined update. The fromNotification flag comes from the launch intent and
 * decides whether openTab forwards a file path and type to ShowFragmentActivity. onResume clears
 * that flag after the first pause.
 */
package com.app.autocallrecorder.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.app.autocallrecorder.R;
import com.app.autocallrecorder.enums.TabItems;
import com.app.autocallrecorder.fragments.DashBoardFragment;
import com.app.autocallrecorder.fragments.FAQFragment;
import com.app.autocallrecorder.fragments.MoreAppFragment;
import com.app.autocallrecorder.utils.RecordingList;
import com.app.dashboardnew.drive.CloudFragmentNew;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import engine.app.inapp.InAppUpdateManager;
import engine.app.listener.InAppUpdateListener;

public class DashBoardActivity extends HomeActivity implements InAppUpdateListener {

    /**
     * Set by onPause, so onResume can tell a return from the background apart from the first
     * resume.
     */
    private boolean paused;
    /**
     * True only when the launch intent carried PARAM_FROM_NOTI and the activity has not been
     * paused since; openTab and retryUpdate read it.
     */
    private boolean fromNotification;
    /**
     * Gets the account thumbnail, message and empty state when not null; every navigation
     * selection resets it to null.
     */
    private CloudFragmentNew cloudFragment;
    /**
     * Once the second or third item sets it, it stays true for the life of the activity, so from
     * then on every selection calls showFullAd, the R.id.z2 item included.
     */
    private boolean hasSubFragment = false;
    private LinearLayout fragmentContainer;
    private BottomNavigationView bottomNavigation;
    private BottomNavigationView.OnNavigationItemSelectedListener navListener = this::onNavItemSelected;
    private InAppUpdateManager inAppUpdateManager;


    private void openTab(TabItems tabItems) {
        // Opens ShowFragmentActivity with the tab's enum name under "type"; the path and type are
        // read from this activity's launch intent even when they are not forwarded.
        String string = getIntent().getStringExtra("PARAM_FILE_PATH");
        String string1 = getIntent().getStringExtra("PARAM_FILE_TYPE");
        Intent intent = new Intent(this, ShowFragmentActivity.class);
        intent.putExtra("type", tabItems.name());
        // Forward the recording opened from a notification to the tab screen
        if (this.fromNotification) {
            intent.putExtra("PARAM_FILE_TYPE", string1);
            intent.putExtra("PARAM_FILE_PATH", string);
            intent.putExtra("PARAM_FROM_NOTI", this.fromNotification);
        }
        startActivity(intent);
    }

    private boolean onNavItemSelected(MenuItem menuItem) {
        // Both references are dropped before the switch so account callbacks stop reaching a
        // fragment that is being replaced; only the A2 branch sets one again.
        moreAppFragment = null;
        cloudFragment = null;
        int itemId = menuItem.getItemId();
        if (itemId == R.id.z2) {
            replaceFragmentNoStack(DashBoardFragment.newInstance(), R.id.w0);
            // The R.id.z2 item hides the banner container, while the other two branches empty it
            // and load a fresh banner before showing it.
            fragmentContainer.setVisibility(View.GONE);
        } else if (itemId == R.id.y2) {
            hasSubFragment = true;
            replaceFragmentNoStack(FAQFragment.newInstance(0), R.id.w0);
            fragmentContainer.removeAllViews();
            showBannerAd(fragmentContainer);
            fragmentContainer.setVisibility(View.VISIBLE);
        } else if (itemId == R.id.A2) {
            hasSubFragment = true;
            moreAppFragment = MoreAppFragment.newInstance();
            replaceFragmentNoStack(moreAppFragment, R.id.w0);
            fragmentContainer.removeAllViews();
            showBannerAd(fragmentContainer);
            fragmentContainer.setVisibility(View.VISIBLE);
        }
        if (hasSubFragment) {
            showFullAd();
        }
        return true;
    }

    @Override
    protected void setAccountImage(Bitmap bm) {
        super.setAccountImage(bm);
        if (cloudFragment != null) {
            cloudFragment.setThumbnail(bm);
        }
    }

    @Override
    protected void onAccountReady() {
        String email = getAccountEmail();
        String name = getAccountDisplayName();
        onPathsUpdated(email, name);

        if (cloudFragment != null) {
            cloudFragment.showMessage(email, name);
        }
    }

    @Override
    protected void onSignedOut() {
        super.onSignedOut();

        if (cloudFragment != null) {
            cloudFragment.showEmptyState();
        }
    }

    @Override
    public void onBackPressed() {
        // Back from another item returns to R.id.z2, which fires the listener and reloads
        // DashBoardFragment; only on that item does back reach HomeActivity.onBackPressed.
        if (bottomNavigation.getSelectedItemId() != R.id.z2) {
            bottomNavigation.setSelectedItemId(R.id.z2);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.c);
        fragmentContainer = findViewById(R.id.j);
        bottomNavigation = findViewById(R.id.x2);
        // The listener must be attached before the selection below, or selecting R.id.z2 would not
        // load the first fragment; fragmentContainer must already be found because the listener
        // uses it.
        bottomNavigation.setOnNavigationItemSelectedListener(navListener);
        bottomNavigation.setSelectedItemId(R.id.z2);
        startSignIn();
        String extra = getIntent().getStringExtra("type");
        // Read once here; onResume clears it after the first pause.
        setFromNotification(getIntent().getBooleanExtra("PARAM_FROM_NOTI", false));
        paused = false;
        if (extra != null) {
            logLaunchType(extra);
        }
        // Must exist before onResume runs, since onResume calls resumeUpdate on it.
        inAppUpdateManager = new InAppUpdateManager(this);
        inAppUpdateManager.checkForUpdate(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Reloads the shared recordings list when the activity comes back from being stopped;
        // HomeActivity.onDestroy clears the same singleton.
        RecordingList.getInstance().loadRecordings(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        inAppUpdateManager.resumeUpdate();

        // The notification extras only apply to the first launch
        if (paused) {
            fromNotification = false;
            paused = false;
        }
    }

    @Override
    public void onItemSelected(int position) {
        // Needs the A2 item to be selected, because every other selection leaves moreAppFragment
        // null.
        moreAppFragment.handleItemClick(position);
    }

    /**
     * Each of these three callbacks opens ShowFragmentActivity on a different TabItems value;
     * onOpenSettingRequest reuses this one, so it leads to the SETTING tab.
     */
    @Override
    public void onMoreAppsClicked() {
        openTab(TabItems.SETTING);
    }

    @Override
    public void onPrivacyPolicyClicked() {
        openTab(TabItems.MOBILE_LOCATOR);
    }

    @Override
    public void onFeedbackClicked() {
        openTab(TabItems.RECORDING);
    }

    @Override
    protected void onOpenSettingRequest() {
        onMoreAppsClicked();
    }

    @Override
    public void onUpdateIgnored() {

    }

    @Override
    public void retryUpdate() {
        Log.d("DashBoardActivityNew", "DashBoardActivityNew.onCreate 2222" + isFromNotification() + "  " + isReady());
        // Full-screen ads are shown only when isReady() is false and the launch did not come from
        // a notification.
        if (!isReady() && !isFromNotification()) {
            getAdHandler().showFullAds(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // In-app update flow was cancelled or failed
        if (requestCode == 530) {
            // Any result other than RESULT_OK, cancel included, marks the update declined and then
            // goes through the ad check in retryUpdate.
            if (resultCode != RESULT_OK) {
                inAppUpdateManager.onUpdateDeclined();
                retryUpdate();
            }
        }
    }

    private void logLaunchType(String string) {
        Log.d("DashBoardActivityNew", "DashBoardActivityNew.onCreate 1111..." + string);
    }

    public boolean isFromNotification() {
        return fromNotification;
    }

    public void setFromNotification(boolean z) {
        this.fromNotification = z;
    }
}
