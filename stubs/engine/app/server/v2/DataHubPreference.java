// Stand-in for the maker's ad library (engine.*): no ad, billing, consent or update service runs.
package engine.app.server.v2;

import android.content.Context;
import android.content.SharedPreferences;

/** Values kept in SharedPreferences. */
public class DataHubPreference {

    private static final String KEY_OVERLAY_PROMPT_COUNT = "overlay_prompt_count";
    private final SharedPreferences preferences;

    public DataHubPreference(Context context) {
        preferences = context.getSharedPreferences("engine_data_hub", Context.MODE_PRIVATE);
    }

    public int getOverlayPromptCount() {
        return preferences.getInt(KEY_OVERLAY_PROMPT_COUNT, 0);
    }

    public void setOverlayPromptCount(int count) {
        preferences.edit().putInt(KEY_OVERLAY_PROMPT_COUNT, count).apply();
    }
}
