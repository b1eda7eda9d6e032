/*
 * Application subclass that starts the Audience Network and AppLovin SDKs at launch and installs
 * one EngineActivityCallback as both an activity lifecycle callback and a process lifecycle
 * observer. Foreground state listeners are forwarded to that callback.
 */
package engine.app;

import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.multidex.MultiDexApplication;

import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.facebook.ads.AudienceNetworkAds;

import engine.app.listener.AppForegroundStateListener;

public class EngineAppApplication extends MultiDexApplication {

    private EngineActivityCallback activityCallback;

    /**
     * Listeners passed before onCreate has created the callback are dropped.
     */
    public void addForegroundStateListener(AppForegroundStateListener ForegroundStateListener) {
        if (activityCallback != null) {
            activityCallback.addForegroundStateListener(ForegroundStateListener);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AudienceNetworkAds.initialize(this);
        AppLovinSdk.getInstance( this ).initializeSdk();
        AppLovinSdk.getInstance(this).setMediationProvider("max");
        AppLovinSdk.initializeSdk(this, configuration -> { onSdkInitialized(configuration); });


        // The null guard keeps the callback from being registered twice.
        if (this.activityCallback == null) {
            this.activityCallback = new EngineActivityCallback();
            registerActivityLifecycleCallbacks(this.activityCallback);
            ProcessLifecycleOwner.get().getLifecycle().addObserver(this.activityCallback);
        }

    }

    private static void onSdkInitialized(final AppLovinSdkConfiguration configuration) {

    }

}
