/*
 * Exercises the after-call path under Robolectric. setUp fills the test call log with three calls:
 * one to 5550002 at 1000, then a missed call at 2000 and an incoming call at 3000 from 5550001. It
 * also grants the main screen's permissions. callEnds plays a ring and a hang-up as phone-state
 * broadcasts, which the stubbed Calldorado's receiver, once started, turns into an after-call.
 * started picks the next launched screen of a given class. The tests press the after-call view's
 * detail button or the after-call screen's search, or follow an unknown caller through the start
 * screens, and check the intents that get started.
 */
package com.zennolin.callhistory.calldorado

import android.app.Activity
import android.content.Intent
import android.provider.CallLog
import android.provider.ContactsContract
import android.telephony.TelephonyManager
import android.view.View
import com.app.dashboardnew.fragments.NumberLocatorTest
import com.calldorado.Calldorado
import com.calldorado.ui.aftercall.CallerIdActivity
import com.zennolin.callhistory.R
import com.zennolin.callhistory.activities.CallDetailsActivity
import com.zennolin.callhistory.activities.CallDetailsTest.Companion.waitFor
import com.zennolin.callhistory.activities.MainActivity
import com.zennolin.callhistory.activities.SplashActivityV3
import com.zennolin.callhistory.activities.TransLaunchFullAdsActivity
import com.zennolin.callhistory.helpers.TestCallLogProvider
import com.zennolin.callhistory.models.RecentCall
import com.zennolin.callhistory.utils.Prefs
import engine.app.fcm.GCMPreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AftercallTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        TestCallLogProvider.installForMainScreen(app)
        TestCallLogProvider.addCall(app, "5550002", CallLog.Calls.OUTGOING_TYPE, 1_000)
        TestCallLogProvider.addCall(app, "5550001", CallLog.Calls.MISSED_TYPE, 2_000)
        TestCallLogProvider.addCall(app, "5550001", CallLog.Calls.INCOMING_TYPE, 3_000)
    }

    /** A call from the number rings and ends, as the phone broadcasts it to the app's receivers. */
    private fun callEnds(number: String) {
        // Ringing comes first, then idle. The stubbed CallEndReceiver marks a call on any non-idle
        // state and keeps the incoming number. Only the later idle state makes it call
        // showAftercall, which also stores the number as the last call's.
        listOf(TelephonyManager.EXTRA_STATE_RINGING, TelephonyManager.EXTRA_STATE_IDLE).forEach {
            app.sendBroadcast(Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, it).putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number))
            // Runs the broadcast queued on the main looper before the next state is sent, so the
            // receiver sees the two states in order.
            ShadowLooper.idleMainLooper()
        }
    }

    /**
     * Takes started intents off Robolectric's queue until one names the class. Each intent taken
     * is removed, so an earlier screen skipped here cannot be found by a later call.
     */
    private fun started(className: String): Intent {
        var found: Intent? = null
        waitFor {
            // generateSequence ends at the first null, when the queue is empty. A pass with no
            // match leaves found null, so the check handed to waitFor reports false.
            found = generateSequence { shadowOf(app).nextStartedActivity }.firstOrNull { it.component?.className == className }
            found != null
        }
        return found!!
    }

    @Test
    fun detailsOfTheAfterCallViewListTheCallersRecentCalls() {
        callEnds("5550001")
        // The stubbed Calldorado builds this view only through a factory the app has registered
        // and returns null otherwise, which !! turns into a test failure.
        Calldorado.createAftercallView(app, "5550001")!!.findViewById<View>(R.id.btnViewDetail).performClick()

        @Suppress("UNCHECKED_CAST", "DEPRECATION")
        val calls = started(CallDetailsActivity::class.java.name).getSerializableExtra("CONTACT_PHOTO_LIST") as ArrayList<RecentCall>
        // Only 5550001's calls are expected, newest first: the incoming one at 3000, then the
        // missed one at 2000. The outgoing call to 5550002 is left out.
        assertEquals(listOf(3_000L, 2_000L), calls.map { it.startTS })
        assertTrue(calls.all { it.phoneNumber == "5550001" })
    }

    @Test
    fun searchShowsTheCallersNameAfterTheAfterCallScreenCloses() {
        // The stubbed search looks the number up through ContactsContract's PhoneLookup, so the
        // name the test expects, Ann, has to come from this provider.
        Robolectric.setupContentProvider(NumberLocatorTest.Contacts::class.java, ContactsContract.AUTHORITY)
        callEnds("5550100")
        val afterCall = Intent(app, CallerIdActivity::class.java).putExtra(CallerIdActivity.EXTRA_NUMBER, "5550100")
        val screen = Robolectric.buildActivity(CallerIdActivity::class.java, afterCall).setup().get()
        screen.findViewById<View>(R.id.btnSearch).performClick()

        assertTrue(screen.isFinishing)
        // The stubbed search toasts the contact's name on a match and a fixed no-result text
        // otherwise, so this assertion checks that the look-up found the number.
        assertEquals("Ann", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aCallerWithNoHistoryGoesThroughTheStartToTheLatestCallsDetails() {
        GCMPreferences(app).setFirstTime(false)
        Prefs(app).setGrantPermission(true)
        // showAftercall returns early while any condition reads false, and every condition reads
        // false until stored. Both conditions must therefore be accepted here.
        Calldorado.a(app, hashMapOf(Calldorado.Condition.EULA to true, Calldorado.Condition.PRIVACY_POLICY to true))
        // 5559999 has no call in the log, unlike 5550001 and 5550002.
        callEnds("5559999")
        Calldorado.createAftercallView(app, "5559999")!!.findViewById<View>(R.id.btnViewDetail).performClick()

        // splash, then the launch screen, then the main screen, each handing the after-call flag on
        var intent = started(SplashActivityV3::class.java.name)
        // Each pass builds the screen the last intent named, with that intent, and expects the
        // next screen to start. SplashActivityV3 must start TransLaunchFullAdsActivity, which must
        // start MainActivity, each with FROM_CDO_AFTERCALL set.
        for (next in listOf(TransLaunchFullAdsActivity::class.java, MainActivity::class.java)) {
            @Suppress("UNCHECKED_CAST")
            Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup()
            // Advances the main looper by two seconds, running tasks posted with delays up to
            // then.
            ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS)
            intent = started(next.name)
            assertTrue(intent.getBooleanExtra("FROM_CDO_AFTERCALL", false))
        }
        Robolectric.buildActivity(MainActivity::class.java, intent).setup()

        @Suppress("UNCHECKED_CAST", "DEPRECATION")
        val calls = started(CallDetailsActivity::class.java.name).getSerializableExtra("CONTACT_PHOTO_LIST") as ArrayList<RecentCall>
        // The newest call in the log, at 3000, is from 5550001, so the details shown are that
        // caller's, not the unknown 5559999's.
        assertTrue(calls.all { it.phoneNumber == "5550001" })
    }
}
