// Stand-in for the VuMeter library's VuMeterView (not served): a plain view in the player's rows.
package io.gresse.hugo.vumeterlibrary;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws nothing in this stub, unlike the VuMeter library's view, which draws animated level bars.
 */
public class VuMeterView extends View {
    public VuMeterView(Context context) {
        super(context);
    }

    public VuMeterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
