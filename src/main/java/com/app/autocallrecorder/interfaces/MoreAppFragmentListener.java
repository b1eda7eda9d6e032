/*
 * Declares the callbacks that the dashboard hosts implement for menu and dashboard taps. Only
 * onItemSelected carries data, the tapped position.
 */
package com.app.autocallrecorder.interfaces;

/**
 * What the dashboard hosts do for the menu and dashboard buttons. The names don't match the jobs:
 * onFeedbackClicked opens the recordings, onPrivacyPolicyClicked the locator, onMoreAppsClicked
 * the settings, onRateAppClicked the Drive account and onShareAppClicked the language dialog.
 */
public interface MoreAppFragmentListener {
    void onItemSelected(int position);

    void onRateAppClicked();

    void onShareAppClicked();

    void onMoreAppsClicked();

    void onPrivacyPolicyClicked();

    void onFeedbackClicked();
}
