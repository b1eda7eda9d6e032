package com.app.autocallrecorder.fragments;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.app.autocallrecorder.activities.BaseActivity;

/**
 * This fragment serves as base fragment through out the app for most of the function
 */
public abstract class BaseFragment extends Fragment {

    /**
     * Shows the string resource as a toast rather than a title. Does nothing while detached; the
     * host must be a BaseActivity.
     */
    protected void setActivityTitle(int titleRes) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            ((BaseActivity) activity).showToastById(titleRes);
        }
    }

    protected void showMessage(String messageString) {

        // Null messages are ignored, and any exception from the host call is swallowed.
        if (messageString != null)
            try {
                ((BaseActivity) getActivity()).showToastText(messageString);
            } catch (Exception e) {
            }
    }

    protected void initData() {
    }

    /**
     * The helpers below cast getActivity() without a null check, so they must only run while
     * attached to a BaseActivity.
     */
    protected void showProgress() {
        ((BaseActivity) getActivity()).showProgress();
    }

    protected void refreshState() {
        ((BaseActivity) getActivity()).showFullAd();
    }

    protected void initViews(View view) {
    }

    protected boolean isConnected() {
        // Returns the host's shouldShowAds() answer.
        return ((BaseActivity) getActivity()).shouldShowAds();
    }

    protected void addAdView(ViewGroup mViewGroup) {
        ((BaseActivity) getActivity()).showBannerAd(mViewGroup);
    }

    protected View getAdView() {
        return ((BaseActivity) getActivity()).getSecondaryAdView();

    }

    protected View getBannerView() {
        return ((BaseActivity) getActivity()).getTertiaryAdView();

    }

    protected void updateUi() {
        ((BaseActivity) getActivity()).hideKeyboardFromFocus();
    }

    protected void hideKeyboardFor(View view) {
        ((BaseActivity) getActivity()).hideKeyBoard(view);
    }

    protected void hideProgress() {
        ((BaseActivity) getActivity()).hideProgress();
    }

    /**
     * Ends the screen's finished work (the locator's lookup, a selection): the progress goes away.
     * It can come after the fragment has left its activity, and then does nothing.
     */
    protected void clearSelection() {
        if (getActivity() != null) {
            hideProgress();
        }
    }

}
