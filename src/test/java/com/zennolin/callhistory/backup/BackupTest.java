/*
 * Exercises backing up the call log to a file and then listing, restoring, deleting and sharing
 * backups, against a test provider seeded with three calls. Screen work runs on the screens'
 * executor or on AsyncTask, so drain and awaitAsyncTasks wait for it before any assertion. The
 * backup service is run by hand, either from the intent the screen started or through makeBackup.
 * row lays out a list so its rows exist to be clicked.
 */
package com.zennolin.callhistory.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zennolin.callhistory.R;
import com.zennolin.callhistory.activities.BackUpActivity;
import com.zennolin.callhistory.backup.service.BackupCallLogService;
import com.zennolin.callhistory.helpers.TestCallLogProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class BackupTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        TestCallLogProvider.Companion.install();
        // One number per call type, dated 1000, 2000 and 3000, so 333 is the newest.
        TestCallLogProvider.Companion.addCall(app, "111", android.provider.CallLog.Calls.INCOMING_TYPE, 1000L, 10);
        TestCallLogProvider.Companion.addCall(app, "222", android.provider.CallLog.Calls.OUTGOING_TYPE, 2000L, 20);
        TestCallLogProvider.Companion.addCall(app, "333", android.provider.CallLog.Calls.MISSED_TYPE, 3000L, 0);
    }

    @Test
    public void backUpWritesAFileThatIsListed() throws Exception {
        BackUpActivity activity = Robolectric.buildActivity(BackUpActivity.class).setup().get();
        drain(activity);
        activity.findViewById(R.id.button_back_up_file).performClick();
        confirmLatestDialog();
        drain(activity);

        // The confirmed press only starts the service, which is then run here from that same
        // intent. The final drain lets the screen pick up the new file.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(BackupCallLogService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildIntentService(BackupCallLogService.class, started).create().handleIntent();
        drain(activity);

        assertEquals(1, activity.getAdapter().getItemCount());
        FileBackUpList listed = activity.getAdapter().getItems().get(0);
        assertTrue(listed.getFileName().startsWith("CallLog_"));
        assertTrue(new File(listed.getFilePath()).length() > 0);
    }

    @Test
    public void anEmptyCallLogLeavesTheBackUpButtonWorking() throws Exception {
        // A null selection deletes every row, so the backup has nothing to write.
        app.getContentResolver().delete(android.provider.CallLog.Calls.CONTENT_URI, null, null);
        BackUpActivity activity = Robolectric.buildActivity(BackUpActivity.class).setup().get();
        drain(activity);
        activity.findViewById(R.id.button_back_up_file).performClick();
        confirmLatestDialog();
        drain(activity);
        assertEquals("No call history available", ShadowToast.getTextOfLatestToast());
        // After the empty-log toast the button must still accept clicks.
        assertTrue(activity.findViewById(R.id.button_back_up_file).isClickable());
    }

    @Test
    public void restoringAFileBringsBackDeletedCallsWithoutDoubles() throws Exception {
        makeBackup();
        // Keeping only 111 means a restore must add back 222 and 333 while leaving the existing
        // 111 single.
        app.getContentResolver().delete(android.provider.CallLog.Calls.CONTENT_URI, "number != ?", new String[]{"111"});
        assertEquals(Collections.singletonList("111"), numbers());

        BackUpActivity activity = Robolectric.buildActivity(BackUpActivity.class).setup().get();
        drain(activity);
        row(activity, R.id.recycler_file_back_up, 0).performLongClick();
        activity.findViewById(R.id.button_restore_file).performClick();
        drain(activity);

        assertEquals(Arrays.asList("111", "222", "333"), numbers());
    }

    @Test
    public void theDetailsRestoreOnlyTheSelectedCalls() throws Exception {
        File file = makeBackup();
        app.getContentResolver().delete(android.provider.CallLog.Calls.CONTENT_URI, "number != ?", new String[]{"111"});

        Intent intent = new Intent(app, BackUpDetailActivity.class)
                .putExtra("file_name", file.getName()).putExtra("file_path", file.getPath());
        BackUpDetailActivity activity = Robolectric.buildActivity(BackUpDetailActivity.class, intent).setup().get();
        drain(activity);
        // Newest first: 333, 222, 111. Select 222 and 111 (already in the log).
        row(activity, R.id.backup_recyclerview, 1).performLongClick();
        row(activity, R.id.backup_recyclerview, 2).performClick();
        activity.getActionMode().getMenu().performIdentifierAction(R.id.restore_call_log, 0);
        shadowOf(Looper.getMainLooper()).idle();

        // 333 stays absent, and 111 appears once even though it was both selected and already
        // present.
        assertEquals(Arrays.asList("111", "222"), numbers());
    }

    @Test
    public void deletingAFileRemovesIt() throws Exception {
        File file = makeBackup();
        BackUpActivity activity = Robolectric.buildActivity(BackUpActivity.class).setup().get();
        drain(activity);
        row(activity, R.id.recycler_file_back_up, 0).performLongClick();
        activity.getActionMode().getMenu().performIdentifierAction(R.id.delete, 0);
        confirmLatestDialog();
        // Delete and share are awaited on the AsyncTask serial queue rather than the screen's
        // executor.
        awaitAsyncTasks();

        assertFalse(file.exists());
        assertEquals(0, activity.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_empty_file_back_up).getVisibility());
    }

    @Test
    public void sharingHandsTheFileOnThroughTheProvider() throws Exception {
        File file = makeBackup();
        BackUpActivity activity = Robolectric.buildActivity(BackUpActivity.class).setup().get();
        drain(activity);
        row(activity, R.id.recycler_file_back_up, 0).performLongClick();
        activity.getActionMode().getMenu().performIdentifierAction(R.id.share, 0);
        awaitAsyncTasks();

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The started activity is a chooser that holds the share intent in EXTRA_INTENT. The file
        // travels as the first Uri of that intent's EXTRA_STREAM list.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = share.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM).get(0);
        // The Uri must carry the app's provider authority and end its path with the file's name.
        assertEquals("com.zennolin.callhistory.provider", uri.getAuthority());
        assertTrue(uri.getPath().endsWith(file.getName()));
    }

    private static void awaitAsyncTasks() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        // SERIAL_EXECUTOR runs tasks one at a time in order, so this task counts down only after
        // every task queued before it has ended. After at most 10 seconds the looper is idled, so
        // results posted back to the main thread are applied.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the backup service as the backup screen starts it, and returns the file it wrote. */
    private File makeBackup() {
        Robolectric.buildIntentService(BackupCallLogService.class, new Intent(app, BackupCallLogService.class))
                .create().handleIntent();
        // Exactly one file must be in the bks folder, so a second or leftover backup fails here.
        // That one file is returned.
        File[] files = app.getExternalFilesDir("/bks").listFiles();
        assertEquals(1, files.length);
        return files[0];
    }

    private List<String> numbers() {
        List<String> numbers = TestCallLogProvider.Companion.numbers(app);
        // Sorts the returned list in place, so comparisons do not depend on the provider's row
        // order.
        Collections.sort(numbers);
        return numbers;
    }

    /** The q4u confirm dialog does the work on the button it labels with the "yes" text. */
    private static void confirmLatestDialog() {
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_close).performClick();
        // Idling after the click runs whatever the click posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View row(android.app.Activity activity, int listId, int position) {
        RecyclerView list = activity.findViewById(listId);
        // An exact 1080 by 1920 measure and layout make the list bind its visible rows. Without
        // them the view holder is null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Waits for the screen's single-thread executor and the UI posts it makes, a few rounds deep. */
    private static void drain(Object activity) throws Exception {
        // getDeclaredField looks only at the runtime class itself, so that class must declare a
        // field named executor, or NoSuchFieldException is thrown.
        Field field = activity.getClass().getDeclaredField("executor");
        field.setAccessible(true);
        for (int i = 0; i < 4; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            ((ExecutorService) field.get(activity)).submit(() -> { }).get(10, TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
