// Stand-in for the maker's ad library (engine.*): no ad, billing, consent or update service runs.
package engine.app.fcm;

import android.content.Context;
import android.content.SharedPreferences;

/** The first-time flag, kept in SharedPreferences. */
public class GCMPreferences {

    private static final String KEY_FIRST_TIME = "first_time";
    private final SharedPreferences preferences;

    public GCMPreferences(Context context) {
        preferences = context.getSharedPreferences("engine_gcm", Context.MODE_PRIVATE);
    }

    public boolean isFirstTime() {
        return preferences.getBoolean(KEY_FIRST_TIME, true);
    }

    public void setFirstTime(boolean firstTime) {
        preferences.edit().putBoolean(KEY_FIRST_TIME, firstTime).apply();
    }
}
