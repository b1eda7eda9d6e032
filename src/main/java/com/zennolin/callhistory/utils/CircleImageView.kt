/*
 * Clips the normal image drawing to a circle centred in the padded content area. The Path is kept
 * as a field and reset on each draw instead of being rebuilt.
 */
package com.zennolin.callhistory.utils

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/** An ImageView whose picture is drawn inside the largest circle that fits the view. */
open class CircleImageView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    private val clip = Path()

    override fun onDraw(canvas: Canvas) {
        val w = width - paddingLeft - paddingRight
        val h = height - paddingTop - paddingBottom
        clip.reset()
        // For example, a 100x60 content area with 10 left and top padding gives centre (60, 40)
        // and radius 30.
        clip.addCircle(paddingLeft + w / 2f, paddingTop + h / 2f, minOf(w, h) / 2f, Path.Direction.CW)
        val save = canvas.save()
        canvas.clipPath(clip)
        super.onDraw(canvas)
        // Restoring to the saved count removes the clip, so later drawing on the same canvas is
        // not clipped.
        canvas.restoreToCount(save)
    }
}
