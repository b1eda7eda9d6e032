/*
 * Opens one screen of the app on its own. onCreate reads the "type" extra as a TabItems name,
 * builds the matching fragment and title, and places the fragment in its container; with no extra
 * it finishes at once. The account callbacks inherited from CloudBaseActivityNew pass the avatar,
 * account details or signed-out state to the hosted fragment. onNewIntent passes a "query" extra
 * on to a hosted RecordedFragment.
 */
package com.app.autocallrecorder.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import com.app.autocallrecorder.R;
import com.app.autocallrecorder.enums.TabItems;
import com.app.autocallrecorder.fragments.FAQFragment;
import com.app.autocallrecorder.fragments.LocationFragment;
import com.app.autocallrecorder.fragments.RecordedFragment;
import com.app.autocallrecorder.fragments.SettingsFragment;
import com.app.dashboardnew.drive.CloudBaseActivityNew;
import com.app.dashboardnew.drive.CloudFragmentNew;

/**
 * Hosts a single fragment chosen by the "type" extra. Drive account events are forwarded only when
 * that fragment is a CloudFragmentNew.
 */
public class ShowFragmentActivity extends CloudBaseActivityNew {

    /**
     * Set once in onCreate and checked by type in each forwarding method.
     */
    private Fragment currentFragment;

    @Override
    protected void setAccountImage(Bitmap avatar) {
        super.setAccountImage(avatar);
        if (currentFragment instanceof CloudFragmentNew) {
            ((CloudFragmentNew) currentFragment).setThumbnail(avatar);
        }
    }

    @Override
    protected void onAccountReady() {
        String email = getAccountEmail();
        String name = getAccountDisplayName();
        if (currentFragment instanceof CloudFragmentNew) {
            ((CloudFragmentNew) currentFragment).showMessage(email, name);
        }
    }

    @Override
    protected void onSignInCancelled() {
        // A cancelled sign-in is handled exactly like a sign-out, including the base sign-out
        // handling.
        onSignedOut();
    }

    @Override
    protected void onSignedOut() {
        super.onSignedOut();
        if (currentFragment instanceof CloudFragmentNew) {
            ((CloudFragmentNew) currentFragment).showEmptyState();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        boolean isRecordedFrag = currentFragment instanceof RecordedFragment;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.a0);
        System.out.println("Check Logs ShowFAc 005 :: " + getIntent().hasExtra("type"));
        if (getIntent().hasExtra("type")) {
            Log.d("ShowFragmentActivity", "Check Logs ShowFAc 005...." + getIntent().hasExtra("type") + "    " + getIntent().getStringExtra("type"));
            // valueOf needs the extra to be the exact name of a TabItems constant; any other
            // string throws IllegalArgumentException.
            TabItems item = TabItems.valueOf(getIntent().getStringExtra("type"));
            String title = null;
            currentFragment = null;
            switch (item) {
                // Constants without a case leave both currentFragment and title null.
                default:
                    break;
                case RECORDING:
                    // Each fragment is created with argument 0.
                    currentFragment = RecordedFragment.newInstance(0);
                    title = getString(R.string.X0);
                    break;
                case SETTING:
                    currentFragment = SettingsFragment.newInstance(0);
                    title = getString(R.string.h1);
                    break;
                case FAQ:
                    currentFragment = FAQFragment.newInstance(0);
                    title = getString(R.string.U);
                    break;
                case MOBILE_LOCATOR:
                    currentFragment = LocationFragment.newInstance(0);
                    title = getString(R.string.d0);
                    break;
                case BACKUP:
                    currentFragment = CloudFragmentNew.newInstance(0);
                    title = getString(R.string.k);
                    break;
            }
            setTitle(title);
            replaceFragment(currentFragment, false, R.id.V0);
        } else {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d("ShowFragmentActivity", "Test onNewIntent..." + intent.getStringExtra("query"));
        // Only a hosted RecordedFragment receives the new search text; other screens ignore it.
        if (currentFragment instanceof RecordedFragment) {
            ((RecordedFragment) currentFragment).setSearchQuery(intent.getStringExtra("query"));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        // Any other item goes to the superclass; this id closes the activity.
        if (itemId != 16908332) {
            return super.onOptionsItemSelected(menuItem);
        }
        finish();
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        System.out.println("Check Logs ShowFAc 006 :: ");
    }
}
