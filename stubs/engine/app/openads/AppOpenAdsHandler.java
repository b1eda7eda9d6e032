// Stand-in for the maker's ad library (engine.*): no ad, billing, consent or update service runs.
package engine.app.openads;

/** Flags the app sets around its own screens; no app-open ad is ever shown. */
public class AppOpenAdsHandler {

    public static boolean canShowAppOpenAd = true;
    public static boolean showAppOpenAd = true;
    public static boolean fetchAds = true;
    public static boolean b = true;
}
