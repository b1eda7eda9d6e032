/*
 * Runs whole calls end to end under Robolectric. Phone-state broadcasts go to OutgoingReceiver,
 * each service start it asks for is run through RecordingService, a shadowed AudioRecord supplies
 * a tone, and the main looper is idled until RecordingListHelper lists the encoded file. setUp
 * points the recording path into app storage, selects the WAV entry, and resets the list helper so
 * every test starts with an empty list. The tests check a finished recording's WAV header, that
 * two back-to-back calls both keep their files, and that the recording switch and the contact
 * rules start no service.
 */
package com.app.autocallrecorder.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.app.autocallrecorder.models.CallRecordInfo;
import com.app.autocallrecorder.models.ContactsInfo;
import com.app.autocallrecorder.utils.Prefs;
import com.app.dashboardnew.Utils.RecordingListHelper;
import com.app.dashboardnew.Utils.RecordingListHelperReset;
import com.app.dashboardnew.service.RecordingService;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;

@RunWith(RobolectricTestRunner.class)
public class CallRecordingTest {
    private static final String NUMBER = "5551234";
    private Application app;
    private File dir;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        dir = new File(app.getFilesDir(), "rec");
        Prefs.putString(app, "PREF_RECORDING_PATH", dir.getPath());
        // audioFormat turns the chosen entry into an extension by searching its text. Index 2 must
        // therefore name WAV for the file-name pattern and the header checks below to hold.
        Prefs.putInt(app, "PREF_AUDIO_FORMAT", 2); // WAV
        // RecordingListHelper is a singleton, so without this reset its list would carry files
        // from an earlier test into the size checks.
        RecordingListHelperReset.reset();
        // The microphone: a tone, delivered as slowly as a real one would.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] buf, int offset, int size, boolean blocking) {
                try {
                    // Sleeps as long as the requested samples last at 8000 Hz, plus 20 ms. For a
                    // 960-sample read (8000 * 120 / 1000) that is 120 + 20 = 140 ms, so a 600 ms
                    // call produces only a few reads.
                    Thread.sleep(size * 1000L / 8000 + 20);
                } catch (InterruptedException e) {
                    // sleep clears the interrupt flag when it throws, so the flag is set again.
                    // That way the recording thread still sees the interrupt that ACTION_STOP
                    // sent.
                    Thread.currentThread().interrupt();
                }
                for (int i = 0; i < size; i++) {
                    // i % 40 * 500 rises from 0 to 19500 and repeats every 40 samples, giving a
                    // 200 Hz sawtooth at 8000 Hz, so the data is never silent.
                    buf[offset + i] = (short) (i % 40 * 500);
                }
                return size;
            }
        });
    }

    @After
    public void tearDown() {
        ShadowAudioRecord.clearSource();
    }

    /**
     * Robolectric only records startService calls. This loop runs each recorded intent, in order,
     * through a new RecordingService; without it nothing would start or stop recording.
     */
    private void phoneState(OutgoingReceiver receiver, String state, String number) {
        receiver.onReceive(app, new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            // A stop intent lands on a different service instance than its start. It still reaches
            // the running recording because RecordingService keeps the thread and the target file
            // in static fields.
            Robolectric.buildService(RecordingService.class, started).create().startCommand(0, 1);
        }
    }

    /** An incoming call of about half a second. */
    private void incomingCall() throws InterruptedException {
        incomingCall(NUMBER);
    }

    private void incomingCall(String number) throws InterruptedException {
        OutgoingReceiver receiver = new OutgoingReceiver();
        phoneState(receiver, TelephonyManager.EXTRA_STATE_RINGING, number);
        phoneState(receiver, TelephonyManager.EXTRA_STATE_OFFHOOK, number);
        // The call stays off hook for 600 ms so the recording thread can read samples before the
        // idle state stops it.
        Thread.sleep(600);
        phoneState(receiver, TelephonyManager.EXTRA_STATE_IDLE, number);
    }

    private List<CallRecordInfo> waitForList() throws InterruptedException {
        return waitForList(1);
    }

    private List<CallRecordInfo> waitForList(int size) throws InterruptedException {
        // Polls up to 200 times with 50 ms sleeps, about 10 s in all. It idles the main looper
        // each round because onRecordingFinished posts the encoding there. On timeout it returns
        // whatever list exists and leaves the size check to the caller.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (RecordingListHelper.getInstance().getCallRecords().size() >= size) {
                break;
            }
            Thread.sleep(50);
        }
        return RecordingListHelper.getInstance().getCallRecords();
    }

    @Test
    public void callWithRecordingOnLeavesAPlayableFileOnTheList() throws Exception {
        incomingCall();

        List<CallRecordInfo> list = waitForList();
        assertEquals(1, list.size());
        File file = list.get(0).file;
        // The recording's folder must be a child of the configured path, not the path itself.
        assertEquals(dir.getPath(), file.getParentFile().getParent());
        // The expected name is the prefix, a date and a time as 8 and 6 digits, "in" for an
        // incoming call, and the number.
        assertTrue(file.getName(), file.getName().matches("CallRecord_\\d{8}-\\d{6}_in_" + NUMBER + "\\.wav"));
        try (RandomAccessFile wav = new RandomAccessFile(file, "r")) {
            byte[] tag = new byte[4];
            wav.readFully(tag);
            assertEquals("RIFF", new String(tag, "US-ASCII"));
            // In a 44-byte WAV header the data-chunk size is a little-endian int at offset 40.
            // RandomAccessFile.readInt reads big-endian, hence the reverseBytes. The value must
            // equal all the bytes after the header.
            wav.seek(40);
            int dataBytes = Integer.reverseBytes(wav.readInt());
            assertTrue(dataBytes > 0);
            assertEquals(file.length() - 44, dataBytes);
        }
    }

    @Test
    public void aCallRightAfterAnotherKeepsBothRecordings() throws Exception {
        incomingCall();
        // The second call starts as soon as the first ends. ACTION_STOP joins the first thread,
        // and onRecordingFinished renames its raw samples after their target, so the second call's
        // raw file cannot replace them.
        incomingCall("5559876");

        List<CallRecordInfo> list = waitForList(2);
        assertEquals(2, list.size());
        for (CallRecordInfo info : list) {
            // Every file must hold more than a bare 44-byte header, so neither recording was left
            // empty.
            assertTrue(info.file.getName(), info.file.length() > 44);
        }
        assertTrue(list.stream().anyMatch(info -> info.file.getName().endsWith("_in_5559876.wav")));
        assertTrue(list.stream().anyMatch(info -> info.file.getName().endsWith("_in_" + NUMBER + ".wav")));
    }

    @Test
    public void noRecordingWhenRecordingIsOff() throws Exception {
        Prefs.putBoolean(app, "PREF_RECORD_CALLS", false);
        incomingCall();
        // Turning the switch off must keep the receiver from requesting any service.
        assertNull(shadowOf(app).getNextStartedService());
        File[] files = dir.listFiles();
        // Three states pass: no folder, an empty folder, or a first subfolder with no files.
        assertTrue(files == null || files.length == 0 || files[0].listFiles().length == 0);
    }

    @Test
    public void noRecordingForAnIgnoredContact() throws Exception {
        ContactsInfo ignored = new ContactsInfo();
        ignored.number = NUMBER;
        ArrayList<ContactsInfo> list = new ArrayList<>();
        list.add(ignored);
        Prefs.putContactList(app, "PREF_LIST_IGNORED", list);
        // With mode 2 set and the number on the ignored list, the call must request no service.
        Prefs.putInt(app, "PREF_CONTACT_RECORD_ID", 2);
        incomingCall();
        assertNull(shadowOf(app).getNextStartedService());
        Prefs.putInt(app, "PREF_CONTACT_RECORD_ID", 1); // selected contacts only: the number isn't one
        Prefs.putContactList(app, "PREF_LIST_SELECTED", new ArrayList<>());
        incomingCall();
        assertNull(shadowOf(app).getNextStartedService());
    }
}
