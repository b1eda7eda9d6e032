package com.zennolin.callhistory.backup.db;

import androidx.room.SharedSQLiteStatement;

class CallDetailsDao_Impl$3 extends SharedSQLiteStatement {
    @Override
    public String createQuery() {
        // Parameter 1 is the uniqueId. Rows whose uniqueId is NULL never match.
        return "DELETE FROM CallDetailsBackup WHERE uniqueId = ?";
    }

    protected CallDetailsDao_Impl$3() {
        super(null);
    }
}
