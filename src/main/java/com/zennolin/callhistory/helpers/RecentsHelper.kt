/*
 * Builds the recent-calls list from the system call log. queryCalls runs one date-sorted query,
 * resolves each distinct number to a contact once, and turns the rows into RecentCall objects.
 * getRecentCalls runs it on a worker thread and folds the rows per number with group.
 * getCallsByNumber runs it synchronously for one number, without grouping.
 */
package com.zennolin.callhistory.helpers

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import android.provider.CallLog
import android.provider.ContactsContract
import com.zennolin.callhistory.models.RecentCall

/**
 * Reads the device's call log (CallLog.Calls), newest first, with names from the contacts.
 */
class RecentsHelper(private val context: Context) {

    /**
     * Runs off the main thread and hands the rows, one per number, to the callback on that
     * thread. Older calls of a number are folded into its newest row as neighbourIDs, newest
     * first. Null when the call log can't be read.
     */
    fun getRecentCalls(callback: (ArrayList<RecentCall>?) -> Unit) {
        Thread {
            // Any failure, such as a missing call-log permission, becomes a null list for the
            // callback.
            val calls = try {
                queryCalls(null, null)
            } catch (e: Exception) {
                null
            }
            // group runs only after a successful query, so a null result passes through unchanged.
            callback(calls?.let { group(it) })
        }.start()
    }

    /** Every logged call with this exact number, newest first. */
    fun getCallsByNumber(number: String): ArrayList<RecentCall> {
        // Runs on the calling thread. Unlike getRecentCalls, a failure gives an empty list rather
        // than null.
        return try {
            // Matches the text exactly, so the same number stored in another format is not found.
            queryCalls("${CallLog.Calls.NUMBER} = ?", arrayOf(number))
        } catch (e: Exception) {
            ArrayList()
        }
    }

    @SuppressLint("MissingPermission")
    private fun queryCalls(selection: String?, args: Array<String>?): ArrayList<RecentCall> {
        val calls = ArrayList<RecentCall>()
        // Cache of contact lookups for this query, keyed by raw number, so a number seen on many
        // rows costs only one contacts query.
        val names = HashMap<String, Pair<String, String>>()
        // The column order here fixes the indexes read below: 0 id, 1 number, 2 cached name, 3
        // cached photo, 4 date, 5 duration, 6 type, 7 account id.
        val projection = arrayOf(
            CallLog.Calls._ID, CallLog.Calls.NUMBER, CallLog.Calls.CACHED_NAME,
            CallLog.Calls.CACHED_PHOTO_URI, CallLog.Calls.DATE, CallLog.Calls.DURATION,
            CallLog.Calls.TYPE, CallLog.Calls.PHONE_ACCOUNT_ID
        )
        context.contentResolver.query(
            CallLog.Calls.CONTENT_URI, projection, selection, args, "${CallLog.Calls.DATE} DESC"
        )?.use { cursor ->
            while (cursor.moveToNext()) {
                // Rows without a number are skipped.
                val number = cursor.getString(1) ?: continue
                val contact = names.getOrPut(number) { lookupContact(number) }
                val cachedName = cursor.getString(2).orEmpty()
                // The name falls back from the contact, to the log's cached name, to the number
                // itself; an unknown 555 with no cached name shows as 555. The photo falls back
                // the same way to the cached photo. An account id that is not an integer becomes
                // -1.
                calls.add(
                    RecentCall(
                        cursor.getInt(0), number,
                        contact.first.ifEmpty { cachedName.ifEmpty { number } },
                        contact.second.ifEmpty { cursor.getString(3).orEmpty() },
                        cursor.getLong(4), cursor.getInt(5), cursor.getInt(6), ArrayList(),
                        cursor.getString(7)?.toIntOrNull() ?: -1, false
                    )
                )
            }
        }
        return calls
    }

    /** Name and photo of the contact with this number, or empty strings. */
    private fun lookupContact(number: String): Pair<String, String> {
        try {
            val uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number))
            context.contentResolver.query(
                uri, arrayOf(ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup.PHOTO_URI),
                null, null, null
            )?.use {
                // Only the first matching contact counts, with null columns turned into empty
                // strings.
                if (it.moveToFirst()) return Pair(it.getString(0).orEmpty(), it.getString(1).orEmpty())
            }
        } catch (e: Exception) {
        }
        // A blank pair means no contact, which the ifEmpty chain in queryCalls reads as a miss.
        return Pair("", "")
    }

    companion object {
        /** Keeps the newest call of each number and lists the ids of its older calls on it. */
        fun group(calls: List<RecentCall>): ArrayList<RecentCall> {
            // Insertion-ordered, so the output keeps the newest-first order of each number's first
            // call.
            val heads = LinkedHashMap<String, RecentCall>()
            for (call in calls) {
                val head = heads[call.phoneNumber]
                // The input is newest first, so the first call seen for a number is its head and
                // later ones are older. For example, calls 9 (555), 8 (777) and 7 (555) give heads
                // 9 and 8, with 7 in 9's neighbourIDs. The head's list is changed in place, so the
                // input rows are modified too.
                if (head == null) heads[call.phoneNumber] = call else head.neighbourIDs.add(call.id)
            }
            return ArrayList(heads.values)
        }
    }
}
