/*
 * Room DAO interface for the CallDetailsBackup table; it declares no methods.
 */
package com.zennolin.callhistory.backup.db;

import androidx.room.Dao;

@Dao
public interface CallDetailsDao {
}
