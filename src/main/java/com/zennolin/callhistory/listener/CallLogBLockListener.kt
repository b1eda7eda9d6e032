/*
 * Empty interface that declares no callbacks, so implementers need no methods.
 */
package com.zennolin.callhistory.listener

interface CallLogBLockListener {
}
