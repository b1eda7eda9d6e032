// Stand-in for the maker's ad library (engine.*): no ad, billing, consent or update service runs.
package engine.app.analytics;

import android.content.Context;
import android.util.Log;

/** Analytics events go to the Android log only. */
public class AppAnalyticsKt {

    private static final String TAG = "AppAnalytics";

    public static void logEvent(Context context, String event) {
        Log.d(TAG, event);
    }

    public static void logEvent(Context context, String category, String event) {
        Log.d(TAG, category + ": " + event);
    }

    public static void trackEvent(Context context, String category, String event) {
        logEvent(context, category, event);
    }

    /** logEvent(Context, String) under its obfuscated name. */
    public static void a(Context context, String event) {
        logEvent(context, event);
    }
}
