/*
 * A Scroller whose startScroll stretches or shrinks every requested scroll duration by a settable
 * factor, so a pager using it can animate page changes slower or faster.
 */
package com.zennolin.callhistory.autoscroll;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public class CustomDurationScroller extends Scroller {

    /**
     * 1 leaves durations unchanged; for example, 2.5 turns a 200 ms scroll into 500 ms, and the
     * int cast truncates any fraction.
     */
    private double durationScale = 1;

    public CustomDurationScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    public void setDurationScale(double scale) {
        durationScale = scale;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // Scale the requested duration by the configured factor
        super.startScroll(startX, startY, dx, dy, (int) (duration * durationScale));
    }
}
