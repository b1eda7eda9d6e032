/*
 * Binds a keypad to a text field and places a call from what was typed. initViews sets the layout,
 * and initData then looks the views up, so it needs that layout to be in place first. Digit, star
 * and hash keys each send their character through sendKeyPress. The clear key deletes one
 * character on a click and empties the field on a long press. The call button passes the field's
 * text to startCall.
 */
package com.zennolin.callhistory.activities

import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import com.zennolin.callhistory.R
import com.zennolin.callhistory.extensions.createKeyEvent
import com.zennolin.callhistory.extensions.sendKeyPress
import com.zennolin.callhistory.extensions.startCall

/**
 * A keypad that types a number into a field and calls it.
 */
class DialpadActivity : BaseActivity() {

    private lateinit var dialpadInput: EditText

    override fun initViews() {
        setContentView(R.layout.activity_dialpad)
    }

    override fun initData() {
        dialpadInput = findViewById(R.id.dialpad_input)
        // Maps each key's view id to the character it types, so one loop gives every key the same
        // listener.
        val keys = mapOf(
            R.id.dialpad_0 to '0', R.id.dialpad_1 to '1', R.id.dialpad_2 to '2', R.id.dialpad_3 to '3',
            R.id.dialpad_4 to '4', R.id.dialpad_5 to '5', R.id.dialpad_6 to '6', R.id.dialpad_7 to '7',
            R.id.dialpad_8 to '8', R.id.dialpad_9 to '9', R.id.dialpad_asterisk to '*',
            R.id.dialpad_hashtag to '#'
        )
        keys.forEach { (id, key) ->
            findViewById<View>(id).setOnClickListener { dialpadInput.sendKeyPress(key) }
        }
        // A long press on 0 types the international prefix.
        findViewById<View>(R.id.dialpad_0).setOnLongClickListener {
            dialpadInput.sendKeyPress('+')
            // Returning true consumes the long press, so the normal click that would type 0 does
            // not follow.
            true
        }
        val clear = findViewById<View>(R.id.dialpad_clear_char)
        // Sends the field a DEL key event built by createKeyEvent, so the delete goes through the
        // field's own key handling.
        clear.setOnClickListener { dialpadInput.dispatchKeyEvent(dialpadInput.createKeyEvent(KeyEvent.KEYCODE_DEL)) }
        clear.setOnLongClickListener {
            dialpadInput.setText("")
            // Returning true here also keeps the single-character delete of the click from firing
            // after the field is cleared.
            true
        }
        findViewById<View>(R.id.dialpad_call_button).setOnClickListener { callTypedNumber() }
        findViewById<View>(R.id.back).setOnClickListener { finish() }
    }

    private fun callTypedNumber() {
        val number = dialpadInput.text.toString()
        // An empty field places no call. Any other text, even only * or #, goes to startCall as it
        // is.
        if (number.isNotEmpty()) {
            startCall(number)
        }
    }
}
