// Compile-only stand-in for the platform's hidden ITelephony (android-all 15 lacks these two): removed from target/classes after compiling.
package com.android.internal.telephony;

public interface ITelephony {
    boolean endCall();

    void silenceRinger();
}
