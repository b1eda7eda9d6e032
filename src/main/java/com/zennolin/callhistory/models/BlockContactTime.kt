/*
 * Room entity pairing a number with a Long time; unlike BlockContact, number is not unique here.
 */
package com.zennolin.callhistory.models

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import java.io.Serializable

@Entity
class BlockContactTime (
    @ColumnInfo(name = "number") val number: String,
    @ColumnInfo(name = "time") val time: Long
) : Serializable {

    @PrimaryKey(autoGenerate = true)
    var id: Int = 0
}
