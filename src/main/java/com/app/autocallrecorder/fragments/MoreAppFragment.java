/*
 * Shows a "more" page of option rows plus an account header, and routes row clicks to the host
 * activity. onCreate takes the host as a MoreAppFragmentListener, then onViewCreated runs
 * initViews to bind the view fields and initData to make rows clickable and fill the header. A row
 * click only reports its view id through onItemSelected. handleItemClick turns an id into an
 * action: a listener callback, an activity start, an ad or a Utils helper. The header setters use
 * fields bound in initViews, so they only work once the view exists.
 */
package com.app.autocallrecorder.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.app.autocallrecorder.R;
import com.app.autocallrecorder.callblocker.callblocking.BlockListView;
import com.app.autocallrecorder.interfaces.MoreAppFragmentListener;
import com.app.autocallrecorder.utils.AppUtils;
import com.app.dashboardnew.drive.CloudBaseActivityNew;

import engine.app.adshandler.AHandler;
import engine.app.analytics.AppAnalyticsKt;
import engine.app.serviceprovider.Utils;

public class MoreAppFragment extends BaseFragment implements View.OnClickListener {

    private MoreAppFragmentListener listener;

    private LinearLayout buttonContainer;

    private ImageView logoView;

    private TextView titleView;

    private TextView subtitleView;

    public static MoreAppFragment newInstance() {
        return new MoreAppFragment();
    }

    /**
     * logoView is null until initViews runs, so calling this before the view is created throws a
     * NullPointerException.
     */
    public void setLogo(Bitmap bitmap) {
        logoView.setImageBitmap(bitmap);
    }

    @Override
    public void onClick(View v) {
        // No action is taken here; the per-id behaviour lives in handleItemClick, so the id passed
        // on is the clicked row's own view id.
        listener.onItemSelected(v.getId());
    }

    /**
     * Compares the id against each known row id in turn; an id matching none of them does nothing.
     * Some rows act locally and others defer to the listener.
     */
    public void handleItemClick(int id) {
        if (id == R.id.L3) {
            listener.onRateAppClicked();
        }

        else if (id == R.id.K1) {
            // The analytics event is logged before the block list screen is started, so it is
            // recorded even if the new screen fails to open.
            AppAnalyticsKt.logEvent(getContext(), "FROMMOREPAGECallBlockerClick", "Call_Blocker_Button_Click_On_MorePage");
            startActivity(new Intent(getActivity(), BlockListView.class));
        }

        else if (id == R.id.S1) {
            listener.onPrivacyPolicyClicked();
        }

        else if (id == R.id.c2) {
            listener.onMoreAppsClicked();
        }

        else if (id == R.id.M1) {
            listener.onShareAppClicked();
        }

        else if (id == R.id.V1) {
            AHandler.getInstance().showFullAds(getActivity(), false);
        }

        else if (id == R.id.d2) {
            new Utils().showAppUpdate(getContext());
            // The update prompt is requested first and the full-screen ad second, both for the
            // same click.
            AHandler.getInstance().showFullAds(getActivity(), false);
        }

        else if (id == R.id.Q1){
            new Utils().openFeedback(getContext());
        }

        else if (id == R.id.T1){
            new Utils().openAboutUs(getContext());
        }

        else if (id == R.id.U1){
            // If no installed app can handle ACTION_VIEW for this URI, startActivity throws
            // ActivityNotFoundException.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://appmaker.example/privacy-policy.php")));

        }
    }

    /**
     * The subtitle comes before the title: initData passes the account email as subtitle and the
     * display name as title. A null or empty title falls back to string g0, and the subtitle is
     * made visible even when it is empty.
     */
    public void setTitleAndSubtitle(String subtitle, String title) {
        this.titleView.setText(TextUtils.isEmpty(title) ? getString(R.string.g0) : title);
        this.subtitleView.setText(subtitle);
        this.subtitleView.setVisibility(View.VISIBLE);
    }

    /**
     * Reverses setTitleAndSubtitle and the account image: title e0, an empty and hidden subtitle,
     * and drawable n as the logo.
     */
    public void clearHeader() {
        this.titleView.setText(getString(R.string.e0));
        this.subtitleView.setText("");
        this.subtitleView.setVisibility(View.GONE);
        logoView.setImageResource(R.drawable.n);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host activity must implement MoreAppFragmentListener or this cast throws. onClick
        // and several rows in handleItemClick use listener with no null check.
        listener = (MoreAppFragmentListener) getActivity();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews has to run first, because initData loops over buttonContainer and writes to
        // the header views.
        initViews(view);
        initData();
    }

    @Override
    protected void initViews(View view) {
        buttonContainer = view.findViewById(R.id.b2);
        logoView = view.findViewById(R.id.r1);
        titleView = view.findViewById(R.id.Q4);
        subtitleView = view.findViewById(R.id.P4);

        // When this is true, the K1 row, which handleItemClick uses to open BlockListView, is
        // removed from the layout together with view r5.
        if (AppUtils.shouldHideCallBlocker()) {
            view.findViewById(R.id.K1).setVisibility(View.GONE);
            view.findViewById(R.id.r5).setVisibility(View.GONE);
        }
    }

    @Override
    protected void initData() {
        // assigning the listener to each
        // of the view object
        for (int idx = 0; idx < buttonContainer.getChildCount(); idx++) {
            View child = buttonContainer.getChildAt(idx);
            if (child instanceof LinearLayout) {
                child.setClickable(true);
                child.setOnClickListener(this);
            }
        }

        // The host must be a CloudBaseActivityNew, or this cast throws ClassCastException. With no
        // activity, the header is left as laid out.
        final CloudBaseActivityNew activity = (CloudBaseActivityNew)getActivity();
        if (null != activity && activity.isSignedIn()) {
            setTitleAndSubtitle(activity.getAccountEmail(), activity.getAccountDisplayName());
            final Bitmap accountImage = activity.getAccountImage();
            // Without an account image the logo keeps whatever the layout set.
            if (null != accountImage) {
                logoView.setImageBitmap(accountImage);
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.M, container, false);
    }
}
