/*
 * Fills one dashboard pager slide with an ad, inside a centered LinearLayout built in code.
 * newInstance stores the pager position. onViewCreated shows a native ad when no campaigns exist;
 * otherwise it shows the campaign for that position or falls back to the activity's secondary ad
 * view. Any exception along the way falls back to the native ad.
 */
package com.app.autocallrecorder.fragments;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import engine.app.adshandler.AHandler;
import engine.app.campaign.CampaignHandler;

public class DashBoardSlideAdFragment extends BaseFragment {
    /**
     * The pager position is kept in the arguments so that a recreated fragment still knows which
     * campaign to show.
     */
    public static DashBoardSlideAdFragment newInstance(int position) {
        DashBoardSlideAdFragment fragment = new DashBoardSlideAdFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The container is used for its context, so it must be non-null, which holds when the
        // pager creates the page.
        LinearLayout linearLayout = new LinearLayout(container.getContext());
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        linearLayout.setLayoutParams(layoutParams);
        linearLayout.setGravity(Gravity.CENTER);
        return linearLayout;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            if (CampaignHandler.getInstance().isCampaignUnavailable()) {
                ((LinearLayout) view).addView(AHandler.getInstance().getNativeAdView(getActivity()));
            } else {
                int position = getArguments().getInt("position");
                // The position is shifted down by one and clamped at 0, because one pager page
                // holds the recordings slide. Example: positions 0 and 1 both show campaign 0, and
                // position 3 shows campaign 2.
                View promotionAd = CampaignHandler.getInstance().getCampaignView(getActivity(), position - 1 < 0 ? 0 : position - 1);
                if (promotionAd == null) {
                    promotionAd = getAdView();
                }

                // If neither a campaign view nor an activity ad view exists, the slide stays
                // empty.
                if (promotionAd != null) {
                    ((LinearLayout) view).addView(promotionAd);
                }
            }
        } catch (Exception e) {
            ((LinearLayout) view).addView(AHandler.getInstance().getNativeAdView(getActivity()));
        }
    }
}
