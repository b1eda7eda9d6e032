// Stand-in for the maker's ad library (engine.*): no ad, billing, consent or update service runs.
package engine.app.utils;

import android.util.Log;

public class DebugLogger {

    public static void log(String tag, String message) {
        Log.d(tag, message);
    }
}
