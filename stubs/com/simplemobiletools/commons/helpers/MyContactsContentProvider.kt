// Stand-in for Simple-Commons' MyContactsContentProvider (library not served): contacts a companion app shares.
package com.simplemobiletools.commons.helpers

import android.content.Context
import android.database.Cursor
import android.net.Uri
import com.simplemobiletools.commons.models.SimpleContact
import org.json.JSONArray

class MyContactsContentProvider {
    companion object b {
        const val AUTHORITY = "com.simplemobiletools.commons.contactsprovider"
        val CONTACTS_CONTENT_URI: Uri = Uri.parse("content://$AUTHORITY/contacts")

        const val COL_RAW_ID = "raw_id"
        const val COL_CONTACT_ID = "contact_id"
        const val COL_NAME = "name"
        const val COL_PHOTO_URI = "photo_uri"
        /** A JSON array of the numbers, as strings. */
        const val COL_PHONE_NUMBERS = "phone_numbers"

        /** The contacts in the cursor (the caller keeps and closes it); empty for a null cursor. */
        @JvmStatic
        fun getSimpleContacts(context: Context, cursor: Cursor?): ArrayList<SimpleContact> {
            val contacts = ArrayList<SimpleContact>()
            if (cursor == null || !cursor.moveToFirst()) return contacts
            do {
                val numbers = ArrayList<String>()
                val json = JSONArray(cursor.getString(cursor.getColumnIndexOrThrow(COL_PHONE_NUMBERS)) ?: "[]")
                for (i in 0 until json.length()) numbers.add(json.getString(i))
                contacts.add(
                    SimpleContact(
                        cursor.getInt(cursor.getColumnIndexOrThrow(COL_RAW_ID)),
                        cursor.getInt(cursor.getColumnIndexOrThrow(COL_CONTACT_ID)),
                        cursor.getString(cursor.getColumnIndexOrThrow(COL_NAME)) ?: "",
                        cursor.getString(cursor.getColumnIndexOrThrow(COL_PHOTO_URI)) ?: "",
                        numbers
                    )
                )
            } while (cursor.moveToNext())
            return contacts
        }

        @JvmStatic
        fun b(context: Context, cursor: Cursor?) = getSimpleContacts(context, cursor)
    }
}
