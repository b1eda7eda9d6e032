/*
 * Shows the signed-in cloud account in a header (name, email, thumbnail) and, once an account is
 * shown, hosts a SharedFilesFragmentNew in container W0. onViewCreated binds the views and routes
 * three layouts' clicks to onClick. If the host reports a signed-in account, it fills the header
 * through showMessage, which in turn places the file list. showEmptyState undoes this by resetting
 * the header and removing the list.
 */
package com.app.dashboardnew.drive;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.app.autocallrecorder.R;
import com.app.autocallrecorder.activities.BaseActivity;
import com.app.autocallrecorder.fragments.BaseFragment;
import com.app.dashboardnew.activity.ShowFragmentToolsActivity;

import engine.app.adshandler.AHandler;

public class CloudFragmentNew extends BaseFragment implements View.OnClickListener {
    /**
     * While true, onClick ignores every click; being static it covers all instances, and nothing
     * in this class sets it.
     */
    public static boolean clicksLocked;
    private RelativeLayout uploadLayout, refreshLayout, localFilesLayout;

    private ImageView thumbnailImage;
    private TextView statusText, emptyText, messageText;
    private LinearLayout containerLayout;
    private boolean messageShown;

    /**
     * The section number is stored under "section_number" in the arguments; nothing in this class
     * reads it back.
     */
    public static CloudFragmentNew newInstance(int sectionNumber) {
        CloudFragmentNew fragment = new CloudFragmentNew();
        Bundle args = new Bundle();
        args.putInt("section_number", sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Removes whatever fragment sits in container W0; the commit is asynchronous, so the list
     * disappears after the current main-thread work, and without a host activity nothing happens.
     */
    private void removeSharedFiles() {
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        if (activity != null) {
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            SharedFilesFragmentNew fragment = (SharedFilesFragmentNew) fragmentManager.findFragmentById(R.id.W0);
            if (fragment != null) {
                fragmentManager.beginTransaction().remove(fragment).commit();
            }
        }
    }

    /**
     * Setting messageShown first marks the header of the current view as filled; onViewCreated
     * clears it for each new view.
     */
    public void showMessage(String email, String name) {
        messageShown = true;
        if (TextUtils.isEmpty(name)) {
            // An empty or null name falls back to the string resource g0, so the header never
            // shows a blank name.
            name = getString(R.string.g0);
        }
        messageText.setText(name);
        statusText.setText(email);
        statusText.setVisibility(View.VISIBLE);
        emptyText.setVisibility(View.GONE);
        showSharedFiles();
    }

    /**
     * Resets the header to its signed-out look and drops the file list; like showMessage, it needs
     * the views bound in onViewCreated.
     */
    public void showEmptyState() {
        messageText.setText(getString(R.string.e0));
        statusText.setText("");
        statusText.setVisibility(View.GONE);
        emptyText.setVisibility(View.VISIBLE);
        thumbnailImage.setImageResource(R.drawable.n);
        removeSharedFiles();
    }

    public void showSharedFiles() {
        if (getActivity() != null) {
            // Each call creates a new list fragment that replaces whatever is in W0, so calling
            // again reloads the list from scratch.
            SharedFilesFragmentNew filesFragment = new SharedFilesFragmentNew();
            ((BaseActivity) getActivity()).replaceFragment(filesFragment, false, R.id.W0);
        }

    }

    @Override
    public void onClick(View v) {
        if (clicksLocked) {
            return;
        }
        // The first layout toggles the account, the second asks the host to list the backup
        // folder, and the third reloads the shared-file list.
        switch (v.getId()) {
            case R.id.L3:
                CloudBaseActivityNew activity = (CloudBaseActivityNew) getActivity();
                if (activity != null) {
                    activity.toggleAccount();
                }
                break;
            case R.id.G3:
                if (getActivity() != null) {
                    CloudBaseActivityNew activity2 = (CloudBaseActivityNew) getActivity();
                    activity2.listBackupFolder(false);
                }
                break;
            case R.id.K3:
                showSharedFiles();
                break;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        messageShown = false;
        uploadLayout = (RelativeLayout) view.findViewById(R.id.L3);
        refreshLayout = (RelativeLayout) view.findViewById(R.id.G3);
        localFilesLayout = (RelativeLayout) view.findViewById(R.id.K3);
        thumbnailImage = (ImageView) view.findViewById(R.id.r1);
        statusText = (TextView) view.findViewById(R.id.P4);
        emptyText = (TextView) view.findViewById(R.id.J4);
        messageText = (TextView) view.findViewById(R.id.Q4);
        uploadLayout.setOnClickListener(this);
        refreshLayout.setOnClickListener(this);
        localFilesLayout.setOnClickListener(this);
        // Any host that is not a CloudBaseActivityNew makes this cast throw.
        CloudBaseActivityNew activity = (CloudBaseActivityNew) getActivity();
        containerLayout = (LinearLayout) view.findViewById(R.id.i);
        addAdView(containerLayout);

        // Sign-in is prompted only in ShowFragmentToolsActivity, and before the signed-in check
        // below.
        if (activity instanceof ShowFragmentToolsActivity) {
            activity.promptSignIn();
        }
        // Each new view starts with an unfilled header, so a signed-in account is shown. The
        // thumbnail changes only when the account has an image.
        if (activity != null && !messageShown && activity.isSignedIn()) {

            showMessage(activity.getAccountEmail(), activity.getAccountDisplayName());
            Bitmap image = activity.getAccountImage();
            if (image != null) {
                thumbnailImage.setImageBitmap(image);
            }
        }


        // Opened from a notification
        if (getActivity().getIntent() != null) {
            Intent intent = getActivity().getIntent();
            // The extra "NOTI" defaults to false, so only intents that set it reach the
            // notification-launch handling, which repeats each time a view is created for the same
            // intent.
            if (intent != null && intent.getBooleanExtra("NOTI", false)) {
                AHandler.getInstance().onNotificationLaunch(getActivity());
            }
        }

    }

    /**
     * Callable only after onViewCreated, since the image view is bound there.
     */
    public void setThumbnail(Bitmap image) {
        thumbnailImage.setImageBitmap(image);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.H, container, false);
    }
}
