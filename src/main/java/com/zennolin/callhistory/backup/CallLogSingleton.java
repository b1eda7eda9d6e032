/*
 * Lazily creates one shared holder for a list of CallLog entries, using double-checked locking.
 * setCallLogs stores the given list reference as is.
 */
package com.zennolin.callhistory.backup;

import java.util.List;

public class CallLogSingleton {

    private List<CallLog> callLogs;

    private static CallLogSingleton instance;

    /**
     * The outer null check skips locking once the instance exists; the inner check stops two
     * racing threads from each creating one.
     */
    public static CallLogSingleton getInstance() {
        if (instance == null) {
            synchronized (CallLogSingleton.class) {
                if (instance == null) {
                    instance = new CallLogSingleton();
                }
            }
        }
        return instance;
    }

    public void setCallLogs(List<CallLog> callLogs) {
        this.callLogs = callLogs;
    }

}
