/*
 * Room database declaring CallDetailsBackup as its only table at schema version 1.
 */
package com.zennolin.callhistory.backup.db;

import androidx.room.Database;
import androidx.room.RoomDatabase;

@Database(entities = {CallDetailsBackup.class}, version = 1)
public abstract class AppDatabase extends RoomDatabase {

}
