/*
 * Asserts the app's start flow screen by screen under the manifest's Application class. Each test
 * builds an activity with launch and lets time pass with idle. It then uses next to check which
 * activity was started and builds that activity from the same intent. returningUser presets the
 * stored flags so the splash treats the user as already past the first run.
 */
package com.zennolin.callhistory.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.calldorado.Calldorado;
import com.zennolin.callhistory.R;
import com.zennolin.callhistory.app.MainApplication;
import com.zennolin.callhistory.utils.Prefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;

import engine.app.fcm.GCMPreferences;

/** The app's start under its own Application: splash, permissions, launch screen, main screen, tutorial. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    private static void idle(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * Takes the next activity started by from and fails unless one exists and its class is
     * expected. The intent is returned so the following screen is built from it.
     */
    private static Intent next(Activity from, Class<?> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started after " + from.getClass().getSimpleName(), intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static <T extends Activity> T launch(Class<T> cls, Intent intent) {
        // setClass overwrites the component of the passed intent in place. setup then takes the
        // activity through create, start and resume before it is returned.
        return Robolectric.buildActivity(cls, intent.setClass(RuntimeEnvironment.getApplication(), cls)).setup().get();
    }

    @Test
    public void firstRunGoesFromTheLauncherToTheMainScreen() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MainApplication);
        SplashActivityV3 splash = launch(SplashActivityV3.class, new Intent(Intent.ACTION_MAIN));
        // After four seconds of looper time the first-run content and the start button must both
        // be showing.
        idle(4);
        assertEquals(View.VISIBLE, splash.findViewById(R.id.ll_old_content).getVisibility());
        View start = splash.findViewById(R.id.rl_lets_start);
        assertEquals(View.VISIBLE, start.getVisibility());

        // Pressing start with the terms unticked must only show the accept-terms toast: the splash
        // stays open and starts nothing.
        start.performClick();
        assertEquals(splash.getString(R.string.str_accept_terms), ShadowToast.getTextOfLatestToast());
        assertFalse(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());

        ((CheckBox) splash.findViewById(R.id.term_checkbox)).setChecked(true);
        start.performClick();
        // With the box ticked, the same press finishes the splash, stores the accepted EULA
        // condition and ends the first-run state.
        assertTrue(splash.isFinishing());
        assertTrue(Calldorado.e(splash).get(Calldorado.Condition.EULA));
        assertFalse(new GCMPreferences(splash).isFirstTime());

        PermissionActivity permission = launch(PermissionActivity.class, next(splash, PermissionActivity.class));
        // Skipping permissions still sets the stored grant flag, the same flag returningUser sets
        // directly.
        permission.findViewById(R.id.button_skip).performClick();
        assertTrue(new Prefs(permission).isGrantPermission());

        TransLaunchFullAdsActivity trans = launch(TransLaunchFullAdsActivity.class, next(permission, TransLaunchFullAdsActivity.class));
        // The transition screen must start the main screen and finish during its own setup, with
        // no idle in between.
        MainActivity main = launch(MainActivity.class, next(trans, MainActivity.class));
        assertTrue(trans.isFinishing());

        assertEquals(main.getString(R.string.call_log), ((TextView) main.findViewById(R.id.app_title)).getText().toString());
        ViewPager pager = main.findViewById(R.id.container);
        // The main pager must have exactly two pages, identified by the simple class names of the
        // objects its adapter creates.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("CallerFragment", pager.getAdapter().instantiateItem(pager, 0).getClass().getSimpleName());
        assertEquals("BlockListView", pager.getAdapter().instantiateItem(pager, 1).getClass().getSimpleName());
    }

    @Test
    public void returningUserMovesOnByItself() {
        returningUser();
        SplashActivityV3 splash = launch(SplashActivityV3.class, new Intent(Intent.ACTION_MAIN));
        assertEquals(View.VISIBLE, splash.findViewById(R.id.ll_content).getVisibility());
        // Two seconds are enough for a returning user: the splash shows its other content block
        // and moves on without any press.
        idle(2);
        next(splash, TransLaunchFullAdsActivity.class);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void aSplashLeftWithBackStartsNothingLater() {
        returningUser();
        ActivityController<SplashActivityV3> controller = Robolectric.buildActivity(SplashActivityV3.class,
                new Intent(Intent.ACTION_MAIN).setClass(RuntimeEnvironment.getApplication(), SplashActivityV3.class)).setup();
        // The splash is paused, stopped and destroyed right after setup, as leaving it would do.
        // Ten seconds of looper time, longer than the two a returning user needs, must then start
        // nothing.
        controller.pause().stop().destroy();
        idle(10);
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }

    private static void returningUser() {
        // A bare Activity is enough as a context for writing the flags. The flags are written
        // before any splash is built in the test.
        Activity context = Robolectric.buildActivity(Activity.class).get();
        new GCMPreferences(context).setFirstTime(false);
        new Prefs(context).setGrantPermission(true);
        HashMap<Calldorado.Condition, Boolean> accepted = new HashMap<>();
        accepted.put(Calldorado.Condition.EULA, true);
        accepted.put(Calldorado.Condition.PRIVACY_POLICY, true);
        Calldorado.a(context, accepted);
    }

    @Test
    public void tutorialWalksItsThreePagesThenAsksForPermissions() {
        Tutorial tutorial = launch(Tutorial.class, new Intent());
        ViewPager pager = tutorial.findViewById(R.id.viewpager);
        assertEquals(3, pager.getAdapter().getCount());
        View nextButton = tutorial.findViewById(R.id.bt_next);
        // Two presses move the pager from page 0 to page 2, the last of three. Drawables are then
        // compared by the resource they were created from, so the check does not depend on
        // drawable instances being the same object.
        nextButton.performClick();
        nextButton.performClick();
        assertEquals(2, pager.getCurrentItem());
        assertEquals(shadowOf(tutorial.getDrawable(R.drawable.cirle_active)).getCreatedFromResId(),
                shadowOf(((android.widget.ImageView) tutorial.findViewById(R.id.third_dot)).getDrawable()).getCreatedFromResId());
        // A third press on the last page ends the tutorial: it opens permissions, finishes, and
        // stores TUTORIAL_COMPLETE in the default shared preferences.
        nextButton.performClick();
        next(tutorial, PermissionActivity.class);
        assertTrue(tutorial.isFinishing());
        assertTrue(android.preference.PreferenceManager.getDefaultSharedPreferences(tutorial)
                .getBoolean("TUTORIAL_COMPLETE", false));
    }
}
