/*
 * Builds a bottom-sheet dialog that opens at nearly full screen height and skips the collapsed
 * state. It also clears the sheet container's background so only the inflated layout draws, and
 * empties a view cache when the view is destroyed. onViewCreated must run after the view is
 * attached to the sheet container, because it reads the view's parent.
 */
package com.zennolin.callhistory.bottomsheetfragment

import android.app.Dialog
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.View
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import engine.app.adshandler.AHandler
import java.util.LinkedHashMap

abstract class BaseBottomDialogFragment : BottomSheetDialogFragment() {
    open var viewCache: MutableMap<Int, View> = LinkedHashMap()

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Calculate peek height as 95% of screen height
        val screenHeight = requireContext().resources.displayMetrics.heightPixels
        // Example: a 2000 px tall screen gives a peek height of 1900 px.
        val peekHeight = (screenHeight * 0.95).toInt()

        // Create the BottomSheetDialog directly instead of calling super
        val bottomSheetDialog = BottomSheetDialog(requireContext(), theme).apply {
            behavior.apply {
                this.peekHeight = peekHeight
                // With skipCollapsed set, dragging the sheet down hides it instead of stopping at
                // the peek height.
                skipCollapsed = true
            }
        }

        return bottomSheetDialog
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Make the sheet container transparent
        val parent = view.parent as View
        // Clearing the tint mode, tint list and color together leaves nothing drawn behind the
        // content.
        parent.backgroundTintMode = PorterDuff.Mode.CLEAR
        parent.backgroundTintList = ColorStateList.valueOf(Color.TRANSPARENT)
        parent.setBackgroundColor(Color.TRANSPARENT)
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Emptying the cache here drops references to views of the destroyed hierarchy.
        clearViewCache()
    }

    /**
     * Clear all cached views
     */
    open fun clearViewCache() {
        viewCache.clear()
    }

    fun loadAdView(): View? {
        // activity is null once the fragment is detached, and the result is nullable.
        return AHandler.getInstance().getBannerView(activity)
    }

    fun showAd() {
        AHandler.getInstance().showFullAds(activity, false)
    }
}
