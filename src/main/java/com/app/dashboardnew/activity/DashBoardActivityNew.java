/*
 * Hosts the main dashboard: a drawer, a toolbar, a banner and a three-tab ViewPager whose
 * fragments come from HomeViewPagerAdapter, with index 0 checked for RecordedFragmentnew and index
 * 1 cast to CloudFragmentNew. The savedAudioReceiver and the page-change listener share the
 * refreshPending flag. A backup broadcast sets it, and the list is reloaded the next time page 0
 * is reached, by swipe or by back. It extends HomeActivityNew by filling in account-ready,
 * cloud-tab, back and menu behaviour. An in-app update check decides whether a launch ad is shown.
 */
package com.app.dashboardnew.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.app.autocallrecorder.R;
import com.app.dashboardnew.Utils.RecordingListHelper;
import com.app.dashboardnew.adaptor.HomeViewPagerAdapter;
import com.app.dashboardnew.drive.CloudFragmentNew;
import com.app.dashboardnew.enums.TabItemsNew;
import com.app.dashboardnew.fragments.RecordedFragmentnew;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import engine.app.adshandler.AHandler;
import engine.app.inapp.InAppUpdateManager;
import engine.app.listener.InAppUpdateListener;
import engine.app.rest.rest_utils.RestUtils;
import engine.app.server.v2.Slave;
import engine.app.serviceprovider.Utils;

public class DashBoardActivityNew extends HomeActivityNew implements NavigationView.OnNavigationItemSelectedListener, InAppUpdateListener {
    private String[] tabTitles;
    private Toolbar toolbar;
    private TabLayout tabLayout;
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private ViewPager viewPager;
    private HomeViewPagerAdapter viewPagerAdapter;
    /**
     * Page selected before the current one; onPageSelected uses it to restyle the old tab, then
     * overwrites it with the new position.
     */
    private int previousPosition = 0;
    private CloudFragmentNew cloudFragment;
    /**
     * Set by savedAudioReceiver for a backup refresh; cleared, together with one refreshList call,
     * once page 0 is selected or reached through back.
     */
    private boolean refreshPending = false;
    /**
     * Whether the launch intent carried PARAM_FROM_NOTI; it suppresses the launch ad in
     * onUpdateNotAvailable.
     */
    private boolean fromNotification;
    /**
     * Created in onCreate; onResume and onActivityResult rely on it already existing.
     */
    private InAppUpdateManager inAppUpdateManager;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // result of the in-app update flow
        if (requestCode == 530) {
            if (resultCode == RESULT_OK) {
                System.out.println("InAppUpdateManager MainActivityV2.onActivityResult RESULT_OK "+resultCode);
            } else {
                // A cancelled or failed update runs the same path as "no update", so the launch ad
                // can still show.
                inAppUpdateManager.onUpdateCancelled();
                onUpdateNotAvailable();
                System.out.println("InAppUpdateManager MainActivityV2.onActivityResult RESULT_CANCELED "+resultCode);
            }
        }
    }

    @Override
    public void onUpdateAvailable() {

    }

    public boolean isFromNotification() {
        return fromNotification;
    }

    public void setFromNotification(boolean fromNotification) {
        this.fromNotification = fromNotification;
    }

    /**
     * Listens for the "Saved_AUdio_Recording" action, registered in onCreate and unregistered in
     * onDestroy. A true "Saved_AUdio_Recording" extra jumps to page 0 at once and has the
     * recordings fragment show audio only. A true "backupRefresh" extra only marks a pending
     * refresh, which runs later when page 0 is shown.
     */
    public BroadcastReceiver savedAudioReceiver = new BroadcastReceiver () {
        @Override
        public void onReceive(Context context, Intent intent) {

            try {

                // Both extras default to false, so a broadcast without them changes nothing.
                Boolean message = intent.getBooleanExtra("Saved_AUdio_Recording",false);
                boolean fromBackup = intent.getBooleanExtra("backupRefresh",false);

                System.out.println("12345 got the message for listRefresh"+message+"   "+fromBackup);
                if(message){
                    viewPager.setCurrentItem(0);
                    // Only a RecordedFragmentnew at the current index receives the call; any other
                    // fragment type is passed over.
                    Fragment fragment = viewPagerAdapter.getItem(viewPager.getCurrentItem());
                    if (fragment instanceof RecordedFragmentnew) {
                        ((RecordedFragmentnew) fragment).showAudioOnly();
                    }
                }

                if(fromBackup){
                    if(fromBackup){
                        refreshPending = true;
                    }
                }

            }catch (Exception e){
            }
        }
    };

    @Override
    protected void showCloudTab() {
        // Index 1 is the cloud page of HomeViewPagerAdapter.
        viewPager.setCurrentItem(1);
    }

    @Override
    protected void onAccountReady() {
        // Passes the account to setDriveCredentials, which also hides the progress view, and to
        // the cloud page if it has been created in onCreate.
        String accountEmail = getAccountEmail();
        String accountDisplayName = getAccountDisplayName();
        setDriveCredentials(accountEmail, accountDisplayName);

        System.out.println("Hey DashBoardActivityNew.onDriveClientReady");

        if(cloudFragment!=null){
            cloudFragment.showMessage(accountEmail,accountDisplayName);
        }
    }

    /**
     * On page 0 with the drawer closed, back finishes the activity (HomeActivityNew's does not).
     */
    @Override
    public void onBackPressed(){
        System.out.println("sdjbcjdfhbvjdfh.."+viewPager.getCurrentItem());
        if (isDrawerOpen()) {
            closeDrawer();
        } else {
            // From any other page, back returns to page 0 instead of leaving. onPageSelected also
            // handles a pending refresh, and each path clears the flag before refreshing, so the
            // list is reloaded once whichever runs first.
            if(viewPager.getCurrentItem()>0){
                Log.d("DashBoardActivityNew", "Test onBackPressedReferesh..." + refreshPending);
                viewPager.setCurrentItem(0);
                if (refreshPending) {
                    refreshPending = false;
                    Fragment fragment = viewPagerAdapter.getItem(viewPager.getCurrentItem());
                    if (fragment instanceof RecordedFragmentnew) {
                        ((RecordedFragmentnew) fragment).refreshList();
                    }
                }
            } else {
                finish();
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.d);
        toolbar = findViewById(R.id.y4);

        setSupportActionBar(toolbar);
        toolbar.setTitle("Home");
        // The ActionBarDrawerToggle built in setupDrawer uses this toolbar, so the action bar has
        // to be set first.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setupDrawer();

        // Read once here; the page listener captures this local value, and the field copy is
        // checked by onUpdateNotAvailable.
        boolean fromNoti = getIntent().getBooleanExtra("PARAM_FROM_NOTI", false);
        setFromNotification(fromNoti);
        tabTitles = getResources().getStringArray(R.array.e);

        viewPagerAdapter = new HomeViewPagerAdapter(getSupportFragmentManager(), tabTitles);
        // Taken from the adapter so onAccountReady can reach the cloud page; the cast requires
        // index 1 to be a CloudFragmentNew.
        cloudFragment = (CloudFragmentNew) viewPagerAdapter.getItem(1);

        viewPager = findViewById(R.id.t5);
        tabLayout = findViewById(R.id.t4);
        // Keeps every other page loaded. With three pages the limit is 2, so no tab is torn down
        // while swiping; with one page it falls back to 1.
        viewPager.setOffscreenPageLimit(viewPagerAdapter.getCount() > 1 ? viewPagerAdapter.getCount() - 1 : 1);
        viewPager.setAdapter(viewPagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                System.out.println("HomeActivity.onPageSelected.."+position+"  "+refreshPending);

                // Each page change shows a full ad unless the activity was opened from a
                // notification.
                if (!fromNoti){
                    System.out.println("HomeActivity.onPageSelected.. noti coming"+position+"  "+refreshPending);

                    showFullAd();
                }

                // A pending backup refresh is applied only when page 0 becomes visible; other
                // pages leave the flag set.
                if (refreshPending) {
                    if (position == 0) {
                        refreshPending = false;
                        Fragment fragment = viewPagerAdapter.getItem(viewPager.getCurrentItem());
                        if (fragment instanceof RecordedFragmentnew) {
                            ((RecordedFragmentnew) fragment).refreshList();
                        }
                    }
                }

                // The tab styles are swapped only when the position really changed, and either
                // direction makes the same call.
                if (position > previousPosition) {
                    updateTabHighlight(position, previousPosition);
                } else if (previousPosition > position) {
                    updateTabHighlight(position, previousPosition);
                }

                previousPosition = position;
            }


            @Override
            public void onPageScrollStateChanged(int state) {
                Log.d("DashBoardActivityNew", "Hey CHECK CHECK 1 PRO 0007777,,,,"+fromNoti);
            }
        });

        // Must run after setupWithViewPager, since it fetches the tabs built from the adapter;
        // getTabAt(2) needs at least three pages.
        setupTabs();
        String typFrNoti = getIntent().getStringExtra("type");
        System.out.println("Hey DashBoardActivityNew.onCreate 1123 "+typFrNoti);
        if(typFrNoti!=null){
            logIntentType(typFrNoti);
        }

        LinearLayout lay = findViewById(R.id.i);
        lay.addView(AHandler.getInstance().getBannerAd(this));

        // Paired with the unregister in onDestroy so the receiver does not outlive the activity.
        LocalBroadcastManager.getInstance(this).registerReceiver(savedAudioReceiver, new IntentFilter("Saved_AUdio_Recording"));

        inAppUpdateManager = new InAppUpdateManager(this);
        // The outcome comes back through this activity's InAppUpdateListener methods and, for the
        // update flow, through onActivityResult.
        inAppUpdateManager.checkForUpdate(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(savedAudioReceiver);
    }

    /**
     * False when the drawer layout has not been found yet, so back handling works before
     * setupDrawer.
     */
    private boolean isDrawerOpen() {
        return drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START);
    }

    private void logIntentType(String typFrNoti) {
        Log.d("DashBoardActivityNew", "Hey DashBoardActivityNew.onCreate 1111..."+typFrNoti);
    }


    /**
     * Does nothing when the drawer is missing or already closed.
     */
    private void closeDrawer() {
        if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START))
            drawerLayout.closeDrawer(GravityCompat.START);
    }

    private void setupDrawer() {
        navigationView = findViewById(R.id.w2);
        drawerLayout = findViewById(R.id.K0);
        ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.m0, R.string.l0);
        drawerLayout.addDrawerListener(actionBarDrawerToggle);
        navigationView.getMenu().clear();
        navigationView.inflateMenu(R.menu.c);
        navigationView.setItemIconTintList(null);
        navigationView.setNavigationItemSelectedListener(this);
        // When Slave.hasPurchased is true, the first menu item is hidden.
        if(Slave.hasPurchased(this))
            navigationView.getMenu().getItem(0).setVisible(false);

        View navHeader = navigationView.getHeaderView(0);
        TextView appVersion = navHeader.findViewById(R.id.appVersion);
        // Builds the label from the version code: a code of 42 shows "Version - 1.42".
        appVersion.setText("Version - 1."+ RestUtils.getVersionCode(this));

        // Called after the listener is added so the toolbar icon matches the drawer's current open
        // or closed state.
        actionBarDrawerToggle.syncState();
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        if (itemId == R.id.q2) {
            closeDrawer();
            Intent moreOption = new Intent(this, ShowFragmentToolsActivity.class);
            moreOption.putExtra("type", TabItemsNew.FAQ.name());
            startActivity(moreOption);
        } else if (itemId == R.id.r2) {
            closeDrawer();
            new Utils().moreApps(this);
        } else if (itemId == R.id.s2) {
            closeDrawer();
            new Utils().contactUs(this);
        } else if (itemId == R.id.u2) {
            closeDrawer();
            new Utils().showLicences(this);
        } else if (itemId == R.id.t2) {
            closeDrawer();
        } else if (itemId == R.id.v2) {
            closeDrawer();
        } else if (itemId == R.id.p2) {
            closeDrawer();
            // HomeActivityNew overrides onShareAppClicked to open the language dialog.
            onShareAppClicked();
        }
        // Returning false leaves the tapped item unmarked as selected in the drawer.
        return false;
    }
    private void setupTabs() {
        View tabRecords = LayoutInflater.from(this).inflate(R.layout.B, null);
        TextView tab_title_records = tabRecords.findViewById(R.id.u4);
        tab_title_records.setText(getResources().getString(R.string.X0));
        tabLayout.getTabAt(0).setCustomView(tabRecords);

        View tab_contacts = LayoutInflater.from(this).inflate(R.layout.B, null);
        TextView tab_title_contacts = tab_contacts.findViewById(R.id.u4);
        tab_title_contacts.setText(getResources().getString(R.string.o1));
        tabLayout.getTabAt(1).setCustomView(tab_contacts);

        final View tab_cloud = LayoutInflater.from(this).inflate(R.layout.B, null);
        TextView tab_title_cloud = tab_cloud.findViewById(R.id.u4);
        tab_title_cloud.setText(getResources().getString(R.string.h1));
        tabLayout.getTabAt(2).setCustomView(tab_cloud);

        highlightCurrentTab();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Asks RecordingListHelper to refresh its shared list each time the activity comes back
        // from being stopped.
        RecordingListHelper.getInstance().refresh(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        inAppUpdateManager.resumeUpdate();
    }

    @Override
    public void onUpdateNotAvailable() {
        // Reached when the check finds no update, and from onActivityResult when the update flow
        // is not accepted.
        Log.d("DashBoardActivityNew", "Hey DashBoardActivityNew.onCreate 2222" + isFromNotification()+"  "+isReady());
        // The launch ad shows only when isReady() is false and the activity was not opened from a
        // notification.
        if (!isReady() && !isFromNotification()) {
            getAdHandler().showFullAdsOnLaunch(this);
        }
    }

    /**
     * Enlarges the new tab by 1.6 percent and shrinks the old one by the same amount, and swaps
     * their text colour and background. Both tabs need the custom views set in setupTabs.
     */
    private void updateTabHighlight(final int newPosition, int prevPosition) {
        View custView = tabLayout.getTabAt(newPosition).getCustomView();
        View prevcustView = tabLayout.getTabAt(prevPosition).getCustomView();

        TextView tab_text = custView.findViewById(R.id.u4);
        TextView prev_tab_text = prevcustView.findViewById(R.id.u4);

        RelativeLayout bgTab = custView.findViewById(R.id.B3);
        RelativeLayout prevBgTab = prevcustView.findViewById(R.id.B3);

        custView.setScaleX((float) 1.016);
        custView.setScaleY((float) 1.016);
        prevcustView.setScaleX((float) 0.984);
        prevcustView.setScaleY((float) 0.984);
        tab_text.setTextColor(getResources().getColor(R.color.b));
        prev_tab_text.setTextColor(getResources().getColor(R.color.l));
        bgTab.setBackground(getResources().getDrawable(R.drawable.E));
        prevBgTab.setBackground(getResources().getDrawable(R.drawable.D));
    }

    @Override
    public void onItemSelected(int position) {

    }

    /**
     * Styles the starting tab, since onPageSelected only fires on later page changes.
     */
    private void highlightCurrentTab() {
        View custView = tabLayout.getTabAt(viewPager.getCurrentItem()).getCustomView();
        RelativeLayout bgTab = custView.findViewById(R.id.B3);
        TextView tab_text = custView.findViewById(R.id.u4);
        custView.setScaleX((float) 1.016);
        custView.setScaleY((float) 1.016);
        bgTab.setBackground(getResources().getDrawable(R.drawable.E));
        tab_text.setTextColor(getResources().getColor(R.color.b));
    }

    @Override
    public void onMoreAppsClicked() {
        // Index 2 is the third tab. HomeActivityNew calls this on the first resume when
        // PARAM_OPEN_SETTING is present.
        viewPager.setCurrentItem(2);
    }

    @Override
    public void onPrivacyPolicyClicked() {
    }

    @Override
    public void onFeedbackClicked() {
    }
}
