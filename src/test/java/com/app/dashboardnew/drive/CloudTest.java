/*
 * Runs the Drive backup flow through GoogleDriveShareActivityNew and the backup tool of
 * ShowFragmentToolsActivity: sign-in, upload, restore, download, delete and sign-out. The
 * resulting Drive contents are checked by listing driveFolder. settle polls a condition while
 * idling the main looper, because the Drive work finishes off the test thread and reports back
 * through it. signIn waits for the activity's sign-in request, runs SignInActivity and hands its
 * result back. share wraps CallRecordInfo records in the share intent and waits until the progress
 * dialog has closed. Uploaded names join the number, the contact name when present, and the
 * original file name with underscores.
 */
package com.app.dashboardnew.drive;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.app.autocallrecorder.R;
import com.app.autocallrecorder.models.CallRecordInfo;
import com.app.autocallrecorder.utils.AppUtils;
import com.app.dashboardnew.activity.ShowFragmentToolsActivity;
import com.app.dashboardnew.enums.TabItemsNew;
import com.app.dashboardnew.interfaces.AudioDataModel;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.SignInActivity;
import com.google.android.gms.drive.OpenFileActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class CloudTest {
    private static final String FOLDER = "Auto Call Recorder Files";
    private final Context context = RuntimeEnvironment.getApplication();

    private File driveFolder() {
        File external = context.getExternalFilesDir("drive");
        // Uses the "drive" folder under the external files dir, falling back to one under the
        // internal files dir when getExternalFilesDir returns null.
        return new File(external != null ? external : new File(context.getFilesDir(), "drive"), FOLDER);
    }

    private static void settle(Callable<Boolean> done) throws Exception {
        // Up to 1000 polls 10 ms apart (about 10 s); on timeout it returns quietly and leaves the
        // failure to the caller's next assertion.
        for (int i = 0; i < 1000 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // A last idle delivers whatever was posted as the condition turned true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the sign-in screen the activity asks for, runs it and hands its result back. */
    private static void signIn(Activity activity) throws Exception {
        ShadowActivity shadow = shadowOf(activity);
        // A one-element array, so the lambda can keep the request it found.
        ShadowActivity.IntentForResult[] request = new ShadowActivity.IntentForResult[1];
        settle(() -> (request[0] = shadow.getNextStartedActivityForResult()) != null);
        assertEquals(SignInActivity.class.getName(), request[0].intent.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(SignInActivity.class, request[0].intent).setup().get();
        // Delivers SignInActivity's result code and intent to the waiting activity as if the
        // sign-in screen had finished.
        shadow.receiveResult(request[0].intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static File write(File file, String text) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes());
        }
        return file;
    }

    private static CallRecordInfo record(File file, String number, String name) {
        CallRecordInfo info = new CallRecordInfo();
        info.file = file;
        info.phoneNumber = number;
        info.contactName = name;
        return info;
    }

    private void share(boolean signIn, CallRecordInfo... records) throws Exception {
        Intent intent = new Intent(context, GoogleDriveShareActivityNew.class)
                .putExtra("PARAM_EXTRA_LIST", new ArrayList<AudioDataModel>(Arrays.asList(records)));
        GoogleDriveShareActivityNew activity = Robolectric.buildActivity(GoogleDriveShareActivityNew.class, intent).setup().get();
        if (signIn) signIn(activity);
        // The progress dialog may not exist yet, hence the null check; waiting for it to exist and
        // close marks the upload as done.
        settle(() -> activity.getProgressDialog() != null && !activity.getProgressDialog().isShowing());
    }

    @Test
    public void sharedRecordingsLandInTheDriveFolderReplacingSameNamedFiles() throws Exception {
        File dir = AppUtils.getRecordingDir(context);
        File first = write(new File(dir, "CallRecord_20240101-101010_in_5551234.mp3"), "first");
        File second = write(new File(dir, "CallRecord_20240102-111111_out_5559876.mp3"), "second");

        share(true, record(first, "5551234", "Ann"), record(second, "5559876", null));
        String[] names = driveFolder().list();
        Arrays.sort(names);
        // The record with a null contact name gets no name part; the names are sorted because
        // File.list gives no order.
        assertArrayEquals(new String[]{"5551234_Ann_" + first.getName(), "5559876_" + second.getName()}, names);

        write(first, "first, longer");
        // The second share skips signIn, so the earlier sign-in must carry over; sharing the same
        // file again must replace the Drive copy, not add a third file.
        share(false, record(first, "5551234", "Ann"));
        assertEquals(2, driveFolder().list().length);
        assertEquals("first, longer", new String(Files.readAllBytes(new File(driveFolder(), "5551234_Ann_" + first.getName()).toPath())));
    }

    private ShowFragmentToolsActivity openBackup() throws Exception {
        Intent intent = new Intent(context, ShowFragmentToolsActivity.class).putExtra("type", TabItemsNew.BACKUP.name());
        ShowFragmentToolsActivity activity = Robolectric.buildActivity(ShowFragmentToolsActivity.class, intent).setup().get();
        signIn(activity);
        return activity;
    }

    @Test
    public void restoringPicksABackedUpRecordingAndDownloadsIt() throws Exception {
        File folder = driveFolder();
        folder.mkdirs();
        // Named in uploaded form; restoring must strip the number and name prefix to get back the
        // recording name checked below.
        String title = "5551234_Ann_CallRecord_20240101-101010_in_5551234.mp3";
        write(new File(folder, title), "backed up");
        File recordings = AppUtils.getRecordingDir(context);
        assertEquals(0, recordings.list().length);

        ShowFragmentToolsActivity activity = openBackup();
        activity.findViewById(R.id.G3).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The drive's file list: open the app's folder, then pick the recording.
        OpenFileActivity picker = Robolectric.buildActivity(OpenFileActivity.class).setup().get();
        // The picker's list is the first child of its content view.
        ListView list = (ListView) ((android.view.ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        shadowOf(list).performItemClick(0);
        // After the first click the list shows the folder's contents: the one backed-up title.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(title, list.getAdapter().getItem(0));
        shadowOf(list).performItemClick(0);
        // The picker's result is handed to the activity directly with request code 1.
        activity.onActivityResult(1, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();

        // The download waits for this confirmation dialog.
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        File downloaded = new File(recordings, "CallRecord_20240101-101010_in_5551234.mp3");
        settle(downloaded::exists);
        assertEquals("backed up", new String(Files.readAllBytes(downloaded.toPath())));

    }

    @Test
    public void theBackedUpListDownloadsOneIntoAnEmptyFolderAndDeletesOne() throws Exception {
        File dir = AppUtils.getRecordingDir(context);
        File first = write(new File(dir, "CallRecord_20240101-101010_in_5551234.mp3"), "first");
        File second = write(new File(dir, "CallRecord_20240102-111111_out_5559876.mp3"), "second");
        share(true, record(first, "5551234", "Ann"), record(second, "5559876", null));
        // Removing the local copies makes the download target folder start empty.
        first.delete();
        second.delete();

        // Signed in, the backup tool shows the drive's recordings at once.
        ShowFragmentToolsActivity activity = Robolectric.buildActivity(ShowFragmentToolsActivity.class,
                new Intent(context, ShowFragmentToolsActivity.class).putExtra("type", TabItemsNew.BACKUP.name())).setup().get();
        ListView[] list = new ListView[1];
        java.util.List<Integer> rows = new ArrayList<>();
        // Reads the fragment under W0 afresh on each poll, since it and its view may not exist
        // yet, and keeps only rows whose item type is 0, waiting for exactly two.
        settle(() -> {
            SharedFilesFragmentNew files = (SharedFilesFragmentNew) activity.getSupportFragmentManager().findFragmentById(R.id.W0);
            list[0] = files == null || files.getView() == null ? null : files.getView().findViewById(R.id.list_view);
            rows.clear();
            for (int i = 0; list[0] != null && i < list[0].getAdapter().getCount(); i++) {
                if (((AudioDataModel) list[0].getAdapter().getItem(i)).getItemType() == 0) rows.add(i);
            }
            return rows.size() == 2;
        });
        // The recordings' rows, newest first, under their date headers.
        assertEquals(2, rows.size());
        CallRecordInfo newest = (CallRecordInfo) list[0].getAdapter().getItem(rows.get(0));
        // Newest first: the first recording row is the later-dated second file.
        assertTrue(newest.driveMetadata.getTitle().endsWith(second.getName()));
        // shown, with the number from the name and the Drive file's size
        assertEquals(View.VISIBLE, activity.findViewById(R.id.content_card).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.empty_view).getVisibility());
        // Measuring and laying out the list builds its row views, which is what triggers the row
        // details to load and set isLoaded.
        list[0].measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list[0].layout(0, 0, 1080, 1920);
        settle(() -> newest.isLoaded);
        assertEquals("5559876", newest.phoneNumber);
        // Six bytes is the length of the text "second" that was uploaded.
        assertEquals(AppUtils.formatFileSize(6), newest.size);

        // Clicking the row downloads that recording into the recordings folder under its original
        // name.
        shadowOf(list[0]).performItemClick(rows.get(0));
        settle(second::exists);
        assertEquals("second", new String(Files.readAllBytes(second.toPath())));
        assertFalse(first.exists());

        ((SharedFilesFragmentNew) activity.getSupportFragmentManager().findFragmentById(R.id.W0)).deleteCallRecord(newest);
        settle(() -> driveFolder().list().length == 1);
        assertArrayEquals(new String[]{"5551234_Ann_" + first.getName()}, driveFolder().list());
    }

    @Test
    public void signingOutShowsTheSignedOutState() throws Exception {
        ShowFragmentToolsActivity activity = openBackup();
        TextView email = activity.findViewById(R.id.P4);
        assertEquals(View.VISIBLE, email.getVisibility());
        // The shown address must match getAccountEmail.
        assertEquals(activity.getAccountEmail(), email.getText().toString());

        activity.findViewById(R.id.L3).performClick();
        AlertDialog logout = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        logout.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(activity.isSignedIn());
        // Signing out must also clear GoogleSignIn's last signed-in account, not just the
        // activity's own flag.
        assertNull(GoogleSignIn.getLastSignedInAccount(context));
        assertEquals(View.GONE, email.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.J4).getVisibility());
    }
}
