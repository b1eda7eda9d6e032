/*
 * Robolectric tests of the PIN lock. They cover the toggle n4 in SettingActivity,
 * ChangePasswordActivity that stores a PIN, PasswordPageActivity that asks for it, and recovery
 * through a security answer. The purchase state is forced through Slave.setPurchasedForTest and
 * reset after every test. started scans the activities one activity launched for one of a given
 * class. Values pass through Prefs under the keys the screens read, such as PREF_SAVE_PASSWORD.
 */
package com.app.autocallrecorder.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ToggleButton;

import org.robolectric.RuntimeEnvironment;

import com.app.autocallrecorder.R;
import com.app.autocallrecorder.utils.Prefs;
import com.zennolin.callhistory.activities.SettingActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import engine.app.server.v2.Slave;

@RunWith(RobolectricTestRunner.class)
public class PinLockTest {
    /**
     * Robolectric gives each test a fresh application, so preferences written through this context
     * do not carry over into the next test.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void unpaid() {
        // Returns the purchase flag to unpaid after every test, so the outcome does not depend on
        // test order.
        Slave.setPurchasedForTest(false);
    }

    /** The first activity started by this one of the given class, or null. */
    public static Intent started(android.app.Activity activity, Class<?> type) {
        // getNextStartedActivity removes each intent it returns, so the scan consumes every intent
        // up to and including the match; a second call sees only the ones after it.
        for (Intent intent = shadowOf(activity).getNextStartedActivity(); intent != null;
             intent = shadowOf(activity).getNextStartedActivity()) {
            if (intent.getComponent() != null && type.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    @Test
    public void theLockSwitchStaysOffWithoutThePurchase() {
        // Without the purchase, clicking n4 must leave it unchecked, show a dialog and start no
        // ChangePasswordActivity.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ToggleButton lock = settings.findViewById(R.id.n4);
        lock.performClick();

        assertFalse(lock.isChecked());
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(started(settings, ChangePasswordActivity.class));
    }

    @Test
    public void aPinIsSetAskedForOnReturnAndOnlyTheRightOneLetsIn() {
        // With the purchase forced on, the same click must start ChangePasswordActivity. That
        // intent is then replayed to drive the next screen.
        Slave.setPurchasedForTest(true);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.n4).performClick();
        Intent change = started(settings, ChangePasswordActivity.class);

        // The intent SettingActivity sent is passed on, so the changer opens with the same extras.
        ChangePasswordActivity changer = Robolectric.buildActivity(ChangePasswordActivity.class, change).setup().get();
        ((EditText) changer.findViewById(R.id.O0)).setText("1234");
        ((EditText) changer.findViewById(R.id.P0)).setText("4321");
        // Different entries in O0 and P0 must keep the screen open. Matching entries must save
        // 1234, finish, and start SetPassRecoveryActivity.
        changer.findViewById(R.id.change_password_save).performClick();
        assertFalse(changer.isFinishing());
        ((EditText) changer.findViewById(R.id.P0)).setText("1234");
        changer.findViewById(R.id.change_password_save).performClick();
        assertTrue(changer.isFinishing());
        assertNotNull(started(changer, SetPassRecoveryActivity.class));
        assertEquals("1234", Prefs.getString(context, "PREF_SAVE_PASSWORD"));

        // The app goes to the background and comes back: the lock screen asks for the PIN.
        ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
        // Pause, stop, restart, start and resume mimic leaving the app and coming back, after
        // which a PasswordPageActivity must have been started.
        controller.pause().stop().restart().start().resume();
        Intent lockIntent = started(controller.get(), PasswordPageActivity.class);

        PasswordPageActivity lock = Robolectric.buildActivity(PasswordPageActivity.class, lockIntent).setup().get();
        EditText pin = lock.findViewById(R.id.O0);
        // A wrong six-digit entry must set error x1 on the field straight away, with no submit,
        // and must keep the lock open.
        pin.setText("999999");
        assertFalse(lock.isFinishing());
        assertEquals(lock.getString(R.string.x1), pin.getError().toString());
        // The test relies on the cross key emptying the field, because the four digits typed after
        // it must form exactly 1234.
        lock.onClickKeyPadButtonCross(pin);
        for (String digit : new String[]{"1", "2", "3", "4"}) {
            // Each new Button carries one digit as its text, and the handler is expected to read
            // the digit from that text.
            android.widget.Button key = new android.widget.Button(lock);
            key.setText(digit);
            lock.onClickKeyPadButton(key);
        }
        assertTrue(lock.isFinishing());
    }

    @Test
    public void theRightSecurityAnswerLeadsToANewPin() {
        // A saved PIN plus a question, an answer and the enabled flag set up recovery before the
        // lock screen opens.
        Prefs.saveString(context, "PREF_SAVE_PASSWORD", "1234");
        Prefs.putString(context, "PREF_SECURITY_QUESTION", "Colour?");
        Prefs.putString(context, "PREF_SECURITY_ANSWER", "Blue sky");
        Prefs.putBoolean(context, "PREF_PASSWORD_RECOVERY_ENABLE", true);
        PasswordPageActivity lock = Robolectric.buildActivity(PasswordPageActivity.class).setup().get();
        lock.findViewById(R.id.a1).performClick();
        // Idling the main looper lets whatever clicking a1 posted run before P0 is looked up.
        shadowOf(Looper.getMainLooper()).idle();

        EditText answer = lock.findViewById(R.id.P0);
        // The answer check is case-sensitive: the lowercase answer must be refused with error w1,
        // and the stored spelling accepted.
        answer.setText("blue sky");
        answer.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(lock.getString(R.string.w1), answer.getError().toString());
        assertFalse(lock.isFinishing());

        answer.setText("Blue sky");
        answer.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertTrue(lock.isFinishing());
        assertNotNull(started(lock, ChangePasswordActivity.class));
    }
}
