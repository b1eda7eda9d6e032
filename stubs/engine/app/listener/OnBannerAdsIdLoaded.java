// Stand-in for the maker's ad library (engine.*): no ad, billing, consent or update service runs.
package engine.app.listener;

/** y and l are the obfuscated names that some implementers override. */
public interface OnBannerAdsIdLoaded {

    default void onBannerLoaded() {
    }

    default void onBannerFailed() {
    }

    default void y() {
    }

    default void l() {
    }
}
