/*
 * Feeds dialpad characters into an EditText as synthetic key-down events, so text changes go
 * through the view's own key handling.
 */
package com.zennolin.callhistory.extensions

import android.view.KeyEvent
import android.widget.EditText

fun EditText.sendKeyPress(key: Char) {
    // Any character not matched by the other branches, such as '#' or a letter, sends the pound
    // key.
    when (key) {
        '0' -> dispatchKeyEvent(this.createKeyEvent(KeyEvent.KEYCODE_0))
        '1' -> dispatchKeyEvent(this.createKeyEvent(KeyEvent.KEYCODE_1))
        '2' -> dispatchKeyEvent(this.createKeyEvent(KeyEvent.KEYCODE_2))
        '3' -> dispatchKeyEvent(this.createKeyEvent(KeyEvent.KEYCODE_3))
        '4' -> dispatchKeyEvent(this.createKeyEvent(KeyEvent.KEYCODE_4))
        '5' -> dispatchKeyEvent(this.createKeyEvent(KeyEvent.KEYCODE_5))
        '6' -> dispatchKeyEvent(this.createKeyEvent(KeyEvent.KEYCODE_6))
        '7' -> dispatchKeyEvent(this.createKeyEvent(KeyEvent.KEYCODE_7))
        '8' -> dispatchKeyEvent(this.createKeyEvent(KeyEvent.KEYCODE_8))
        '9' -> dispatchKeyEvent(this.createKeyEvent(KeyEvent.KEYCODE_9))
        '*' -> dispatchKeyEvent(this.createKeyEvent(KeyEvent.KEYCODE_STAR))
        '+' -> dispatchKeyEvent(this.createKeyEvent(KeyEvent.KEYCODE_PLUS))
        else -> dispatchKeyEvent(this.createKeyEvent(KeyEvent.KEYCODE_POUND))
    }
}

/**
 * Both times are 0 and only ACTION_DOWN is built, so no matching key-up is ever dispatched for a
 * press.
 */
fun EditText.createKeyEvent(key: Int) =
    KeyEvent(0L, 0L, KeyEvent.ACTION_DOWN, key, 0)
