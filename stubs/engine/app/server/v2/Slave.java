// Stand-in for the maker's ad library (engine.*): no ad, billing, consent or update service runs.
package engine.app.server.v2;

import android.content.Context;

/**
 * The remote-config values hold plain defaults, and the purchase test answers unpaid. Only a
 * test's own call to setPurchasedForTest sets it paid; nothing in the app calls it.
 */
public class Slave {

    public static String ETC_2 = "5";
    public static String contactLimit = "5";
    public static String blockListLimit = "5";
    public static String LIST_MODE = "0";
    public static String listCopyFlag = "0";
    public static String BANNER_TYPE = "1";
    public static String DASHBOARD_SLIDE_POSITION = "0";
    public static String o3 = "0";

    private static boolean purchased;

    /** For tests only; a test that sets it paid sets it back. */
    public static void setPurchasedForTest(boolean paid) {
        purchased = paid;
    }

    public static boolean hasPurchased(Context context) {
        return purchased;
    }

    public static boolean isAdFree(Context context) {
        return hasPurchased(context);
    }

    public static boolean isAdsFree(Context context) {
        return hasPurchased(context);
    }

    public static boolean isAdsDisabled(Context context) {
        return hasPurchased(context);
    }

    public static boolean isPremium(Context context) {
        return hasPurchased(context);
    }

    public static boolean isPremiumUser(Context context) {
        return hasPurchased(context);
    }

    /** hasPurchased under its obfuscated name. */
    public static boolean a(Context context) {
        return hasPurchased(context);
    }
}
