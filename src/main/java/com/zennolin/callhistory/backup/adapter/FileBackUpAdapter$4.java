package com.zennolin.callhistory.backup.adapter;

import android.content.DialogInterface;

class FileBackUpAdapter$4 implements DialogInterface.OnClickListener {
    @Override
    public void onClick(final DialogInterface dialogInterface, final int n) {
        // Cancels the dialog whatever button index n is.
        dialogInterface.cancel();
    }
}
