/*
 * Main tabbed screen: a pager of tab fragments from SectionsPagerAdapter linked to a TabLayout,
 * plus a navigation drawer that hosts MoreAppFragment. onCreate sets the toolbar before
 * setupTabsAndDrawer, because the drawer toggle is built on it, and handles the launch intent
 * last, once the tabs exist. A drawer pick is stored in pendingTabId and runs only after the
 * drawer finishes closing. Account callbacks and search queries go to cached tab fragments, and
 * several menu callbacks only switch tabs.
 */
package com.app.autocallrecorder.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.app.autocallrecorder.R;
import com.app.autocallrecorder.adapter.SectionsPagerAdapter;
import com.app.autocallrecorder.enums.TabItems;
import com.app.autocallrecorder.fragments.MoreAppFragment;
import com.app.autocallrecorder.fragments.RecordedFragment;
import com.app.autocallrecorder.fragments.SettingsFragment;
import com.app.autocallrecorder.views.CustomViewPager;
import com.app.dashboardnew.drive.CloudFragmentNew;
import com.google.android.material.tabs.TabLayout;

public class TabbedActivity extends HomeActivity implements View.OnTouchListener {

    private CustomViewPager viewPager;
    private TabLayout tabLayout;
    private SectionsPagerAdapter sectionsAdapter;
    private Toolbar toolbar;
    private DrawerLayout drawerLayout;
    /**
     * Drawer item id waiting for the drawer to close; 0 means none.
     */
    private int pendingTabId = 0;

    /**
     * Keeps the tab strip in step with the pager, then tells the activity which page is showing.
     */
    private static class TabItemPageChangeListener extends TabLayout.TabLayoutOnPageChangeListener {
        private final TabbedActivity activity;

        TabItemPageChangeListener(TabbedActivity callContext, TabLayout tabLayout) {
            super(tabLayout);
            activity = callContext;
        }

        @Override
        public void onPageSelected(int i) {
            super.onPageSelected(i);
            activity.onTabPageSelected(i);
        }
    }

    private void handleLaunchIntent() {
        String callFile = getIntent().getStringExtra("PARAM_FILE_PATH");
        String callType = getIntent().getStringExtra("PARAM_FILE_TYPE");
        // Only a launch from a notification that carries both file extras switches to the
        // recording tab, through onFeedbackClicked.
        if (getIntent().hasExtra("PARAM_FROM_NOTI") && callFile != null && callType != null) {
            onFeedbackClicked();
        }
    }

    private void bindViews() {
        viewPager = findViewById(R.id.q0);
        tabLayout = findViewById(R.id.t4);
        drawerLayout = findViewById(R.id.K0);
    }

    // Lets tab touches through only while the pager is enabled
    private void attachTabTouchListeners() {
        // The tab strip's first child holds one view per tab, and each gets this activity as its
        // touch listener.
        LinearLayout tabRoot = (LinearLayout) tabLayout.getChildAt(0);
        for (int i = 0; i < tabRoot.getChildCount(); i++) {
            tabRoot.getChildAt(i).setOnTouchListener(this);
        }
    }

    private void setupTabsAndDrawer() {
        sectionsAdapter = new SectionsPagerAdapter(this, getSupportFragmentManager());
        viewPager.setAdapter(sectionsAdapter);
        // A limit equal to the number of tabs keeps every created page alive, so its fragment can
        // still be found in the adapter cache after switching away.
        viewPager.setOffscreenPageLimit(TabItems.values().length);
        viewPager.addOnPageChangeListener(new TabItemPageChangeListener(this, tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));
        tabLayout.setupWithViewPager(viewPager);

        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.m0, R.string.l0) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // Run the drawer item chosen before the drawer closed
                moreAppFragment.handleItemClick(pendingTabId);
                pendingTabId = 0;
            }
        };
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();

        attachTabTouchListeners();

        moreAppFragment = MoreAppFragment.newInstance();
        replaceFragment(moreAppFragment, false, R.id.w2);
    }

    private void onTabPageSelected(int i) {
        // Page 0 is skipped. Other pages act only once their fragment is cached: the settings page
        // shows its contacts section, and the options menu is rebuilt.
        if (i != 0) {
            Fragment fragment = sectionsAdapter.getCachedFragment(i);
            if (fragment != null) {
                if (fragment instanceof SettingsFragment) {
                    ((SettingsFragment) fragment).showContactsSection();
                }
                invalidateOptionsMenu();
            }
        }
    }

    public void selectTab(TabItems item) {
        if (viewPager != null) {
            // -1 means the adapter has no page for the item, so nothing happens, just as before
            // the pager is bound.
            int index = sectionsAdapter.indexOf(item);
            if (index != -1) {
                viewPager.setCurrentItem(index);
            }
        }
    }

    @Override
    protected void setAccountImage(Bitmap avatar) {
        super.setAccountImage(avatar);
        Fragment frag = sectionsAdapter.getCachedFragment(TabItems.BACKUP);
        // Assumes the BACKUP tab's fragment is a CloudFragmentNew.
        if (frag != null) {
            ((CloudFragmentNew) frag).setThumbnail(avatar);
        }
    }

    @Override
    protected void onAccountReady() {
        String email = getAccountEmail();
        String name = getAccountDisplayName();
        Fragment frag = sectionsAdapter.getCachedFragment(TabItems.BACKUP);
        if (frag != null) {
            ((CloudFragmentNew) frag).showMessage(email, name);
        }
        // After the backup tab is updated, the same email and name go to the superclass's
        // onPathsUpdated.
        super.onPathsUpdated(email, name);
    }

    @Override
    protected void onSignedOut() {
        super.onSignedOut();
        Fragment frag = sectionsAdapter.getCachedFragment(TabItems.BACKUP);
        if (frag != null) {
            ((CloudFragmentNew) frag).showEmptyState();
        }
    }

    @Override
    public void onItemSelected(int menuItemId) {
        // This one item runs at once and leaves the drawer as it is; every other id waits for
        // onDrawerClosed.
        if (menuItemId == R.id.L3) {
            moreAppFragment.handleItemClick(menuItemId);
            return;
        }
        pendingTabId = menuItemId;
        drawerLayout.closeDrawer(GravityCompat.START);
    }

    @Override
    public void onBackPressed() {
        // Looks the drawer up again before checking it; an open drawer is closed and back goes no
        // further.
        drawerLayout = findViewById(R.id.K0);
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.e);
        toolbar = findViewById(R.id.y4);
        setSupportActionBar(toolbar);
        bindViews();
        setupTabsAndDrawer();
        // lockSwipe leaves paging, tab taps and the drawer free (the swipe names are inverted, as
        // RecordedFragment's selection mode uses them).
        lockSwipe();
        // Runs last, after the pager and tabs exist, because it may switch tabs.
        handleLaunchIntent();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (sectionsAdapter != null && viewPager != null) {
            // Only the current page gets the "query" extra, and only when it is a
            // RecordedFragment.
            Fragment fragment = sectionsAdapter.getCachedFragment(viewPager.getCurrentItem());
            if (fragment instanceof RecordedFragment) {
                ((RecordedFragment) fragment).setSearchQuery(intent.getStringExtra("query"));
            }
        }
    }

    @Override
    protected void onOpenSettingRequest() {
        selectTab(TabItems.SETTING);
        // The tab switch comes first; the switch inside is refreshed only when the settings
        // fragment is already cached.
        SettingsFragment settingsFrag = (SettingsFragment) sectionsAdapter.getCachedFragment(TabItems.SETTING);
        if (settingsFrag != null) {
            settingsFrag.refreshRecordCallsSwitch();
        }
    }

    @Override
    public CustomViewPager getViewPager() {
        return viewPager;
    }

    @Override
    public DrawerLayout getDrawerLayout() {
        return drawerLayout;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Returning true consumes the touch, so tab taps are blocked whenever the pager is
        // disabled.
        return !viewPager.isEnabled();
    }

    @Override
    public void onMoreAppsClicked() {
        // These three callbacks only switch tabs: more apps goes to SETTING, privacy policy to
        // MOBILE_LOCATOR and feedback to RECORDING.
        selectTab(TabItems.SETTING);
    }

    @Override
    public void onPrivacyPolicyClicked() {
        selectTab(TabItems.MOBILE_LOCATOR);
    }

    @Override
    public void onFeedbackClicked() {
        selectTab(TabItems.RECORDING);
    }
}
