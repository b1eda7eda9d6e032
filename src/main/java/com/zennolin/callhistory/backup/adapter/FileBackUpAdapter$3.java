package com.zennolin.callhistory.backup.adapter;

import android.content.DialogInterface;

import java.util.concurrent.ExecutorService;

class FileBackUpAdapter$3 implements DialogInterface.OnClickListener {
    /**
     * This must be assigned before the first click, or onClick throws a NullPointerException.
     */
    ExecutorService executor;

    @Override
    public void onClick(final DialogInterface dialogInterface, int n) {
        // The cancel is handed to the executor instead of running inside the click callback.
        this.executor.execute(new Runnable() {
            @Override
            public void run() {
                dialogInterface.cancel();
            }
        });
    }
}
