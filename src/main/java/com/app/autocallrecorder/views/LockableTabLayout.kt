/*
 * Extends Material TabLayout with a lock that stops the user changing tabs.
 * setPagingEnabled(false) sets the lock, and while it is set isEnabled, onInterceptTouchEvent,
 * onTouchEvent and performClick all return false without calling the superclass.
 */
package com.app.autocallrecorder.views

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.google.android.material.tabs.TabLayout

class LockableTabLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : TabLayout(context, attrs) {
    // Holds the inverse of the flag passed to setPagingEnabled
    private var pagingLocked = false
    override fun newTab(): Tab {
        val tab = super.newTab()
        // Each tab made through newTab gets this listener. Returning true while locked consumes
        // the touch before the tab view handles it, and returning false when unlocked lets the tab
        // react normally.
        tab.view.setOnTouchListener { t: View?, event: MotionEvent? ->
            isTouchAllowed(
                this,
                t,
                event
            )

        }
        return tab
    }

    private fun isTouchAllowed(tabLayout: LockableTabLayout, v: View?, event: MotionEvent?): Boolean {
        return tabLayout.pagingLocked
    }

    override fun isEnabled(): Boolean {
        return !pagingLocked && super.isEnabled()
    }

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        return !pagingLocked && super.onInterceptTouchEvent(ev)
    }

    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        return !pagingLocked && super.onTouchEvent(ev)
    }

    override fun performClick(): Boolean {
        return !pagingLocked && super.performClick()
    }

    fun setPagingEnabled(enabled: Boolean) {
        pagingLocked = !enabled
    }
}
