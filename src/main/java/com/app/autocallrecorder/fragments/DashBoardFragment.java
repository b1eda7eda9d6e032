/*
 * Builds the dashboard screen: an auto-scrolling pager of slides, four action buttons and a page
 * indicator. onCreate takes the host activity as the MoreAppFragmentListener, and the button
 * clicks and the notification check call it. onViewCreated binds the views first, then initData
 * sizes and fills the pager, wires the buttons and finally checks the launch intent. The nested
 * adapter chooses for each page either a recordings slide or an ad or campaign slide, using the
 * same campaign and ad-free state that fixed the page count.
 */
package com.app.autocallrecorder.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.app.autocallrecorder.R;
import com.app.autocallrecorder.callblocker.callblocking.BlockListView;
import com.app.autocallrecorder.interfaces.MoreAppFragmentListener;
import com.app.autocallrecorder.utils.AppUtils;
import com.zennolin.callhistory.autoscroll.AutoScrollViewPager;

import engine.app.analytics.AppAnalyticsKt;
import engine.app.campaign.CampaignHandler;
import engine.app.server.v2.Slave;

import me.relex.circleindicator.CircleIndicator;

public class DashBoardFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Number of pager pages: 1, or 1 plus the campaign list size when campaigns exist, the app is
     * not ad-free and ads may be shown.
     */
    int pageCount;
    private AutoScrollViewPager viewPager;
    private CircleIndicator indicator;
    private Button btnFirst, btnSecond, btnThird, btnCallBlocker;
    /**
     * The host activity cast in onCreate; a host that does not implement MoreAppFragmentListener
     * fails there with a ClassCastException.
     */
    private MoreAppFragmentListener moreAppListener;

    /**
     * When the activity was started with the PARAM_FROM_NOTI extra and both a file path and a file
     * type, this opens the feedback action at once; lacking any of the three, it does nothing.
     */
    private void handleIntentExtras() {
        String fileName = getActivity().getIntent().getStringExtra("PARAM_FILE_PATH");
        String fileType = getActivity().getIntent().getStringExtra("PARAM_FILE_TYPE");
        boolean isFromNotification = getActivity().getIntent().hasExtra("PARAM_FROM_NOTI");
        getActivity().getIntent().getStringExtra("type");
        if (isFromNotification && fileName != null && fileType != null) {
            moreAppListener.onFeedbackClicked();
        }
    }

    public static DashBoardFragment newInstance() {
        return new DashBoardFragment();
    }

    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_dash_board, container, false);
    }

    /**
     * initViews must run before initData, because initData uses the view fields it fills.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        initData();
    }    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_first) {
            moreAppListener.onFeedbackClicked();
        } else if (id == R.id.btn_second) {
            moreAppListener.onPrivacyPolicyClicked();
        } else if (id == R.id.btn_third) {
            moreAppListener.onMoreAppsClicked();
        } else if (id == R.id.btn_call_blocker) {
            // This is the same check initData uses to relabel this button, so the action here
            // always matches the label shown.
            if (AppUtils.shouldReplaceCallBlocker()) {
                moreAppListener.onShareAppClicked();
            } else {
                AppAnalyticsKt.logEvent(getContext(), "CallBlockerButttonClick", "Call_Blocker_Button_Click");
                startActivity(new Intent(getActivity(), BlockListView.class));
            }
        }
        refreshState();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs before onViewCreated, so the listener is set before handleIntentExtras can
        // use it.
        moreAppListener = (MoreAppFragmentListener) getActivity();
    }

    @Override
    protected void initViews(View view) {
        btnFirst = view.findViewById(R.id.btn_first);
        btnSecond = view.findViewById(R.id.btn_second);
        btnThird = view.findViewById(R.id.btn_third);
        btnCallBlocker = view.findViewById(R.id.btn_call_blocker);
        viewPager = view.findViewById(R.id.view_pager);
        indicator = view.findViewById(R.id.indicator);
    }

    @Override
    protected void initData() {
        // Auto-scroll begins 5000 ms after setup and then moves one page every 5000 ms.
        viewPager.setSlideBorderMode(1);
        viewPager.setScrollDurationFactor(2);
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                viewPager.startAutoScroll(5000);
            }
        }, 5000);
        viewPager.setInterval(5000);

        // Example: a campaign list of 3 with isConnected true gives 4 pages, and with isConnected
        // false gives 1 page; an ad-free user or no campaigns always gives 1.
        if (CampaignHandler.getInstance().isCampaignUnavailable() || Slave.isAdFree(getActivity())) {
            pageCount = 1;
        } else {
            pageCount =
                    1 + (isConnected() && CampaignHandler.getInstance().getCampaignList() != null ? CampaignHandler.getInstance().getCampaignList().size() : 0);
        }

        viewPager.setAdapter(new ScreenSlidePagerAdapter(getActivity(), getChildFragmentManager(), pageCount));
        // Keeping pageCount pages offscreen means every slide stays alive and its ad view is not
        // rebuilt while the user swipes.
        viewPager.setOffscreenPageLimit(pageCount);
        indicator.setViewPager(viewPager);
        // A single page needs no indicator dots, so the indicator is hidden.
        if (pageCount == 1) {
            indicator.setVisibility(View.GONE);
        }

        btnFirst.setOnClickListener(this);
        btnSecond.setOnClickListener(this);
        btnThird.setOnClickListener(this);
        btnCallBlocker.setOnClickListener(this);

        if (AppUtils.shouldReplaceCallBlocker()) {
            btnCallBlocker.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_call_blocker_replacement, 0, 0);
            btnCallBlocker.setText(getString(R.string.call_blocker_replacement));
        }
        // This runs last, after the views and click listeners are ready.
        handleIntentExtras();
    }

    /**
     * Maps pager positions to slide fragments. FragmentStatePagerAdapter can destroy and recreate
     * page fragments, so getItem must give the same kind of slide for a position each time.
     */
    private static class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
        private final int count;
        private final int adPosition;
        private Context context;

        ScreenSlidePagerAdapter(Context context, FragmentManager fm, int count) {
            super(fm);
            this.count = count;
            // The recordings slide sits at position 1 only when that config value is "1" and there
            // is a second page; otherwise it sits at 0.
            adPosition = Slave.DASHBOARD_SLIDE_POSITION.equals("1") && count > 1 ? 1 : 0;
            this.context = context;
        }

        /**
         * Ad-free: every page is a recordings slide. No campaigns: every page is an ad slide.
         * Otherwise only adPosition shows recordings. Example: count 4 and adPosition 1 give ad
         * slides at 0, 2 and 3 and recordings at 1.
         */
        @Override
        public Fragment getItem(int position) {

            if (!Slave.isAdFree(context)) {
                if (CampaignHandler.getInstance().isCampaignUnavailable()) {
                    return DashBoardSlideAdFragment.newInstance(position);
                } else if (position == adPosition) {
                    return DashBoardRecordingFragment.newInstance(position);
                } else {
                    return DashBoardSlideAdFragment.newInstance(position);
                }
            } else {
                return DashBoardRecordingFragment.newInstance(position);
            }
        }

        @Override
        public int getCount() {
            return count;
        }
    }


}
