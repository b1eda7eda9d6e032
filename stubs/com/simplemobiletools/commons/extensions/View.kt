// Stand-in for Simple-Commons' View and EditText extensions (library not served).
@file:JvmName("ViewKt")

package com.simplemobiletools.commons.extensions

import android.view.HapticFeedbackConstants
import android.view.View
import android.widget.EditText

/** beVisibleIf */
fun View.d(beVisible: Boolean) {
    visibility = if (beVisible) View.VISIBLE else View.GONE
}

/** performHapticFeedback: a key tap, whatever the system's touch-feedback setting. */
fun View.g() = performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING)

/** value: the trimmed text. */
fun EditText.a() = text.toString().trim()
