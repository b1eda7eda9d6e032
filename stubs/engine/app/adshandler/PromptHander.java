// Stand-in for the maker's ad library (engine.*): no ad, billing, consent or update service runs.
package engine.app.adshandler;

import android.app.Activity;
import android.app.AlertDialog;

import engine.app.serviceprovider.Utils;

/** The rate dialog: its positive button opens the app's store page. */
public class PromptHander {

    public void showPrompt(boolean fromUser, Activity activity) {
        showRateDialog(fromUser, activity);
    }

    public void rateUs(boolean fromUser, Activity activity) {
        showRateDialog(fromUser, activity);
    }

    public void showRateDialog(boolean fromUser, Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle("Rate us")
                .setMessage("Enjoying the app? Please rate it on the store.")
                .setPositiveButton("Rate", (dialog, which) -> new Utils().showAppUpdate(activity))
                .setNegativeButton("Later", null)
                .show();
    }
}
