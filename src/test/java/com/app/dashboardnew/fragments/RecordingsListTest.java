/*
 * Tests RecordedFragmentnew's list of recordings. Setup writes three WAV files whose names hold a
 * direction, a number and, for one, a _fav marker; it also stores a note for the first file. It
 * then waits until the fragment's adapter holds all three. The tests read the list back as numbers
 * through AppUtils.phoneNumberFromName. They drive the sort popup, the favourite tab, the dialed
 * filter and the activity's search view, waiting after each action because the list refreshes
 * asynchronously.
 */
package com.app.dashboardnew.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.PopupWindow;

import androidx.appcompat.widget.SearchView;

import com.app.autocallrecorder.R;
import com.app.autocallrecorder.models.CallRecordInfo;
import com.app.autocallrecorder.utils.AppUtils;
import com.app.autocallrecorder.utils.Prefs;
import com.app.dashboardnew.Utils.RecordingListHelper;
import com.app.dashboardnew.Utils.RecordingListHelperReset;
import com.app.dashboardnew.activity.PlayerActivity;
import com.app.dashboardnew.encoders.EncoderInfo;
import com.app.dashboardnew.encoders.FormatWAV;
import com.app.dashboardnew.interfaces.AudioDataModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RecordingsListTest {
    private Application app;
    private PlayerActivity host;
    private RecordedFragmentnew fragment;

    /**
     * Each file is 80 silent mono 16-bit samples at 8000 Hz; only the file name matters to these
     * tests.
     */
    private void recording(String name) {
        FormatWAV wav = new FormatWAV(new EncoderInfo(1, 8000, 16), new File(AppUtils.getRecordingDir(app), name));
        wav.writeSamples(new short[80]);
        wav.close();
    }

    /**
     * This polls up to 500 times with 20 ms sleeps, about ten seconds, then drains once more. A
     * condition that never holds is left for the following assertion to report.
     */
    private void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<String> numbers() {
        List<String> numbers = new ArrayList<>();
        for (AudioDataModel row : fragment.adapter.getItems()) {
            // Every row is assumed to be a CallRecordInfo; any other AudioDataModel makes this
            // cast throw.
            numbers.add(AppUtils.phoneNumberFromName(((CallRecordInfo) row).file.getName()));
        }
        return numbers;
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Permissions are granted before the fragment is attached, so any permission check it
        // makes while starting passes.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The recording path, the moved flag and the helper reset all come before any file is
        // written, so getRecordingDir and the list helper resolve to this test's folder.
        Prefs.putString(app, "PREF_RECORDING_PATH", new File(app.getFilesDir(), "rec").getPath());
        Prefs.putBoolean(app, "IS_FILE_MOVED", true);
        RecordingListHelperReset.reset();
        recording("CallRecord_20240101-100000_in_5550001.wav");
        // The _fav suffix is the only thing that separates this recording for the favourite tab.
        recording("CallRecord_20240102-100000_out_5550002_fav.wav");
        recording("CallRecord_20240103-100000_out_5550003.wav");
        // The note is stored under the key that AppUtils.noteKey derives from the first file; the
        // search test finds that file through this text.
        Prefs.putString(app, AppUtils.noteKey(new File(AppUtils.getRecordingDir(app),
                "CallRecord_20240101-100000_in_5550001.wav")), "Bank manager");

        host = Robolectric.buildActivity(PlayerActivity.class).setup().get();
        fragment = new RecordedFragmentnew();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // Waiting for all three rows ensures the first load has finished before any test acts.
        waitFor(() -> fragment.adapter.getCount() == 3);
    }

    @Test
    public void listsNewestFirstAndSortsFromThePopup() throws InterruptedException {
        // The default order is newest first: the file whose name holds the latest timestamp comes
        // first.
        assertEquals(List.of("5550003", "5550002", "5550001"), numbers());

        fragment.getView().findViewById(R.id.filter_button).performClick();
        // Clicking filter_button opens a PopupWindow, which is read back from the application
        // shadow.
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.row_oldest).performClick();
        // The wait is on the first element rather than the count, because the count stays at three
        // after re-sorting.
        waitFor(() -> numbers().get(0).equals("5550001"));
        assertEquals(List.of("5550001", "5550002", "5550003"), numbers());

        // Only the file with the _fav marker remains.
        fragment.getView().findViewById(R.id.favorite_tab).performClick();
        waitFor(() -> fragment.adapter.getCount() == 1);
        assertEquals(List.of("5550002"), numbers());

        fragment.getView().findViewById(R.id.filter_button).performClick();
        popup = shadowOf(app).getLatestPopupWindow();
        // Choosing dialed leaves the two out recordings, newest first, although the oldest sort
        // was chosen before. The favourite-only restriction no longer applies either.
        popup.getContentView().findViewById(R.id.row_dialed).performClick();
        waitFor(() -> fragment.adapter.getCount() == 2);
        assertEquals(List.of("5550003", "5550002"), numbers());
        // The popup's checkboxes mark dialed, not recent, as the active choice.
        assertTrue(((CheckBox) popup.getContentView().findViewById(R.id.check_dialed)).isChecked());
        assertFalse(((CheckBox) popup.getContentView().findViewById(R.id.check_recent)).isChecked());
    }

    @Test
    public void searchMatchesNumberOrNote() throws InterruptedException {
        // The search view is the action view of action_search in the host activity's options menu.
        SearchView search = (SearchView) shadowOf(host).getOptionsMenu().findItem(R.id.action_search).getActionView();
        // The lowercase query "bank" matches the note stored as "Bank manager", so the search
        // ignores case and also looks at notes. Passing false means the query filters as it is
        // typed, without a submit.
        search.setQuery("bank", false);
        waitFor(() -> fragment.adapter.getCount() == 1);
        assertEquals(List.of("5550001"), numbers());

        search.setQuery("5550003", false);
        // The wait is on the exact list, since a count of one already held from the previous
        // query.
        waitFor(() -> numbers().equals(List.of("5550003")));
        assertEquals(List.of("5550003"), numbers());
    }
}
