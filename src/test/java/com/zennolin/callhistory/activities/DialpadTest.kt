/*
 * Checks that the dialpad builds a number from key presses and places it as a call, and that the
 * manifest makes this screen answer dial intents.
 */
package com.zennolin.callhistory.activities

import android.Manifest
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.widget.EditText
import com.zennolin.callhistory.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DialpadTest {

    @Test
    fun placesACallToTheTypedNumber() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE)
        // A fake dialer resolves exactly the call intent the test expects, so the started
        // ACTION_CALL has a target. The call permission granted above serves the same path.
        val dialer = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "dialer"; name = "Dialer" } }
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_CALL, Uri.parse("tel:5550123")), dialer)
        val activity = Robolectric.buildActivity(DialpadActivity::class.java).setup().get()

        // Eight keys are pressed, 5 5 5 0 1 2 3 4, and one clear removes the last digit, leaving
        // 5550123.
        listOf(R.id.dialpad_5, R.id.dialpad_5, R.id.dialpad_5, R.id.dialpad_0, R.id.dialpad_1, R.id.dialpad_2,
            R.id.dialpad_3, R.id.dialpad_4).forEach { activity.findViewById<android.view.View>(it).performClick() }
        activity.findViewById<android.view.View>(R.id.dialpad_clear_char).performClick()
        assertEquals("5550123", activity.findViewById<EditText>(R.id.dialpad_input).text.toString())

        activity.findViewById<android.view.View>(R.id.dialpad_call_button).performClick()
        // The call is started from the activity, with the typed number as a tel: URI.
        val call = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CALL, call.action)
        assertEquals("tel:5550123", call.dataString)
        assertEquals("*", activity.findViewById<android.widget.Button>(R.id.dialpad_asterisk).text.toString())
    }

    /** The device grants the dialer role only to an app that answers DIAL, with and without a number. */
    @Test
    fun answersTheDialIntents() {
        val pm = RuntimeEnvironment.getApplication().packageManager
        // Both the plain form and the tel: form must resolve to this screen with flags 0. A null
        // result fails at the !!.
        listOf(Intent(Intent.ACTION_DIAL), Intent(Intent.ACTION_DIAL, Uri.parse("tel:5550123"))).forEach {
            assertEquals(DialpadActivity::class.java.name, pm.resolveActivity(it, 0)!!.activityInfo.name)
        }
    }
}
