/*
 * Builds the fragment named by the "type" extra, sets its title and up arrow, and shows it in
 * R.id.V0. The Drive account callbacks from CloudBaseActivityNew reach the fragment only while it
 * is a CloudFragmentNew; the other tools ignore them.
 */
package com.app.dashboardnew.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import com.app.autocallrecorder.R;
import com.app.autocallrecorder.fragments.FAQFragment;
import com.app.dashboardnew.drive.CloudBaseActivityNew;
import com.app.dashboardnew.drive.CloudFragmentNew;
import com.app.dashboardnew.enums.TabItemsNew;
import com.app.dashboardnew.fragments.LocationFragmentNew;

/**
 * The tools screen: hosts the one tool named by the "type" extra (a TabItemsNew name) and passes
 * the Drive account events on to the backup tool.
 */
public class ShowFragmentToolsActivity extends CloudBaseActivityNew {

    /**
     * Set once in onCreate; it stays null when the type has no matching tool.
     */
    private Fragment currentFragment;

    @Override
    protected void setAccountImage(Bitmap image) {
        super.setAccountImage(image);
        if (currentFragment instanceof CloudFragmentNew) {
            ((CloudFragmentNew) currentFragment).setThumbnail(image);
        }
    }

    @Override
    protected void onAccountReady() {
        if (currentFragment instanceof CloudFragmentNew) {
            ((CloudFragmentNew) currentFragment).showMessage(getAccountEmail(), getAccountDisplayName());
        }
    }

    /**
     * A cancelled sign-in is treated the same as a sign-out.
     */
    @Override
    protected void onSignInCancelled() {
        onSignedOut();
    }

    @Override
    protected void onSignedOut() {
        // The base sign-out runs first, then the backup tool switches to its empty state.
        super.onSignedOut();
        if (currentFragment instanceof CloudFragmentNew) {
            ((CloudFragmentNew) currentFragment).showEmptyState();
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.a0);
        // Without a "type" extra the activity closes at once.
        if (!getIntent().hasExtra("type")) {
            finish();
            return;
        }
        String title = null;
        // valueOf needs an exact constant name and throws IllegalArgumentException otherwise.
        // CALLBLOCKER is a valid name but falls through to default.
        switch (TabItemsNew.valueOf(getIntent().getStringExtra("type"))) {
            case FAQ:
                currentFragment = FAQFragment.newInstance(0);
                title = getString(R.string.U);
                break;
            case MOBILE_LOCATOR:
                currentFragment = LocationFragmentNew.newInstance(0);
                title = getString(R.string.d0);
                break;
            case BACKUP:
                currentFragment = CloudFragmentNew.newInstance(0);
                title = getString(R.string.k);
                break;
            default:
                break;
        }
        // Reached with a null fragment for CALLBLOCKER, which closes the screen instead of showing
        // an empty container.
        if (currentFragment == null) {
            finish();
            return;
        }
        setTitle(title);
        // A theme without an action bar leaves this null, hence the check.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        replaceFragment(currentFragment, false, R.id.V0);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The up arrow closes the screen rather than navigating to a parent.
        if (menuItem.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }
}
