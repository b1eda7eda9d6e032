/*
 * Stores BlockContactTime rows, each a number with a timestamp, in their own Room database.
 * Deletes and inserts run on background threads, and failed inserts are only printed. Reads by
 * number come back as LiveData.
 */
package com.zennolin.callhistory.repository

import android.content.Context
import android.os.AsyncTask
import androidx.lifecycle.LiveData
import androidx.room.Room
import com.zennolin.callhistory.database.BlockContactTimeDB
import com.zennolin.callhistory.models.BlockContactTime
import java.util.concurrent.Executors

class BlockTimeRepository(context: Context?,) {
    private val dbName = "db_contact_block_time"
    private var database: BlockContactTimeDB? = null

    init {
        synchronized(BlockContactTimeDB::class.java) {
            if (database == null) {
                database = Room
                    .databaseBuilder(context!!, BlockContactTimeDB::class.java, dbName)
                    .fallbackToDestructiveMigration()
                    .build()
            }
        }
    }



    /**
     * Deletes the given row on an AsyncTask background thread; null input is ignored.
     */
    fun updateTimeAsync(contactTime: BlockContactTime?) {
        object: AsyncTask<Void, Void, Void>() {
            override fun doInBackground(vararg text: Void): Void? {
                contactTime?.let { database?.daoAccessTime?.delete(it) }
                return null
            }
        }.execute()
    }



    private fun insertTimeNow(contact: BlockContactTime?) {
        try {
            database?.daoAccessTime?.insert(contact!!)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Each call creates a new single-thread executor and returns at once. PhoneCallReceiver uses
     * this method to record each block with the current time.
     */
    fun insertTime(contact: BlockContactTime?) {
        Executors.newSingleThreadExecutor().execute {
            insertTimeNow(contact)
        }
    }


    // Observable list of block times for the same number
    fun observeTimesByNumber(number: String): LiveData<List<BlockContactTime>>? {
        return database?.daoAccessTime?.observeByNumber(number)
    }


}
