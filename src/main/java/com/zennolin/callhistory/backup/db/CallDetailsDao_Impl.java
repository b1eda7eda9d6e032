/*
 * Implements the DAO on a RoomDatabase by preparing three reusable SQL statements: an insert of a
 * CallDetailsBackup row, a delete of every row, and a delete by uniqueId. The insertion adapter
 * maps each getter to a numbered placeholder and binds SQL NULL for any null string.
 */
package com.zennolin.callhistory.backup.db;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Collections;
import java.util.List;

public final class CallDetailsDao_Impl implements CallDetailsDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<CallDetailsBackup> __insertionAdapterOfCallDetailsBackup;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByUniqueId;

  public CallDetailsDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCallDetailsBackup = new EntityInsertionAdapter<CallDetailsBackup>(__db) {
    @Override
    public void bind(final SupportSQLiteStatement statement, final CallDetailsBackup callDetailsBackup) {
        // Placeholders 1 to 7 must match the column order in createQuery. id 0 passes through
        // nullif and becomes NULL, so SQLite picks the key; any other id is inserted as given.
        statement.bindLong(1, (long) callDetailsBackup.getId());
        if (callDetailsBackup.getUniqueId() == null) {
            statement.bindNull(2);
        } else {
            statement.bindString(2, callDetailsBackup.getUniqueId());
        }
        if (callDetailsBackup.getCallName() == null) {
            statement.bindNull(3);
        } else {
            statement.bindString(3, callDetailsBackup.getCallName());
        }
        if (callDetailsBackup.getPhoneNumber() == null) {
            statement.bindNull(4);
        } else {
            statement.bindString(4, callDetailsBackup.getPhoneNumber());
        }
        if (callDetailsBackup.getCallType() == null) {
            statement.bindNull(5);
        } else {
            statement.bindString(5, callDetailsBackup.getCallType());
        }
        if (callDetailsBackup.getCallDuration() == null) {
            statement.bindNull(6);
        } else {
            statement.bindString(6, callDetailsBackup.getCallDuration());
        }
        if (callDetailsBackup.getCallDayTime() == null) {
            statement.bindNull(7);
        } else {
            statement.bindString(7, callDetailsBackup.getCallDayTime());
        }
    }

    @Override
    public String createQuery() {
        // OR ABORT makes a primary key clash fail the statement and undo its changes, rather than
        // replace the existing row.
        return "INSERT OR ABORT INTO `CallDetailsBackup` (`id`,`uniqueId`,`Name`,`Number`,`callType`,`callDuration`,`callDayTime`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
    }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
    @Override
    public String createQuery() {
        return "DELETE FROM CallDetailsBackup";
    }
    };
    this.__preparedStmtOfDeleteByUniqueId = new SharedSQLiteStatement(__db) {
    @Override
    public String createQuery() {
        // The single placeholder takes the uniqueId to match, and every row sharing it is deleted.
        return "DELETE FROM CallDetailsBackup WHERE uniqueId = ?";
    }
    };
  }

  /**
   * No type converters are needed, since every column is an int or a String.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
