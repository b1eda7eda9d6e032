// Stand-in for the maker's ad library (engine.*): no ad, billing, consent or update service runs.
package engine.app.gdpr;

import android.app.Activity;

/** No consent form is shown: the request completes at once. */
public class ConsentRequestHandler {

    public ConsentRequestHandler(Activity activity, ConsentAppListener listener) {
        listener.onConsentCompleted();
    }
}
