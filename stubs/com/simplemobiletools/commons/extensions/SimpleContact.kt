// Stand-in for Simple-Commons' SimpleContact extensions (library not served).
@file:JvmName("SimpleContactKt")

package com.simplemobiletools.commons.extensions

import android.telephony.PhoneNumberUtils
import com.simplemobiletools.commons.models.SimpleContact

/** doesContainPhoneNumber: whether one of the numbers, digits only, contains the given one. */
fun SimpleContact.b(text: String): Boolean {
    val wanted = PhoneNumberUtils.normalizeNumber(text)
    return wanted.isNotEmpty() && phoneNumbers.any { PhoneNumberUtils.normalizeNumber(it).contains(wanted) }
}
