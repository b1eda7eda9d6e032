/*
 * Adds timed page turns and edge wrapping to ViewPager. A main-thread Handler reposts
 * scrollRunnable after every interval while autoScroll is true. startAutoScroll and stopAutoScroll
 * set that flag and clear any pending post, and dispatchTouchEvent pauses and resumes them around
 * a touch. At construction, setScroller uses reflection to swap the pager's private mScroller for
 * a CustomDurationScroller, and setScrollDurationFactor later reaches it the same way. If either
 * lookup fails, the pager keeps its stock animation.
 */
package com.zennolin.callhistory.autoscroll;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Interpolator;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

/**
 * A ViewPager that moves to the next page every interval. With cycle on it wraps from the last
 * page to the first; with the cycle border mode a swipe past either end jumps to the other end.
 * A touch stops the auto-scroll when stopScrollWhenTouch is set, and lifting the finger resumes it.
 * Page changes are animated by CustomDurationScroller.
 */
public class AutoScrollViewPager extends ViewPager {

    /**
     * Values for setSlideBorderMode; only CYCLE changes how touches are handled.
     */
    public static final int SLIDE_BORDER_MODE_NONE = 0;
    public static final int SLIDE_BORDER_MODE_CYCLE = 1;

    /**
     * Milliseconds between automatic moves. The value is read at each repost, so a new setInterval
     * takes effect from the move after the one already pending.
     */
    private long interval = 1500;
    private boolean cycle = true;
    private int slideBorderMode = SLIDE_BORDER_MODE_NONE;
    private boolean stopScrollWhenTouch = true;
    private boolean autoScroll = false;
    /**
     * Set only when a touch paused a running auto-scroll. Lifting the finger therefore restarts
     * scrolling only in that case, never when auto-scroll was off before the touch.
     */
    private boolean stoppedByTouch = false;
    /**
     * X position of the last ACTION_DOWN, compared on each move to tell which way the finger is
     * dragging.
     */
    private float downX;
    /**
     * Bound to the main looper, so scrollOnce always runs on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {
            scrollOnce();
            // Reposts itself only while autoScroll is true. stopAutoScroll clears both the flag
            // and the pending post, which ends the chain.
            if (autoScroll) {
                handler.postDelayed(this, interval);
            }
        }
    };

    public AutoScrollViewPager(Context context) {
        this(context, null);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScroller(context);
    }

    private void setScroller(Context context) {
        try {
            // Both fields are private to ViewPager. If either name is absent, the catch below
            // leaves the stock scroller in place.
            Field scroller = ViewPager.class.getDeclaredField("mScroller");
            scroller.setAccessible(true);
            Field interpolator = ViewPager.class.getDeclaredField("sInterpolator");
            interpolator.setAccessible(true);
            // get(null) reads the static field, so the new scroller is built with the pager's own
            // interpolator.
            scroller.set(this, new CustomDurationScroller(context, (Interpolator) interpolator.get(null)));
        } catch (ReflectiveOperationException e) {
            // The pager keeps its own scroller.
        }
    }

    public void startAutoScroll() {
        autoScroll = true;
        // Clearing first keeps repeated starts from stacking several chains of posts, which would
        // turn pages more often than once per interval.
        handler.removeCallbacks(scrollRunnable);
        handler.postDelayed(scrollRunnable, interval);
    }

    public void stopAutoScroll() {
        autoScroll = false;
        handler.removeCallbacks(scrollRunnable);
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public void setCycle(boolean cycle) {
        this.cycle = cycle;
    }

    public void setSlideBorderMode(int slideBorderMode) {
        this.slideBorderMode = slideBorderMode;
    }

    public void setStopScrollWhenTouch(boolean stopScrollWhenTouch) {
        this.stopScrollWhenTouch = stopScrollWhenTouch;
    }

    /** Moves one page on; past the last page it wraps to the first only when cycle is on. */
    void scrollOnce() {
        PagerAdapter adapter = getAdapter();
        // No adapter counts as zero pages.
        int count = adapter == null ? 0 : adapter.getCount();
        // With zero or one page there is nowhere to move.
        if (count <= 1) {
            return;
        }
        int next = getCurrentItem() + 1;
        // With 4 pages and page 3 shown, next is 4, which is past the end. With cycle on the pager
        // jumps to page 0; with it off the page stays, and the runnable keeps firing without
        // effect.
        if (next >= count) {
            if (cycle) {
                setCurrentItem(0, true);
            }
        } else {
            setCurrentItem(next, true);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (stopScrollWhenTouch) {
            // Pauses only when auto-scroll was running, so a touch never starts scrolling that was
            // off.
            if (action == MotionEvent.ACTION_DOWN && autoScroll) {
                stoppedByTouch = true;
                stopAutoScroll();
            } else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && stoppedByTouch) {
                // CANCEL counts as a lift too, so a gesture taken over by a parent still resumes
                // scrolling.
                stoppedByTouch = false;
                startAutoScroll();
            }
        }
        if (slideBorderMode == SLIDE_BORDER_MODE_CYCLE && getAdapter() != null) {
            if (action == MotionEvent.ACTION_DOWN) {
                downX = ev.getX();
            } else if (action == MotionEvent.ACTION_MOVE) {
                int last = getAdapter().getCount() - 1;
                int current = getCurrentItem();
                // last > 0 requires at least two pages. A drag right on page 0 (x grows past
                // downX) jumps to the last page, and a drag left on the last page jumps to page 0.
                // For example, with 5 pages, dragging right from page 0 shows page 4.
                if (last > 0 && ((current == 0 && ev.getX() > downX) || (current == last && ev.getX() < downX))) {
                    setCurrentItem(current == 0 ? last : 0, true);
                    // Consuming the move keeps the pager from also dragging the page it just left.
                    return true;
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops any pending move so the runnable does not fire while the view is detached.
        handler.removeCallbacks(scrollRunnable);
        super.onDetachedFromWindow();
    }

    /** Starts the auto-scroll with its first move after the given delay in milliseconds. */
    public void startAutoScroll(int delayMillis) {
        autoScroll = true;
        handler.removeCallbacks(scrollRunnable);
        // Only the first move uses delayMillis; every later one still waits interval.
        handler.postDelayed(scrollRunnable, delayMillis);
    }

    /** Stretches the page-change animation by the given factor. */
    public void setScrollDurationFactor(double factor) {
        try {
            Field scroller = ViewPager.class.getDeclaredField("mScroller");
            scroller.setAccessible(true);
            Object value = scroller.get(this);
            // When setScroller's swap failed, the field holds the stock scroller and the factor is
            // ignored.
            if (value instanceof CustomDurationScroller) {
                ((CustomDurationScroller) value).setDurationScale(factor);
            }
        } catch (ReflectiveOperationException e) {
            // The pager keeps its own scroller.
        }
    }
}
