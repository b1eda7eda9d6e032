// Stand-in for the maker's ad library (engine.*): no ad, billing, consent or update service runs.
package engine.app.listener;

/** Each implementer overrides its own subset. */
public interface InAppUpdateListener {

    default void onUpdateAvailable() {
    }

    default void onUpdateNotAvailable() {
    }

    default void onUpdateIgnored() {
    }

    default void retryUpdate() {
    }
}
