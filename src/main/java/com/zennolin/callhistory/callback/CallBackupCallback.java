/*
 * It has a single method, so a lambda can receive the count.
 */
package com.zennolin.callhistory.callback;

/**
 * Tells a backup screen how many entries its list holds after a change.
 */
public interface CallBackupCallback {
    void onBackupResult(int count);
}
