package com.zennolin.callhistory.backup.db;

import androidx.room.SharedSQLiteStatement;

class CallDetailsDao_Impl$2 extends SharedSQLiteStatement {
    @Override
    public String createQuery() {
        // Has no WHERE clause, so it removes every stored backup row.
        return "DELETE FROM CallDetailsBackup";
    }

    protected CallDetailsDao_Impl$2() {
        super(null);
    }
}
