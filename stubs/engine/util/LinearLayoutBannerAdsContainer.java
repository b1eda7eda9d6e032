// Stand-in for the maker's ad library (engine.*): no ad, billing, consent or update service runs.
package engine.util;

import android.content.Context;
import android.widget.LinearLayout;

import engine.app.listener.OnBannerAdsIdLoaded;

/** A plain container for a banner view; the banner view itself reports to the listener. */
public class LinearLayoutBannerAdsContainer extends LinearLayout {

    public LinearLayoutBannerAdsContainer(Context context, OnBannerAdsIdLoaded listener) {
        super(context);
    }
}
