// Stand-in for the maker's ad library (engine.*): no ad, billing, consent or update service runs.
package engine.app.inapp;

import android.app.Activity;
import android.os.Bundle;

/** The purchase page: nothing can be bought, so it finishes at once as not purchased. */
public class BillingListActivityNew extends Activity {

    public static final String EXTRA_FROM_LAUNCH = "from_launch";
    public static final String EXTRA_SOURCE = "source";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
