// Stand-in for the maker's ad library (engine.*): no ad, billing, consent or update service runs.
package engine.app.campaign;

import android.app.Activity;
import android.view.View;

import java.util.Collections;
import java.util.List;

/** There are no campaigns. */
public class CampaignHandler {

    private static final CampaignHandler INSTANCE = new CampaignHandler();

    public static CampaignHandler getInstance() {
        return INSTANCE;
    }

    public boolean isCampaignUnavailable() {
        return true;
    }

    public List<Object> getCampaignList() {
        return Collections.emptyList();
    }

    public View getCampaignView(Activity activity, int position) {
        View view = new View(activity);
        view.setVisibility(View.GONE);
        return view;
    }
}
