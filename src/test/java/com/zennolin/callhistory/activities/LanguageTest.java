/*
 * Checks that picking a language stores its list position, switches the locale, and restarts the
 * app from the splash with a cleared task. A second screen must then show that choice ticked.
 */
package com.zennolin.callhistory.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.app.autocallrecorder.activities.PinLockTest;
import com.zennolin.callhistory.R;
import com.zennolin.callhistory.utils.Prefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LanguageTest {

    @Test
    public void choosingALanguageRestartsTheAppInIt() {
        LanguageActivity activity = Robolectric.buildActivity(LanguageActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.mRecyclerView);
        // Without measure and layout the RecyclerView creates no view holders, and
        // findViewHolderForAdapterPosition returns null.
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.rl).performClick();

        assertEquals(2, new Prefs(activity).getPosition());
        // A fresh screen reads the stored position 2 back, and its row 2 check box must be ticked.
        LanguageActivity again = Robolectric.buildActivity(LanguageActivity.class).setup().get();
        RecyclerView shown = again.findViewById(R.id.mRecyclerView);
        shown.measure(0, 0);
        shown.layout(0, 0, 480, 2000);
        assertTrue(((CheckBox) shown.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.cb)).isChecked());
        assertEquals("fr", activity.getResources().getConfiguration().locale.getLanguage());
        assertTrue(activity.isFinishing());
        Intent restart = PinLockTest.started(activity, SplashActivityV3.class);
        assertNotNull(restart);
        // The flag is checked with a bitwise AND, so other flags may be set as well.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }
}
