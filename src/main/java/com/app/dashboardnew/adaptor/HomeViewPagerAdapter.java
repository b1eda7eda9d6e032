/*
 * Feeds the home screen's pager: the page count and tab titles come from the titles array given to
 * the constructor, and getItem maps positions 0 to 2 to the three prebuilt fragments.
 */
package com.app.dashboardnew.adaptor;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.app.dashboardnew.drive.CloudFragmentNew;
import com.app.dashboardnew.fragments.RecordedFragmentnew;
import com.app.dashboardnew.fragments.SettingsFragmentNew;

/**
 * The three fragments (recordings, cloud, settings) are built once in the constructor, and getItem
 * returns those same instances instead of creating new ones.
 */
public  class HomeViewPagerAdapter extends FragmentPagerAdapter {
    private RecordedFragmentnew homGidsFragment;
    private CloudFragmentNew cloudFragment;

    private SettingsFragmentNew settingsFragment;
    private String[] titles;
    public HomeViewPagerAdapter(FragmentManager fm,String[] titles) {
        super(fm);
        this.titles=titles;
        homGidsFragment = new RecordedFragmentnew();
        // The cloud page comes from its factory method with argument 1, unlike the other two,
        // which use their constructors.
        cloudFragment = CloudFragmentNew.newInstance(1);

         settingsFragment = new SettingsFragmentNew();
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
               return homGidsFragment;

            case 1:
                return cloudFragment;

            case 2:
                return settingsFragment;

        }
        // Any position past 2 gets null, so the titles array must not have more than three
        // entries.
        return null;

    }

    @Override
    public int getCount() {
       return titles.length;
    }

    @Override
    public CharSequence getPageTitle(int position)
    {
        return titles[position];
    }
}
