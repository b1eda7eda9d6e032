/*
 * Fetches a banner view for an activity from the instance that AHandler.getInstance returns.
 */
package com.zennolin.callhistory.utils

import android.app.Activity
import android.view.View
import engine.app.adshandler.AHandler

object Utility {
    /** The engine's banner ad view for this activity. */
    fun getBannerView(activity: Activity): View = AHandler.getInstance().getBannerView(activity)
}
