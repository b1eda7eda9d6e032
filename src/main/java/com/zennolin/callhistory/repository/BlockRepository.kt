/*
 * Wraps a Room database of BlockContact rows. Reads return DAO results on the caller's thread, and
 * deletes and inserts are queued on background threads. Lookup by number uses a last-ten-digit
 * LIKE match for longer numbers and an exact match otherwise.
 */
package com.zennolin.callhistory.repository

import android.content.Context
import android.os.AsyncTask
import androidx.lifecycle.LiveData
import androidx.room.Room
import androidx.sqlite.db.SimpleSQLiteQuery
import com.zennolin.callhistory.database.BlockContactDB
import com.zennolin.callhistory.models.BlockContact
import java.util.concurrent.Executors

class BlockRepository(context: Context?,) {
    private val dbName = "db_contact_block"
    private var database: BlockContactDB? = null

    init {
        synchronized(BlockContactDB::class.java) {
            if (database == null) {
                database = Room
                    .databaseBuilder(context!!, BlockContactDB::class.java, dbName)
                    .fallbackToDestructiveMigration()
                    .build()
            }
        }
    }



    /**
     * Deletes the given contact on an AsyncTask background thread; a null contact does nothing.
     */
    fun updateContactAsync(contact: BlockContact?) {
        object: AsyncTask<Void, Void, Void>() {
            override fun doInBackground(vararg text: Void): Void? {
                contact?.let { database?.daoAccess?.delete(it) }
                return null
            }
        }.execute()
    }


    /**
     * Example: "+91 98765 43210" cleans to "919876543210" (12 characters) and keeps "9876543210",
     * matching any stored number that ends in those digits once its spaces are removed. Numbers of
     * ten characters or fewer, or that shrink to ten or fewer after cleaning, use the exact
     * lookup. Runs on the calling thread.
     */
    fun findContactsByNumber(number: String): List<BlockContact>? {
        if (number.length > 10) {
            val cleanNumber = number.replace(" ", "").replace("+", "")
            if (cleanNumber.length > 10) {
                val last10Digits = cleanNumber.substring(cleanNumber.length - 10)

                // Match on the last 10 digits, ignoring spaces stored in the number
                val query = SimpleSQLiteQuery(
                    "SELECT * FROM `BlockContact` WHERE REPLACE(`number`, ' ', '') LIKE ?",
                    arrayOf<Any>("%$last10Digits")
                )

                return database?.daoAccess?.rawQuery(query)
            }
        }

        return getContactsByNumber(number)
    }

    private fun insertContactNow(contact: BlockContact?) {
        try {
            database?.daoAccess?.insert(contact!!)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Each call creates a new single-thread executor, so the method returns at once; insert
     * failures are only printed.
     */
    fun insertContact(contact: BlockContact?) {
        println("BlockRepository.insertTask hello block issue 001 ${contact?.number}")
        Executors.newSingleThreadExecutor().execute {
            insertContactNow(contact)
        }
    }

    // Observable list of contacts with the same number
    fun observeContactsByNumber(number: String): LiveData<List<BlockContact>>? {
        return database?.daoAccess?.observeByNumber(number)
    }

    // Snapshot list from the DB (no observation)
    fun getContactsByNumber(number: String): List<BlockContact>? {
        return database?.daoAccess?.getByNumber(number)
    }

    // Observable all contacts
    fun observeAllContacts(): LiveData<List<BlockContact>>? {
        return database?.daoAccess?.observeAll()
    }


}
