/*
 * Speed-dial slot; hasNumber treats a blank or whitespace-only number as empty.
 */
package com.zennolin.callhistory.models

data class SpeedDial(
        val id: Int,
        var number: String,
        var displayName: String
) {
    fun hasNumber() = number.trim().isNotEmpty()
}
