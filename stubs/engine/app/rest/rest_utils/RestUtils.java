// Stand-in for the maker's ad library (engine.*): no ad, billing, consent or update service runs.
package engine.app.rest.rest_utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class RestUtils {

    /** The installed version code, or 0 if the package cannot be read. */
    @SuppressWarnings("deprecation")
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
