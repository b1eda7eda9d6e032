// Stand-in for Simple-Commons' SimpleContact (library not served): one device contact with its numbers.
package com.simplemobiletools.commons.models

data class SimpleContact(
    val rawId: Int,
    val contactId: Int,
    var name: String,
    var photoUri: String,
    var phoneNumbers: ArrayList<String>
) : Comparable<SimpleContact> {

    /** By name, ignoring case; contacts without a name go last. */
    override fun compareTo(other: SimpleContact): Int {
        if (name.isEmpty() != other.name.isEmpty()) return if (name.isEmpty()) 1 else -1
        return name.compareTo(other.name, true)
    }
}
