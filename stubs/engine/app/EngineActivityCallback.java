// Stand-in for the maker's ad library (engine.*): no ad, billing, consent or update service runs.
package engine.app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import java.util.ArrayList;
import java.util.List;

import engine.app.listener.AppForegroundStateListener;

/**
 * Counts started activities and tells the listeners when the first one starts (foreground) and
 * the last one stops (background).
 */
public class EngineActivityCallback implements Application.ActivityLifecycleCallbacks, LifecycleEventObserver {

    private final List<AppForegroundStateListener> listeners = new ArrayList<>();
    private int startedActivities;

    public void addForegroundStateListener(AppForegroundStateListener listener) {
        listeners.add(listener);
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        if (startedActivities++ == 0) {
            for (AppForegroundStateListener listener : listeners) {
                listener.onAppForeground();
            }
        }
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
        if (startedActivities > 0 && --startedActivities == 0) {
            for (AppForegroundStateListener listener : listeners) {
                listener.onAppBackground();
            }
        }
    }

    /** The process lifecycle, logged only: the activity count above tells the listeners. */
    @Override
    public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
        Log.d("EngineActivityCallback", "process " + event);
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
    }
}
