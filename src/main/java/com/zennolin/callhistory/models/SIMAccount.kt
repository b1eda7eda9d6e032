/*
 * Data holder tying a numeric id and label to a telecom PhoneAccountHandle and number.
 */
package com.zennolin.callhistory.models

import android.telecom.PhoneAccountHandle

data class SIMAccount(
    val id: Int,
    val handle: PhoneAccountHandle,
    val label: String,
    val phoneNumber: String
)
