/*
 * Supplies four fixed pages to a ViewPager. The constructor inflates each page once through four
 * helper objects and keeps the views in a list. instantiateItem and destroyItem then attach and
 * detach those same view instances by position. Because instantiateItem returns the view itself as
 * the page key, isViewFromObject can match pages by reference.
 */
package com.zennolin.callhistory.autoscroll;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;

public class AutoScrollAdapter extends PagerAdapter {
    private final ArrayList<View> views;

    /**
     * Pages are built eagerly and in this order, so list index 0 is the auto-call page and index 3
     * the auto-delete page.
     */
    public AutoScrollAdapter(Activity mainActivity) {
        views = new ArrayList<>();


        LayoutInflater inflater = LayoutInflater.from(mainActivity);

        ScrollAutoCall call=new ScrollAutoCall();
        ScrollTrackNo track=new ScrollTrackNo();
        ScrollBlockSpam block=new ScrollBlockSpam();
        ScrollAutoLogDelete delete=new ScrollAutoLogDelete();

        views.add(call.createAutoCallView(inflater));
        views.add(track.createTrackNoView(inflater));
        views.add(block.createBlockSpamView(inflater));
        views.add(delete.createAutoLogDeleteView(inflater));
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View v = null;
        if (views != null) {
            v = views.get(position);
            container.addView(v);
        }
        return v;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, @NonNull Object object) {
        container.removeView(views.get(position));
    }

    @Override
    public int getCount() {
        // Fixed at 4 to match the four views added in the constructor; adding or removing a page
        // means changing both places.
        return 4;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

}
