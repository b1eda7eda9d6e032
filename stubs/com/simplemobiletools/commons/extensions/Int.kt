// Stand-in for Simple-Commons' Int extensions (library not served).
@file:JvmName("IntKt")

package com.simplemobiletools.commons.extensions

import android.content.Context
import android.graphics.Color
import android.text.format.DateFormat
import android.text.format.DateUtils
import java.util.Locale

/** getFormattedDuration: seconds as "mm:ss", or "h:mm:ss" from one hour on. */
fun Int.f(): String {
    val hours = this / 3600
    val minutes = this % 3600 / 60
    val seconds = this % 60
    return if (hours > 0) String.format(Locale.getDefault(), "%d:%02d:%02d", hours, minutes, seconds)
    else String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds)
}

/** getContrastColor: dark text on a light colour, white on a dark one. */
fun Int.e(): Int {
    val luminance = (299 * Color.red(this) + 587 * Color.green(this) + 114 * Color.blue(this)) / 1000
    return if (luminance >= 149) 0xFF212121.toInt() else Color.WHITE
}

/**
 * formatDateOrTime of a time stamp in seconds: the time alone for today, else the date, followed
 * by the time unless hideTimeAtOtherDays.
 */
fun Int.d(context: Context, hideTimeAtOtherDays: Boolean): String {
    val millis = this * 1000L
    val time = DateFormat.getTimeFormat(context).format(millis)
    if (DateUtils.isToday(millis)) return time
    val date = DateFormat.getDateFormat(context).format(millis)
    return if (hideTimeAtOtherDays) date else "$date, $time"
}
