/*
 * Callback notified when a phone number's blocked state changes.
 */
package com.zennolin.callhistory.listener

interface BlockNumberListener {
    fun onBlockStateChanged(blockState: Boolean,number: String)
}
