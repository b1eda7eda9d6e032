package com.zennolin.callhistory.models

import java.io.Serializable

class RecentCall(
    /**
     * The Id representing a Call Object.
     */
    var id: Int,

    /**
     * The phone number as the user entered it.
     */
    var phoneNumber: String,

    /**
     * The cached name associated with the phone number, if it exists
     */
    var name: String,

    /**
     * The cached URI to look up the photo for the contact if it exists
     */
    var photoUri: String,

    /**
     * The date the event occurred, in milliseconds since the epoch
     */
    var startTS: Long,

    /**
     * The duration of the call in seconds
     */
    var duration: Int,

    /**
     * Type of the call (incoming, outgoing or missed).
     */
    var type: Int,

    var neighbourIDs: ArrayList<Int>,
    val simID: Int,

    val isFromBlock: Boolean
    ) : Serializable {

    /**
     * Equality uses only phoneNumber, so two calls with the same number are equal in sets and maps
     * whatever their id, time or type.
     */
    override fun equals(other: Any?): Boolean {
        return other?.let {
            phoneNumber == (it as RecentCall).phoneNumber
        } ?: false
    }

    /**
     * Must stay consistent with equals, so both depend on phoneNumber alone.
     */
    override fun hashCode(): Int {
        return phoneNumber.hashCode()
    }

    override fun toString(): String {
        return "RecentCall(id=$id, phoneNumber=$phoneNumber, name=$name, photoUri=$photoUri, startTS=$startTS, duration=$duration, type=$type, neighbourIDs=$neighbourIDs, simID=$simID, isFromBlock=$isFromBlock)"
    }




}
