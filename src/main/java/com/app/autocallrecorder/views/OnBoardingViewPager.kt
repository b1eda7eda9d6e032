/*
 * Extends ViewPager so swiping between pages can be switched off: after setPagingEnabled(false),
 * touch interception and touch handling both return false, so drags never move pages. Paging
 * starts enabled, and the null-asserted context throws on null.
 */
package com.app.autocallrecorder.views

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

class OnBoardingViewPager(context: Context?, attrs: AttributeSet?) : ViewPager(context!!, attrs) {

    private var pagingEnabled: Boolean? = true

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        return if (pagingEnabled == true) {
            super.onInterceptTouchEvent(event)
        } else false
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        return if (pagingEnabled == true) {
            super.onTouchEvent(event)
        } else false;
    }

    fun setPagingEnabled(pagingEnabled: Boolean) {
        this.pagingEnabled = pagingEnabled
    }
}
