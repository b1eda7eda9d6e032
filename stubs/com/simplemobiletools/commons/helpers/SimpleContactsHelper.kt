// Stand-in for Simple-Commons' SimpleContactsHelper (library not served): reads the device's contacts.
package com.simplemobiletools.commons.helpers

import android.content.Context
import android.provider.ContactsContract.CommonDataKinds.Phone
import android.provider.ContactsContract.Data
import com.simplemobiletools.commons.models.SimpleContact

class SimpleContactsHelper(val context: Context) {

    /**
     * Every contact with at least one phone number (only the starred ones with favoritesOnly),
     * sorted by name. Runs on the calling thread; without the contacts permission the list is empty.
     */
    fun getAvailableContacts(favoritesOnly: Boolean, callback: (ArrayList<SimpleContact>) -> Unit) {
        // The library runs this lookup on a background thread, but here the query and the callback
        // both finish before the call returns, so a caller on the main thread waits for the
        // contacts query.
        val contacts = LinkedHashMap<Int, SimpleContact>()
        val projection = arrayOf(Phone.RAW_CONTACT_ID, Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.PHOTO_THUMBNAIL_URI, Phone.NUMBER)
        val selection = if (favoritesOnly) "${Phone.STARRED} = 1" else null
        try {
            context.contentResolver.query(Phone.CONTENT_URI, projection, selection, null, null)?.use { cursor ->
                while (cursor.moveToNext()) {
                    val number = cursor.getString(4) ?: continue
                    val rawId = cursor.getInt(0)
                    val contact = contacts.getOrPut(rawId) {
                        SimpleContact(rawId, cursor.getInt(1), cursor.getString(2) ?: "", cursor.getString(3) ?: "", ArrayList())
                    }
                    if (!contact.phoneNumbers.contains(number)) contact.phoneNumbers.add(number)
                }
            }
        } catch (e: SecurityException) {
            // no contacts permission: nothing to read
        }
        callback(ArrayList(contacts.values.sorted()))
    }

    fun c(favoritesOnly: Boolean, callback: (ArrayList<SimpleContact>) -> Unit) = getAvailableContacts(favoritesOnly, callback)

    /** The lookup key of the contact that holds the given raw contact id, or "" when there is none. */
    fun getContactLookupKey(contactId: String): String {
        try {
            context.contentResolver.query(Data.CONTENT_URI, arrayOf(Data.LOOKUP_KEY), "${Data.RAW_CONTACT_ID} = ?", arrayOf(contactId), null)?.use {
                if (it.moveToFirst()) return it.getString(0) ?: ""
            }
        } catch (e: SecurityException) {
        }
        return ""
    }

    fun e(contactId: String) = getContactLookupKey(contactId)
}
