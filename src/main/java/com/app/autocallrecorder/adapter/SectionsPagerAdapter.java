/*
 * Supplies the four tab fragments of a ViewPager in the fixed order of the tabs array, and titles
 * them from string resources. Fragments made by getItem and fragments the pager reattaches are
 * both stored in a map keyed by tab, so callers can reach the live fragment for a tab or a
 * position through getCachedFragment.
 */
package com.app.autocallrecorder.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.app.autocallrecorder.R;
import com.app.autocallrecorder.enums.TabItems;
import com.app.autocallrecorder.fragments.BaseFragment;
import com.app.autocallrecorder.fragments.LocationFragment;
import com.app.autocallrecorder.fragments.RecordedFragment;
import com.app.autocallrecorder.fragments.SettingsFragment;
import com.app.dashboardnew.drive.CloudFragmentNew;

import java.util.HashMap;
import java.util.Map;

public class SectionsPagerAdapter extends FragmentPagerAdapter {

  private final Resources resources;

  /**
   * Built by a field initializer, so the order is fixed before the constructor body runs; a tab's
   * index in this array is its page position.
   */
  private final TabItems[] tabs = createTabs();

  private Map<TabItems, Fragment> fragments = new HashMap<>();

  public SectionsPagerAdapter(Context context, FragmentManager fm) {
    super(fm);
    resources = context.getResources();
  }

  /**
   * Returns -1 for a tab that is not in the array.
   */
  public int indexOf(TabItems ti) {
    for (int i = 0; i < tabs.length; i++) {
      if (ti == tabs[i]) {
        return i;
      }
    }
    return -1;
  }

  @Override
  public Fragment getItem(int position) {
    // FragmentPagerAdapter calls this only when no fragment exists yet for the position, and the
    // new fragment is given its own position.
    BaseFragment fragment = null;
    TabItems ti = tabs[position];
    switch (ti) {
      case RECORDING:
        fragment = RecordedFragment.newInstance(position);
        break;
      case SETTING:
        fragment = SettingsFragment.newInstance(position);
        break;
      case MOBILE_LOCATOR:
        fragment = LocationFragment.newInstance(position);
        break;
      case BACKUP:
        fragment = CloudFragmentNew.newInstance(position);
        break;
    }
    if (fragment != null) {
      // The map keeps only the latest fragment per tab, so a newer one replaces the older entry.
      fragments.put(ti, fragment);
    }
    return fragment;
  }

  /** Fragments the pager restores after the activity is recreated are recorded too. */
  @Override
  public Object instantiateItem(ViewGroup container, int position) {
    Object fragment = super.instantiateItem(container, position);
    if (fragment instanceof Fragment) {
      fragments.put(tabs[position], (Fragment) fragment);
    }
    return fragment;
  }

  @Override
  public CharSequence getPageTitle(int position) {
    switch (tabs[position]) {
      case RECORDING:
        return resources.getString(R.string.X0);
      case SETTING:
        return resources.getString(R.string.h1);
      case MOBILE_LOCATOR:
        return resources.getString(R.string.d0);
      case BACKUP:
        return resources.getString(R.string.j);
    }
    // Reached only for a tab value that the switch does not cover.
    return null;
  }

  private TabItems[] createTabs() {
    return new TabItems[]{
        TabItems.RECORDING,
        TabItems.SETTING,
        TabItems.MOBILE_LOCATOR,
        TabItems.BACKUP,
    };
  }

  public Fragment getCachedFragment(int position) {
    // Returns null until the pager has created or restored the fragment for that tab.
    return fragments.get(tabs[position]);
  }

  public Fragment getCachedFragment(TabItems ti) {
    return fragments.get(ti);
  }

  @Override
  public int getCount() {
    return tabs.length;
  }
}
