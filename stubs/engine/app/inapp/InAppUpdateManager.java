// Stand-in for the maker's ad library (engine.*): no ad, billing, consent or update service runs.
package engine.app.inapp;

import android.app.Activity;

import engine.app.listener.InAppUpdateListener;

/** No update is ever available: the check reports so at once, and no update flow starts. */
public class InAppUpdateManager {

    public InAppUpdateManager(Activity activity) {
    }

    public void checkForUpdate(Activity activity) {
        if (activity instanceof InAppUpdateListener) {
            ((InAppUpdateListener) activity).onUpdateNotAvailable();
        }
    }

    public void checkForAppUpdate(Activity activity) {
        checkForUpdate(activity);
    }

    // No flow is ever started, so there is nothing to resume, decline or cancel.

    public void resumeUpdate() {
    }

    public void checkUpdateStatus() {
    }

    public void onUpdateDeclined() {
    }

    public void onUpdateCancelled() {
    }

    public void cancel() {
    }
}
