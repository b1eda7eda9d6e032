/*
 * Supplies the three fixed pages of the add-number pager: call logs, contacts and manual entry,
 * each given the same BlockListItems list. getItem creates each fragment, and instantiateItem
 * keeps a reference to whichever fragment the pager actually attaches. With those references,
 * searchPage can forward a query to the visible list page. The hosting activity checks positions
 * by number, so the page order here must stay in step with it.
 */
package com.q4u.autodelete.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.q4u.autodelete.fragments.AddNumberFragment;
import com.q4u.autodelete.fragments.ContactFragment;
import com.q4u.autodelete.fragments.ListRecent;
import com.q4u.autodelete.models.BlockListItems;
import com.q4u.autodelete.utils.Preference;

import engine.app.analytics.AppAnalyticsKt;

import java.util.List;

public class BlockViewpagerAdapter extends FragmentPagerAdapter {
    private ListRecent callLogFragment;
    private ContactFragment contactFragment;
    private final Context context;
    private AddNumberFragment addNumberFragment;
    private final Preference preference;
    private final List<BlockListItems> items;

    /**
     * context must be an Activity, since getItem casts it when creating the call-log and
     * add-number pages.
     */
    public BlockViewpagerAdapter(@NonNull FragmentManager fm, Context context, List<BlockListItems> items) {
        super(fm);
        this.context = context;
        preference = new Preference(context);
        this.items = items;
    }

    /**
     * The fragment fields are set in getItem and in instantiateItem, which also picks up
     * fragments the pager restores without calling getItem. Position 2 and other positions do
     * nothing.
     */
    public void searchPage(int position,String query, boolean status) {

        switch (position) {
            case 0:
                AppAnalyticsKt.logEvent(context, "Auto_Delete_Add_Number_Page_Search_Call");
                // The call-log page gets both the query and the status flag; the contacts page
                // below receives only the query.
                callLogFragment.filter(query, status);
                break;

            case 1:

                AppAnalyticsKt.logEvent(context, "Auto_Delete_Add_Number_Page_Search_Contact");
                contactFragment.filterContacts(query);

                break;

        }

    }


    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // The type of the returned fragment, not the position, decides which field is set.
        Object fragment = super.instantiateItem(container, position);
        if (fragment instanceof ListRecent) {
            callLogFragment = (ListRecent) fragment;
        } else if (fragment instanceof ContactFragment) {
            contactFragment = (ContactFragment) fragment;
        } else if (fragment instanceof AddNumberFragment) {
            addNumberFragment = (AddNumberFragment) fragment;
        }
        return fragment;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                AppAnalyticsKt.logEvent(context, "Auto_Delete_Add_Number_CallLog");
                // The first-time preference flag is set to true each time the call-log fragment is
                // created.
                preference.setFirstTime(true);
                callLogFragment = new ListRecent();
                callLogFragment.setBlockList((Activity) context, this.items);
                return callLogFragment;

            case 1:
                AppAnalyticsKt.logEvent(context, "Auto_Delete_Add_Number_Contact");
                contactFragment = new ContactFragment();
                contactFragment.setBlockListItems(this.items);
                return contactFragment;
            case 2:
                AppAnalyticsKt.logEvent(context, "Auto_Delete_Add_Number");
                addNumberFragment = new AddNumberFragment();
                addNumberFragment.setup((Activity) context, this.items);
                return addNumberFragment;
            default:
                return null;
        }
    }

    /**
     * Must stay equal to the number of cases in getItem and getPageTitle; any other position gets
     * null from both.
     */
    @Override
    public int getCount() {
        return 3;
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return "Call Logs";
            case 1:
                return "Contacts";
            case 2:
                return "Add Number";
            default:
                return null;
        }
    }

}
