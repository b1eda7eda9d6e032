package com.zennolin.callhistory.calldorado

import android.Manifest
import android.content.Intent
import android.provider.CallLog
import android.view.View
import com.calldorado.Calldorado
import com.zennolin.callhistory.R
import com.zennolin.callhistory.activities.CallDetailsActivity
import com.zennolin.callhistory.activities.CallDetailsTest.Companion.waitFor
import com.zennolin.callhistory.activities.MainActivity
import com.zennolin.callhistory.activities.SplashActivityV3
import com.zennolin.callhistory.helpers.TestCallLogProvider
import com.zennolin.callhistory.models.RecentCall
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSettings

@RunWith(RobolectricTestRunner::class)
class AftercallTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun detailsOfTheAfterCallViewListTheNumbersRecentCalls() {
        TestCallLogProvider.install()
        shadowOf(app).grantPermissions(
            Manifest.permission.READ_CALL_LOG, Manifest.permission.WRITE_CALL_LOG, Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_CONTACTS, Manifest.permission.ANSWER_PHONE_CALLS, Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.CALL_PHONE, Manifest.permission.POST_NOTIFICATIONS
        )
        ShadowSettings.setCanDrawOverlays(true)
        TestCallLogProvider.addCall(app, "5550002", CallLog.Calls.OUTGOING_TYPE, 1_000)
        TestCallLogProvider.addCall(app, "5550001", CallLog.Calls.MISSED_TYPE, 2_000)
        TestCallLogProvider.addCall(app, "5550001", CallLog.Calls.INCOMING_TYPE, 3_000)

        // The call with 5550001 has just ended: the stand-in builds the app's after-call view.
        val view = Calldorado.createAftercallView(app, "5550001")!!
        view.findViewById<View>(R.id.btnViewDetail).performClick()
        val splash = shadowOf(app).nextStartedActivity
        assertEquals(SplashActivityV3::class.java.name, splash.component!!.className)
        assertTrue(splash.getBooleanExtra("FROM_CDO_AFTERCALL", false))

        // The start path hands the flag on to the main screen, which opens the latest call's details.
        Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java)
            .putExtra("FROM_CDO_AFTERCALL", true)).setup()
        var details: Intent? = null
        waitFor {
            generateSequence { shadowOf(app).nextStartedActivity }
                .firstOrNull { it.component?.className == CallDetailsActivity::class.java.name }?.let { details = it }
            details != null
        }
        @Suppress("UNCHECKED_CAST", "DEPRECATION")
        val calls = details!!.getSerializableExtra("CONTACT_PHOTO_LIST") as ArrayList<RecentCall>
        assertEquals(listOf(3_000L, 2_000L), calls.map { it.startTS })
        assertTrue(calls.all { it.phoneNumber == "5550001" })
    }
}
