/*
 * Room access for BlockContactTime rows: insert, delete, and an observable LiveData lookup by
 * number.
 */
package com.zennolin.callhistory.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import com.zennolin.callhistory.models.BlockContactTime
import java.io.Serializable

@Dao
interface DaoAccessTime : Serializable {
    /**
     * With no conflict strategy Room aborts, so inserting a row with a conflicting key throws.
     */
    @Insert
    fun insert(contact: BlockContactTime)

    @Query("SELECT * FROM BlockContactTime WHERE number = :num")
    fun observeByNumber(num: String): LiveData<List<BlockContactTime>>?

    @Delete
    fun delete(contact: BlockContactTime)
}
