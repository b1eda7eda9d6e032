// Stand-in for the maker's ad library (engine.*): no ad, billing, consent or update service runs.
package engine.app.adshandler;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;
import android.view.View;

import engine.app.listener.OnBannerAdsIdLoaded;
import engine.app.listener.OnCacheFullAdLoaded;
import engine.app.serviceprovider.Utils;

/**
 * No ad is ever shown: every ad view is an empty view that takes no room, and a full or launch ad
 * reports at once, through the caller's listener, that it did not load.
 */
public class AHandler {

    private static final String TAG = "AHandler";
    private static AHandler instance;

    public static AHandler getInstance() {
        if (instance == null) {
            instance = new AHandler();
        }
        return instance;
    }

    /** getInstance under its obfuscated name. */
    public static AHandler P() {
        return getInstance();
    }

    private View emptyView(Context context) {
        View view = new View(context);
        view.setVisibility(View.GONE);
        return view;
    }

    public View getBannerView(Activity activity) {
        return emptyView(activity);
    }

    public View getBannerView(Activity activity, OnBannerAdsIdLoaded listener) {
        listener.onBannerFailed();
        return emptyView(activity);
    }

    /** getBannerView(Activity, OnBannerAdsIdLoaded) under its obfuscated name. */
    public View K(Activity activity, OnBannerAdsIdLoaded listener) {
        return getBannerView(activity, listener);
    }

    public View getBannerAd(Activity activity) {
        return emptyView(activity);
    }

    public View getBannerAdView(Activity activity) {
        return emptyView(activity);
    }

    public View getBannerRectangle(Activity activity) {
        return emptyView(activity);
    }

    public View getAdView(Activity activity) {
        return emptyView(activity);
    }

    public View getNativeAdView(Activity activity) {
        return emptyView(activity);
    }

    /** A native ad view under its obfuscated name. */
    public View T(Activity activity) {
        return emptyView(activity);
    }

    public View getNativeMedium(Activity activity) {
        return emptyView(activity);
    }

    public View getSecondaryAdView(Activity activity) {
        return emptyView(activity);
    }

    public View getTertiaryAdView(Activity activity) {
        return emptyView(activity);
    }

    public void showFullAds(Activity activity) {
        Log.d(TAG, "showFullAds: no ad");
    }

    public void showFullAds(Activity activity, boolean force) {
        Log.d(TAG, "showFullAds: no ad");
    }

    /** showFullAds(Activity, boolean) under its obfuscated name. */
    public void B0(Activity activity, boolean force) {
        showFullAds(activity, force);
    }

    public void showFullAdsOnLaunch(Activity activity) {
        Log.d(TAG, "showFullAdsOnLaunch: no ad");
    }

    public void cacheLaunchFullAd(Activity activity, OnCacheFullAdLoaded listener) {
        listener.onFullAdFailed();
    }

    /** The launch ad never shows, so onClosed runs at once. */
    public void showLaunchFullAd(Activity activity, Runnable onClosed) {
        onClosed.run();
    }

    public void setAdsVisible(Activity activity, boolean visible) {
        Log.d(TAG, "setAdsVisible " + visible);
    }

    public boolean shouldShowBillingPage(Context context) {
        return false;
    }

    public void showUpgradePage(Context context, String source) {
        Log.d(TAG, "showUpgradePage from " + source);
    }

    public void showPremiumPage(Context context, String source) {
        Log.d(TAG, "showPremiumPage from " + source);
    }

    public void showPremiumPrompt(Context context, String source) {
        Log.d(TAG, "showPremiumPrompt from " + source);
    }

    public void showUpgradeToPro(Context context, String source) {
        Log.d(TAG, "showUpgradeToPro from " + source);
    }

    public void openPremiumPage(Activity activity, String source) {
        Log.d(TAG, "openPremiumPage from " + source);
    }

    public void showMoreApps(Activity activity) {
        new Utils().moreApps(activity);
    }

    public void showAboutUs(Activity activity) {
        new Utils().openAboutUs(activity);
    }

    /** Asks before leaving; the view would have held an ad. */
    public void showExitPrompt(Activity activity, View adContainer) {
        new AlertDialog.Builder(activity)
                .setMessage("Do you want to exit?")
                .setPositiveButton(android.R.string.ok, (dialog, which) -> activity.finish())
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    public void handleLaunchPrompt(Activity activity) {
        Log.d(TAG, "handleLaunchPrompt: no prompt");
    }

    public void onNotificationLaunch(Activity activity) {
        Log.d(TAG, "onNotificationLaunch");
    }

    /** The notification actions that MainActivity hands on. */
    public void callingForMapper(Activity activity, String value) {
        Utils utils = new Utils();
        switch (value) {
            case "gcm_force_appUpdate":
                utils.showAppUpdate(activity);
                break;
            case "gcm_shareapp":
                utils.shareApp(activity);
                break;
            case "gcm_feedback":
                utils.sendFeedback(activity);
                break;
            case "gcm_rateapp":
                new PromptHander().showRateDialog(true, activity);
                break;
            case "gcm_removeads":
                showUpgradePage(activity, value);
                break;
            case "gcm_moreapp":
                utils.moreApps(activity);
                break;
            default:
                Log.d(TAG, "callingForMapper: nothing for " + value);
        }
    }
}
