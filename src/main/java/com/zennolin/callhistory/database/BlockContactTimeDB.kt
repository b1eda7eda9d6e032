/*
 * Room database, separate from BlockContactDB, holding only the BlockContactTime table at schema
 * version 1 and exposing DaoAccessTime.
 */
package com.zennolin.callhistory.database

import androidx.room.Database
import androidx.room.RoomDatabase
import com.zennolin.callhistory.dao.DaoAccessTime
import com.zennolin.callhistory.models.BlockContactTime

@Database(entities = [BlockContactTime::class], version = 1)
abstract class BlockContactTimeDB : RoomDatabase() {
    abstract val daoAccessTime: DaoAccessTime?
}
