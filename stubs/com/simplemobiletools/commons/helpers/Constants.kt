// Stand-in for Simple-Commons' helpers/Constants (library not served): the SDK checks the app calls.
package com.simplemobiletools.commons.helpers

import android.os.Build

fun isMarshmallowPlus() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M

fun isQPlus() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
