/*
 * A view whose height is the top system-window inset it last received, returning those insets
 * consumed.
 */
package com.zennolin.callhistory.activities

import android.content.Context
import android.view.View
import android.view.WindowInsets

class StatusBarView(context: Context?) : View(context) {
    private var statusBarHeight = 0

    override fun onApplyWindowInsets(insets: WindowInsets): WindowInsets {
        statusBarHeight = insets.systemWindowInsetTop
        return insets.consumeSystemWindowInsets()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Height stays 0 until insets are first applied; width follows the parent's measure spec.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), statusBarHeight)
    }
}
