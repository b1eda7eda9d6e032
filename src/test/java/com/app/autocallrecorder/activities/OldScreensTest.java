/*
 * Robolectric tests that open legacy screens through real activity lifecycles and check what each
 * one shows or starts. open points an intent at the class and runs the activity through setup.
 * tapPrompt opens InAppPrompt with an IN_APP_TEXT extra and clicks its image, and the assertions
 * then read the next activity the shadow recorded. Several tests first store a recordings folder
 * under PREF_RECORDING_PATH, since the screens opened there read it during setup.
 */
package com.app.autocallrecorder.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import androidx.fragment.app.Fragment;

import com.app.autocallrecorder.R;
import com.app.autocallrecorder.fragments.RecordedFragment;
import com.app.autocallrecorder.fragments.SettingsFragment;
import com.app.autocallrecorder.utils.Prefs;
import com.app.dashboardnew.activity.DashBoardActivityNew;
import com.app.dashboardnew.drive.CloudFragmentNew;
import com.app.dashboardnew.fragments.RecordedFragmentnew;
import com.app.dashboardnew.fragments.SettingsFragmentNew;
import com.app.autocallrecorder.firebase.InAppPrompt;
import com.app.dashboardnew.activity.OtherBaseActivity;
import com.app.dashboardnew.base.MainBaseActivity;
import com.zennolin.callhistory.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The older screens open from their intents and show their first screen. */
@RunWith(RobolectricTestRunner.class)
public class OldScreensTest {

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setClass replaces any component already on the intent. setup drives create, start,
        // post-create and resume, then the live activity is returned.
        return Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
    }

    private static InAppPrompt tapPrompt(String extra) {
        // The extra is an image reference and a target separated by a comma; the tests vary only
        // the target.
        InAppPrompt prompt = open(InAppPrompt.class, new Intent().putExtra("IN_APP_TEXT", extra));
        prompt.findViewById(R.id.prompt_image).performClick();
        return prompt;
    }

    @Test
    public void callInfoDetailsShowsTheCallerAndCloses() {
        // The h and f extras carry the name and number that A4 and B4 must show, and clicking i0
        // must finish the screen.
        CallInfoDetails details = open(CallInfoDetails.class, new Intent().putExtra("h", "Ann Lee").putExtra("f", "9876543210"));
        assertEquals("Ann Lee", ((TextView) details.findViewById(R.id.A4)).getText().toString());
        assertEquals("9876543210", ((TextView) details.findViewById(R.id.B4)).getText().toString());
        details.findViewById(R.id.i0).performClick();
        assertTrue(details.isFinishing());
    }

    @Test
    public void inAppPromptOpensItsWebTargetOrActivityAndElseTheMainScreen() {
        // An https target must start ACTION_VIEW on exactly that URI and finish the prompt.
        InAppPrompt web = tapPrompt("file:///none.png,https://example.org/offer");
        Intent browser = shadowOf(web).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse("https://example.org/offer"), browser.getData());
        assertTrue(web.isFinishing());

        // The space after the comma must not stop the class name from resolving to
        // CallInfoDetails.
        InAppPrompt screen = tapPrompt("file:///none.png, " + CallInfoDetails.class.getName());
        assertEquals(CallInfoDetails.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // a class that is no activity, and a link that is no web page, fall back to the main screen
        for (String target : new String[]{String.class.getName(), "intent://http"}) {
            // Each target gets a fresh prompt, because getNextStartedActivity removes the intent
            // it returns from the shadow's record.
            InAppPrompt fallback = tapPrompt("file:///none.png," + target);
            assertEquals(MainActivity.class.getName(), shadowOf(fallback).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void baseScreensOpen() {
        // OtherBaseActivity must still be running after setup; MainBaseActivity is finished by
        // hand to check that finish takes effect on it.
        assertFalse(open(OtherBaseActivity.class, new Intent()).isFinishing());
        MainBaseActivity base = open(MainBaseActivity.class, new Intent());
        base.finish();
        assertTrue(base.isFinishing());
    }

    @Test
    public void newDashboardShowsRecordingsCloudAndSettingsPages() {
        // a recordings folder has been chosen (the newer settings page reads it on opening)
        Prefs.setString(RuntimeEnvironment.getApplication(), "PREF_RECORDING_PATH",
                RuntimeEnvironment.getApplication().getFilesDir().getPath());
        // The pager is t5. instantiateItem asks its adapter for each page directly, so pages 0 to
        // 2 are checked without swiping.
        DashBoardActivityNew dashboard = open(DashBoardActivityNew.class, new Intent());
        ViewPager pager = dashboard.findViewById(R.id.t5);
        Object[] pages = new Object[3];
        for (int i = 0; i < 3; i++) {
            pages[i] = pager.getAdapter().instantiateItem(pager, i);
        }
        assertTrue(pages[0] instanceof RecordedFragmentnew);
        assertTrue(pages[1] instanceof CloudFragmentNew);
        assertTrue(pages[2] instanceof SettingsFragmentNew);
    }

    @Test
    public void olderDashboardsAndTheFragmentHostOpen() {
        Prefs.setString(RuntimeEnvironment.getApplication(), "PREF_RECORDING_PATH",
                RuntimeEnvironment.getApplication().getFilesDir().getPath());
        // Both older dashboards only need to get through setup without finishing.
        assertFalse(open(DashBoardActivity.class, new Intent()).isFinishing());
        assertFalse(open(TabbedActivity.class, new Intent()).isFinishing());

        // The type extra picks the fragment placed in V0: RECORDING gives RecordedFragment and
        // SETTING gives SettingsFragment.
        ShowFragmentActivity recordings = open(ShowFragmentActivity.class, new Intent().putExtra("type", "RECORDING"));
        Fragment shown = recordings.getSupportFragmentManager().findFragmentById(R.id.V0);
        assertTrue(shown instanceof RecordedFragment);
        ShowFragmentActivity settings = open(ShowFragmentActivity.class, new Intent().putExtra("type", "SETTING"));
        assertTrue(settings.getSupportFragmentManager().findFragmentById(R.id.V0) instanceof SettingsFragment);
        // without a "type" the host closes at once
        assertTrue(open(ShowFragmentActivity.class, new Intent()).isFinishing());
    }
}
