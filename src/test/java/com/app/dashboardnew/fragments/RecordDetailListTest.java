/*
 * Writes three tiny WAV recordings into the app's recording directory, two of which hold the same
 * number in their file names. It then hosts RecordDetailListFragment in PlayerActivity with that
 * number passed in a prefixed form. The fragment must list only those two recordings with a total
 * count. Clicking a row's controls must then reveal the inline player views.
 */
package com.app.dashboardnew.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.app.autocallrecorder.R;
import com.app.autocallrecorder.models.CallRecordInfo;
import com.app.autocallrecorder.utils.AppUtils;
import com.app.autocallrecorder.utils.Prefs;
import com.app.dashboardnew.Utils.RecordingListHelper;
import com.app.dashboardnew.Utils.RecordingListHelperReset;
import com.app.dashboardnew.activity.PlayerActivity;
import com.app.dashboardnew.encoders.EncoderInfo;
import com.app.dashboardnew.encoders.FormatWAV;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class RecordDetailListTest {
    private File recording(Application app, String name) {
        // The file goes wherever AppUtils.getRecordingDir resolves, so the preferences must be set
        // before this is called.
        File file = new File(AppUtils.getRecordingDir(app), name);
        FormatWAV wav = new FormatWAV(new EncoderInfo(1, 8000, 16), file);
        // 80 zero samples of mono 16-bit audio make a 160-byte data chunk, about 10 ms at 8000 Hz;
        // only a valid file is needed.
        wav.writeSamples(new short[80]);
        wav.close();
        // ShadowMediaPlayer can only open paths registered here; this gives the file a duration of
        // 100 and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(100, 0));
        return file;
    }

    private void waitFor(BooleanSupplier done) throws InterruptedException {
        // This polls at most 500 times with 20 ms sleeps, about ten seconds; the sleep lets work
        // on other threads progress between looper drains.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // A last drain delivers whatever the final pass posted. If the condition never holds, the
        // loop ends quietly and the assertions that follow are what fail.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listsTheRecordingsOfOneNumberAndPlaysOneInline() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Both preferences and the reset come before any file is written or any list is built, so
        // the directory and the list helper use this test's configuration.
        Prefs.putString(app, "PREF_RECORDING_PATH", new File(app.getFilesDir(), "rec").getPath());
        Prefs.putBoolean(app, "IS_FILE_MOVED", true);
        RecordingListHelperReset.reset();
        // The first and third files share the number 5550001 and differ in direction. The second
        // file has another number and must be left out.
        File first = recording(app, "CallRecord_20240101-100000_in_5550001.wav");
        recording(app, "CallRecord_20240102-100000_out_5550002.wav");
        File second = recording(app, "CallRecord_20240103-100000_out_5550001.wav");

        PlayerActivity host = Robolectric.buildActivity(PlayerActivity.class).setup().get();
        RecordDetailListFragment fragment = new RecordDetailListFragment();
        Bundle args = new Bundle();
        // The argument carries a prefix that the file names lack, so matching must compare the
        // trailing number rather than the whole string.
        args.putString("number", "+915550001");
        fragment.setArguments(args);
        // commitNow creates the fragment's view synchronously, so requireView works on the next
        // line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        View root = fragment.requireView();
        ListView list = root.findViewById(R.id.R3);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);

        assertEquals(2, list.getAdapter().getCount());
        // The order is not asserted; each row only has to be one of the two matching files.
        for (int i = 0; i < 2; i++) {
            File file = ((CallRecordInfo) list.getAdapter().getItem(i)).file;
            assertTrue(file.equals(first) || file.equals(second));
        }
        assertEquals("Total Recordings : 2", ((TextView) root.findViewById(R.id.b5)).getText().toString());

        // Without a measure and layout pass the ListView creates no child rows, and getChildAt(0)
        // would be null.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        // Clicking n5 in the first row must show O. Clicking Q2 must then show P2, with z4 reading
        // 00:00.
        list.getChildAt(0).findViewById(R.id.n5).performClick();
        assertEquals(View.VISIBLE, root.findViewById(R.id.O).getVisibility());
        root.findViewById(R.id.Q2).performClick();
        assertEquals(View.VISIBLE, root.findViewById(R.id.P2).getVisibility());
        assertEquals("00:00", ((TextView) root.findViewById(R.id.z4)).getText().toString());
    }
}
