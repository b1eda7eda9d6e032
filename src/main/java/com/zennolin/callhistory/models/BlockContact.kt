/*
 * Room entity storing one blocked contact; the unique index on number allows at most one row per
 * number.
 */
package com.zennolin.callhistory.models

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import java.io.Serializable

@Entity(indices = [Index(value = ["number"], unique = true)])
data class BlockContact(
    @ColumnInfo(name = "name") var name: String,
    @ColumnInfo(name = "photoUri") var photoUri: String,
    @ColumnInfo(name = "number") var number: String
    ) : Serializable {

    /**
     * Stays 0 until Room generates an id on insert.
     */
    @PrimaryKey(autoGenerate = true)
    var id: Int = 0
}
