/*
 * Room entity for one backed-up call, one table row per object; every column except the id holds
 * text. It is Serializable, so an object can be written whole through Java serialization.
 */
package com.zennolin.callhistory.backup.db;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.io.Serializable;

@Entity
public class CallDetailsBackup implements Serializable {

    /**
     * With autoGenerate, an id of 0 is bound as NULL on insert so SQLite assigns the next row id;
     * pass 0 for a new row.
     */
    @PrimaryKey(autoGenerate = true)
    private int id;

    @ColumnInfo(name = "uniqueId")
    private String uniqueId;

    /**
     * Stored under the column Name, not callName, just as phoneNumber uses Number; SQL must use
     * these column names.
     */
    @ColumnInfo(name = "Name")
    private String callName;

    @ColumnInfo(name = "Number")
    private String phoneNumber;

    @ColumnInfo(name = "callType")
    private String callType;

    @ColumnInfo(name = "callDuration")
    private String callDuration;

    @ColumnInfo(name = "callDayTime")
    private String callDayTime;

    public CallDetailsBackup(int id, String uniqueId, String callName, String phoneNumber, String callType, String callDuration, String callDayTime) {
        this.id = id;
        this.uniqueId = uniqueId;
        this.callName = callName;
        this.phoneNumber = phoneNumber;
        this.callType = callType;
        this.callDuration = callDuration;
        this.callDayTime = callDayTime;
    }

    public String getCallDayTime() {
        return callDayTime;
    }

    public String getCallDuration() {
        return callDuration;
    }

    public String getCallType() {
        return callType;
    }

    public int getId() {
        return id;
    }

    public String getCallName() {
        return callName;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getUniqueId() {
        return uniqueId;
    }
}
