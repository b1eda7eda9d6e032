/*
 * Shows a list of link rows and a header for the signed-in account. onCreate takes the host
 * activity as a MoreAppFragmentListener. Each LinearLayout directly inside the links layout
 * forwards its view id to that listener when tapped. When the host reports a signed-in account,
 * the header shows its name (or a default string when the name is empty), its email and its
 * picture. The rate row and its divider are hidden when AppUtils says so.
 */
package com.app.dashboardnew.fragments;

import android.graphics.Bitmap;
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
import com.app.autocallrecorder.fragments.BaseFragment;
import com.app.autocallrecorder.interfaces.MoreAppFragmentListener;
import com.app.autocallrecorder.utils.AppUtils;
import com.app.dashboardnew.drive.CloudBaseActivityNew;

public class MoreAppFragment extends BaseFragment implements View.OnClickListener {

    private LinearLayout linksLayout;
    private ImageView logoView;
    private TextView titleView, subtitleView;

    private MoreAppFragmentListener listener;

    public MoreAppFragment() {

    }

    public void showHeader(String email, String name) {

        // TextUtils.isEmpty treats both null and "" as empty, so either name falls back to the
        // string resource.
        titleView.setText(TextUtils.isEmpty(name) ? getString(R.string.g0) : name);

        subtitleView.setText(email);

        subtitleView.setVisibility(View.VISIBLE);

    }



    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast throws ClassCastException if the host does not implement
        // MoreAppFragmentListener; onCreate runs before the views exist, so the listener is set
        // before any click.
        this.listener = (MoreAppFragmentListener) getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.M, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        initData();
    }

    @Override
    protected void initViews(View view) {

        linksLayout = (LinearLayout) view.findViewById(R.id.b2);
        logoView = (ImageView) view.findViewById(R.id.r1);
        titleView = (TextView) view.findViewById(R.id.Q4);
        subtitleView = (TextView) view.findViewById(R.id.P4);

        if (AppUtils.shouldHideRateItem()) {

            View divider = view.findViewById(R.id.K1);
            View rateItem = view.findViewById(R.id.r5);

            divider.setVisibility(View.GONE);

            rateItem.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initData() {

        // Only direct children that are LinearLayouts become clickable rows; other child views get
        // no listener.
        for (int n = 0; n < linksLayout.getChildCount(); n++) {
            View child = linksLayout.getChildAt(n);
            if (child instanceof LinearLayout) {
                child.setClickable(true);
                child.setOnClickListener(this);
            }
        }

        // The cast assumes the host is a CloudBaseActivityNew. The null check only covers a detached
        // fragment.
        CloudBaseActivityNew activity = (CloudBaseActivityNew) getActivity();

        if (activity != null && activity.isSignedIn()) {

            showHeader(activity.getAccountEmail(), activity.getAccountDisplayName());

            Bitmap image = activity.getAccountImage();

            // Without an account image, the logo from the layout stays in place.
            if (image != null)

                logoView.setImageBitmap(image);

        }

    }


    @Override
    public void onClick(View v) {

        // The clicked row's view id is passed unchanged; the host decides what each id does.
        listener.onItemSelected(v.getId());
    }


}
