/*
 * Runs the launch splash: after consent it caches a full-screen launch ad and loads a banner, and
 * it moves on once both have reported back. First-time users, and users who have not accepted both
 * EULA and privacy conditions, get a start button that needs the terms checkbox; returning users
 * are sent on automatically. The two ad callbacks set cacheFullLoaded and bannerLoaded, and
 * whichever reports second acts. Main-looper timers give fallbacks: 10 s to reveal the start
 * button for first-time users, 8 s to move returning users on.
 */
package com.zennolin.callhistory.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieAnimationView;
import com.zennolin.callhistory.R;
import com.zennolin.callhistory.autoscroll.AutoScrollAdapter;
import com.zennolin.callhistory.autoscroll.AutoScrollViewPager;
import com.zennolin.callhistory.utils.Prefs;
import com.calldorado.Calldorado;

import engine.app.adshandler.AHandler;
import engine.app.analytics.AppAnalyticsKt;
import engine.app.fcm.GCMPreferences;
import engine.app.gdpr.ConsentAppListener;
import engine.app.gdpr.ConsentRequestHandler;
import engine.app.listener.OnBannerAdsIdLoaded;
import engine.app.listener.OnCacheFullAdLoaded;
import engine.app.server.v2.Slave;
import engine.app.serviceprovider.Utils;
import engine.util.LinearLayoutBannerAdsContainer;

import java.util.HashMap;
import java.util.Map;

/**
 * Receives banner results through OnBannerAdsIdLoaded, and both results feed
 * scheduleDashboardOpen.
 */
public class SplashActivityV3 extends BaseActivity implements OnBannerAdsIdLoaded {

    private LottieAnimationView loadingAnimation;
    private RelativeLayout startLayout;
    private LinearLayout adsContainer;
    private Handler timeoutHandler;
    /**
     * Checked and set by openNextScreen so the ad callbacks, the timeout and the start button can
     * race without launching twice; onDestroy also sets it.
     */
    private boolean navigated = false;
    private GCMPreferences gcmPreferences;
    /**
     * Set true only 1.5 s after the banner callback reports, whether the banner loaded or failed.
     */
    private boolean bannerLoaded = false;
    /**
     * Set true when launch-ad caching finishes, whether the ad loaded or failed.
     */
    private boolean cacheFullLoaded = false;
    /**
     * Created only for first-time users in startDashboardTimeout, so it stays null otherwise and
     * is null-checked before cancelling.
     */
    private android.os.Handler dashboardHandler = null;
    private boolean dashboardShown = false;
    private CheckBox termsCheckBox;

    /**
     * Delay for the returning-user fallback posted in loadAds, after which openNextScreen runs
     * even if neither ad has reported.
     */
    private long timeoutMillis = 8000; // default


    @Override
    public void initViews() {

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_v3);

        // When this activity is not the root of its task it closes before any timer, consent
        // request or ad load is started.
        if (!isTaskRoot()) {
            finish();
            return;
        }
        navigated = false;
        findId();
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.cdocallmanager);
        // The banner area is shown only when online and Slave.hasPurchased reports no purchase.
        if (Utils.isNetworkConnected(SplashActivityV3.this)
                && !Slave.hasPurchased(SplashActivityV3.this)) {
            adsContainer.setVisibility(View.VISIBLE);
        } else {
            adsContainer.setVisibility(View.GONE);
        }

        gcmPreferences = new GCMPreferences(this);


        termsCheckBox = findViewById(R.id.term_checkbox);

        Log.d("ConsentRequestHandler", "Splash function ");
        // Ad loading waits for the consent flow; loadAds is called only from this callback, so
        // neither ad flag can be set earlier.
        new ConsentRequestHandler(this, new ConsentAppListener() {
            @Override
            public void onConsentCompleted() {
                Log.d("ConsentRequestHandler", "Splash goForCaching ");
                loadAds();
            }
        });

        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // The start button is the only place the first-time flag is cleared.
        startLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppAnalyticsKt.logEvent(SplashActivityV3.this, "LetsStart");
                AppAnalyticsKt.logEvent(SplashActivityV3.this, "Splash_First_User");
                // Conditions are accepted and navigation starts only with the terms box ticked;
                // otherwise a toast asks for acceptance and the user stays here.
                if (termsCheckBox.isChecked()) {
                    acceptCalldoradoConditions();
                    openNextScreen(true);
                    // Still runs after openNextScreen has called finish, because finish only
                    // schedules the close.
                    gcmPreferences.setFirstTime(false);
                } else {
                    showToast(getResources().getString(R.string.str_accept_terms));
                }

            }
        });

        LinearLayout llPsdk = findViewById(R.id.llPsdk);
        Utils mUtils = new Utils();
        // The flag passed is true for a first-time user or when either condition is not yet
        // accepted.
        mUtils.setupPrivacyLayout(this, llPsdk, gcmPreferences.isFirstTime() || !areCalldoradoConditionsAccepted());

        // First-time users get the 10 s start-button fallback and, after 3 s, the swap from
        // ll_content to ll_old_content with the scrolling pager; returning users see ll_content at
        // once.
        if (gcmPreferences.isFirstTime()) {
            startDashboardTimeout();
            new Handler().postDelayed(() -> showContentAndSetupPager(), 3000);
        } else {
            findViewById(R.id.ll_content).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_old_content).setVisibility(View.GONE);
        }

    }

    /**
     * Builds a map marking both EULA and privacy policy as accepted and passes it with this
     * activity to Calldorado.a.
     */
    private void acceptCalldoradoConditions() {
        HashMap<Calldorado.Condition, Boolean> map = new HashMap<>();
        map.put(Calldorado.Condition.EULA, true);
        map.put(Calldorado.Condition.PRIVACY_POLICY, true);

        Calldorado.a(
                this,
                map
        );

    }

    /**
     * Forwards notification click extras only when both click_type and click_value are present;
     * otherwise tags the intent as a launch and passes on FROM_CDO_AFTERCALL, false when absent.
     * For example, click_type set with click_value null takes the launch branch.
     */
    private void launchNextActivity(Class<?> cls) {
        Intent intent = getIntent();
        String clickType = intent.getStringExtra("click_type");
        String clickValue = intent.getStringExtra("click_value");
        try {
            if (clickType != null && clickValue != null) {
                launchWithClickExtras(cls, clickType, clickValue);
            } else {
                startActivity(new Intent(SplashActivityV3.this, cls).putExtra(AppMapperConstant.getInstance().adsTypeKey, AppMapperConstant.getInstance().launchValue)
                        .putExtra("FROM_CDO_AFTERCALL", intent.getBooleanExtra("FROM_CDO_AFTERCALL", false)));

            }
        } catch (Exception ignored) {
            // Any failure while building or starting the intent falls back to a plain
            // launch-tagged start without the forwarded extras.
            startActivity(new Intent(SplashActivityV3.this, cls).putExtra(AppMapperConstant.getInstance().adsTypeKey, AppMapperConstant.getInstance().launchValue));
        }
    }

    /**
     * Bound to the main looper so dashboardRunnable can touch the views after 10 s.
     */
    private void startDashboardTimeout() {
        dashboardHandler = new android.os.Handler(Looper.getMainLooper());
        dashboardHandler.postDelayed(dashboardRunnable, 10000);
    }

    /**
     * True only when the map from Calldorado.e has both EULA and privacy policy set to true.
     */
    private boolean areCalldoradoConditionsAccepted() {

        Map<Calldorado.Condition, Boolean> map = Calldorado.e(this);

        boolean eulaAccepted = map.get(Calldorado.Condition.EULA);
        boolean privacyAccepted = map.get(Calldorado.Condition.PRIVACY_POLICY);

        boolean isConditionsAccepted = eulaAccepted && privacyAccepted;
        System.out.println("SplashActivity.getCallDoRadoConditions " + isConditionsAccepted);
        return isConditionsAccepted;
    }

    /**
     * Starts a cycling auto-scroll every 4000 ms that stops on touch, then attaches the adapter.
     */
    private void setupAutoScrollPager() {
        AutoScrollViewPager viewPager = findViewById(R.id.auto_scroll_viewpager);
        viewPager.startAutoScroll();
        viewPager.setInterval(4000);
        viewPager.setCycle(true);
        viewPager.setSlideBorderMode(1);
        viewPager.setStopScrollWhenTouch(true);

        AutoScrollAdapter adapter = new AutoScrollAdapter(this);
        viewPager.setAdapter(adapter);
    }

    private void showContentAndSetupPager() {
        findViewById(R.id.ll_content).setVisibility(View.GONE);
        findViewById(R.id.ll_old_content).setVisibility(View.VISIBLE);
        setupAutoScrollPager();
    }

    /**
     * The flag is set before launching, so a later caller, such as the timeout firing after both
     * ads reported, returns without starting anything. Users whose permission is granted, per
     * Prefs, go to the launch-ad activity; others go to the permission screen, and this activity
     * finishes.
     */
    private void openNextScreen(boolean fromPermissionPage) {


        if (!navigated) {
            navigated = true;

            boolean isGrantPermission = new Prefs(this).isGrantPermission();
            if (isGrantPermission) {
                Class clazz = TransLaunchFullAdsActivity.class;
                launchNextActivity(clazz);

            } else {
                launchNextActivity(PermissionActivity.class);
            }

            finish();
        }
    }

    /**
     * Posted in loadAds only for returning users; cancelled once both ads report or in onDestroy.
     */
    private final Runnable timeoutRunnable = () -> {
        onSplashTimeout();

    };

    /**
     * Never navigates; it only reveals the start button and hides the loading animation. It is
     * posted only for first-time users, and isFirstTime stays true until the start button is used,
     * so when it runs the condition holds.
     */
    private Runnable dashboardRunnable = new Runnable() {
        @Override
        public void run() {
            System.out.println("SplashActivity.openDashboardThroughBannerLoaded 0099");

            if (gcmPreferences.isFirstTime() || !cacheFullLoaded || !bannerLoaded
                    || !areCalldoradoConditionsAccepted()) {
                dashboardShown = true;
                startLayout.setVisibility(View.VISIBLE);
                loadingAnimation.setVisibility(View.GONE);
            }

        }
    };

    /**
     * The fallback that moves a returning user on after timeoutMillis without waiting for either
     * ad.
     */
    private void onSplashTimeout() {
        openNextScreen(false);
    }

    /**
     * Both the success and the failure of the launch-ad cache lead to onCacheFullReady, so the
     * splash waits on a report, not on ad success. The new banner container replaces any earlier
     * content of the ads container. Returning users see the loading animation with the start
     * button hidden and get the 8 s timeout.
     */
    private void loadAds() {
        AHandler.getInstance().cacheLaunchFullAd(this, new OnCacheFullAdLoaded() {
            @Override
            public void onFullAdLoaded() {
                System.out.println("SplashActivity.openDashboardThroughBannerLoaded 001 fulladscaching");
                onCacheFullReady();
            }

            @Override
            public void onFullAdFailed() {
                onCacheFullReady();
            }
        });

        LinearLayout parentAds = new LinearLayoutBannerAdsContainer(this, this);
        View adLayout = AHandler.getInstance().getBannerView(this, this);
        parentAds.addView(adLayout);
        adsContainer.removeAllViews();
        adsContainer.addView(parentAds);

        if (!gcmPreferences.isFirstTime()) {
            loadingAnimation.setVisibility(View.VISIBLE);
            startLayout.setVisibility(View.INVISIBLE);
            timeoutHandler = new Handler();
            timeoutHandler.postDelayed(timeoutRunnable, timeoutMillis);
        }

        if (Slave.hasPurchased(this)) {
            Calldorado.p(this, true);
        }
    }

    /**
     * One half of a two-way join with scheduleDashboardOpen: it marks the cache done and acts only
     * if the banner has already reported. For a first-time or not-yet-accepted user it shows the
     * start button and cancels the 10 s fallback; for a returning user it opens the next screen
     * and cancels the 8 s timeout. For example, if the banner reports at 2 s (flag set at 3.5 s)
     * and caching ends at 5 s, this method acts; if caching ends at 1 s, the banner runnable acts.
     */
    private void onCacheFullReady() {

        cacheFullLoaded = true;

        if ((gcmPreferences.isFirstTime() || !areCalldoradoConditionsAccepted())) {

            if (bannerLoaded) {
                startLayout.setVisibility(View.VISIBLE);
                loadingAnimation.setVisibility(View.GONE);

                try {
                    if (dashboardHandler != null) {
                        dashboardHandler.removeCallbacks(dashboardRunnable);
                    }

                } catch (Exception e) {
                    System.out.println("exception splash 1 " + e);
                }


            }
        }

        if (!gcmPreferences.isFirstTime()) {
            if (bannerLoaded) {
                try {
                    System.out.println("SplashActivity.openDashboardThroughBannerLoaded 002");
                    openNextScreen(false);
                    try {
                        if (timeoutHandler != null) timeoutHandler.removeCallbacks(timeoutRunnable);
                    } catch (Exception $e) {
                        System.out.println("exception splash 1 $e");
                    }
                } catch (Exception e) {
                    System.out.println("exception splash 1 " + e);
                }
            }
        }

    }

    @Override
    public void initData() {
    }

    @Override
    protected void onDestroy() {
        // Pending ad and timeout callbacks must not launch anything once this splash is gone.
        navigated = true;
        if (timeoutHandler != null) timeoutHandler.removeCallbacks(timeoutRunnable);
        if (dashboardHandler != null) dashboardHandler.removeCallbacks(dashboardRunnable);
        super.onDestroy();
    }

    @Override
    public void onBannerFailed() {

        System.out.println("SplashActivity.openDashboardThroughBannerLoaded 001 failed");

        scheduleDashboardOpen();
    }

    @Override
    public void onBannerLoaded() {

        System.out.println("SplashActivity.openDashboardThroughBannerLoaded 001 success");

        scheduleDashboardOpen();

    }

    /**
     * The other half of the join: a main-looper post marks the banner ready after 1500 ms, then
     * runs the same two checks as onCacheFullReady, acting only if the ad cache already reported.
     * A failed banner counts as ready, so it still lets the splash move on.
     */
    private void scheduleDashboardOpen() {

        System.out.println("SplashActivity.openDashboardThroughBannerLoaded 001");

        android.os.Handler mHandler = new android.os.Handler(Looper.getMainLooper());

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                // Set inside the delayed post, so for 1.5 s after the banner reports,
                // onCacheFullReady still sees it as not loaded.
                bannerLoaded = true;

                if ((gcmPreferences.isFirstTime() || !areCalldoradoConditionsAccepted())) {
                    if (cacheFullLoaded) {

                        startLayout.setVisibility(View.VISIBLE);
                        loadingAnimation.setVisibility(View.GONE);

                        try {
                            if (dashboardHandler != null) {
                                dashboardHandler.removeCallbacks(dashboardRunnable);
                            }

                        } catch (Exception e) {
                            System.out.println("exception splash 1 " + e);
                        }
                    }
                }

                if (!gcmPreferences.isFirstTime()) {
                    if (cacheFullLoaded) {
                        openNextScreen(false);
                        try {
                            if (timeoutHandler != null) timeoutHandler.removeCallbacks(timeoutRunnable);
                        } catch (Exception $e) {
                            System.out.println("exception splash 1 $e" + $e);
                        }
                    }
                }

            }
        }, 1500);


    }

    /**
     * Binds the three views the ad and timer callbacks toggle; it runs in onCreate before loadAds
     * or either runnable can touch them.
     */
    private void findId() {
        loadingAnimation = findViewById(R.id.loading_animation);
        startLayout = findViewById(R.id.rl_lets_start);
        adsContainer = findViewById(R.id.ads_container);
    }

    /**
     * Forwards both click extras and tags the intent as a launch, without FROM_CDO_AFTERCALL.
     */
    private void launchWithClickExtras(Class<?> cls, String clickType, String clickValue) {
        startActivity(new Intent(SplashActivityV3.this, cls)
                .putExtra("click_type", clickType)
                .putExtra("click_value", clickValue).putExtra(AppMapperConstant.getInstance().adsTypeKey, AppMapperConstant.getInstance().launchValue));
    }

}
