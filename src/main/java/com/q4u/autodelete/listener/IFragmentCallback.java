/*
 * It has one method, so a lambda or an anonymous class can receive the count.
 */
package com.q4u.autodelete.listener;

/**
 * Told the number of call-log rows a list fragment loaded.
 */
public interface IFragmentCallback {
    void onCountUpdated(int count);
}
