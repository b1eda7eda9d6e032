/*
 * A ViewPager whose touch-driven swiping can be switched by a flag, with the normal pager behavior
 * otherwise.
 */
package com.app.autocallrecorder.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class CustomViewPager extends ViewPager {

    /**
     * Touch handling and isEnabled pass through to ViewPager only while this is true.
     * setPagingEnabled stores the opposite of its argument, so after setPagingEnabled(true)
     * touches are not handled.
     */
    private boolean pagingLocked = true;

    public CustomViewPager(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public boolean isEnabled() {
        return this.pagingLocked && super.isEnabled();
    }

    public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        return this.pagingLocked && super.onInterceptTouchEvent(motionEvent);
    }

    public boolean onTouchEvent(MotionEvent motionEvent) {
        return this.pagingLocked && super.onTouchEvent(motionEvent);
    }

    public void setPagingEnabled(boolean z) {
        this.pagingLocked = !z;
    }
}
