/*
 * Room data access for the BlockContact table. Writes replace conflicting rows, and reads come
 * either as LiveData that re-emits when the table changes or as blocking lists. rawQuery runs SQL
 * built by the caller.
 */
package com.zennolin.callhistory.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.RawQuery
import androidx.sqlite.db.SupportSQLiteQuery
import com.zennolin.callhistory.models.BlockContact
import java.io.Serializable

@Dao
interface DaoAccess : Serializable {

    /**
     * A row with a conflicting key is deleted and replaced instead of making the insert fail.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(contact: BlockContact)

    @Query("SELECT * FROM BlockContact")
    fun observeAll(): LiveData<List<BlockContact>>?


    @RawQuery
    fun rawQuery(query: SupportSQLiteQuery): List<BlockContact>?

    @Query("SELECT * FROM BlockContact WHERE number = :num")
    fun observeByNumber(num: String): LiveData<List<BlockContact>>?

    @Query("SELECT * FROM BlockContact WHERE number = :num")
    fun getByNumber(num: String): List<BlockContact>?

    @Delete
    fun delete(contact: BlockContact)
}
