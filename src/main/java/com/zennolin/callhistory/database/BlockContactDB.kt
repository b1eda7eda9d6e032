/*
 * Room database holding only the BlockContact table at schema version 1, with its DAO exposed
 * through a property that Room generates.
 */
package com.zennolin.callhistory.database

import androidx.room.Database
import androidx.room.RoomDatabase
import com.zennolin.callhistory.dao.DaoAccess
import com.zennolin.callhistory.models.BlockContact

@Database(entities = [BlockContact::class], version = 1)
abstract class BlockContactDB : RoomDatabase() {
    abstract val daoAccess: DaoAccess?
}
