/*
 * Exercises the BlockListView tab together with AddNumberActivity, whose view pager offers three
 * ways to add a number. Page 0 lists calls from the test call log, page 1 lists contacts from a
 * stub provider, and page 2 takes a typed number and name. Setup installs both providers, makes
 * AsyncTasks run inline and hosts the tab. Each test opens the add screen from the intent started
 * by the tab's add button, adds a number, and reads the tab's list back through
 * BlockListContactAdaptor. tearDown restores the static Slave.blockListLimit that the cap test
 * changes.
 */
package com.q4u.autodelete.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.q4u.autodelete.R;
import com.q4u.autodelete.adapters.BlockListContactAdaptor;
import com.q4u.autodelete.fragments.BlockListView;
import com.zennolin.callhistory.helpers.TestCallLogProvider;

import engine.app.server.v2.Slave;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The auto-delete tab lists what the add screen's three pages add. */
@RunWith(RobolectricTestRunner.class)
public class AddNumberTest {
    /** The device's contacts: one contact with one number; other contact queries find nothing. */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The cursor takes the caller's own projection as its columns; a null projection gets
            // a single _id column.
            MatrixCursor cursor = new MatrixCursor(projection != null ? projection : new String[]{"_id"});
            // Only the Phone.CONTENT_URI query returns a row; every other contacts query gets an
            // empty cursor.
            if (uri.equals(Phone.CONTENT_URI)) {
                // The five values are positional, so they fit only a projection of exactly five
                // columns in the order the screen asks for. MatrixCursor.addRow rejects a row
                // whose length differs from the column count.
                cursor.addRow(new Object[]{7, 3, "Carol", null, "5554321"});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private Application app;
    private FragmentActivity host;
    private BlockListView tab;
    private String limit;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The static limit is saved before any test changes it, so tearDown can put it back.
        limit = Slave.blockListLimit;
        // The test call-log provider and the stub contacts provider are installed before the tab
        // is hosted, so its first queries reach them.
        TestCallLogProvider.Companion.install();
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        // AsyncTasks run on the calling thread, so their results are in place once the looper is
        // idled.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        tab = new BlockListView();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
    }

    @After
    public void tearDown() {
        Slave.blockListLimit = limit;
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the tab's add button and opens the page the add screen is asked for. */
    private AddNumberActivity openAddNumber(int page) {
        tab.getView().findViewById(R.id.layout_add_number).performClick();
        // Robolectric records the started intent instead of launching it, so the test builds the
        // add screen from that intent itself.
        Intent intent = shadowOf(host).getNextStartedActivity();
        AddNumberActivity screen = Robolectric.buildActivity(AddNumberActivity.class, intent).setup().get();
        ((ViewPager) screen.findViewById(R.id.view_pager)).setCurrentItem(page);
        // Idling lets the chosen page load its content before it is used.
        idle();
        return screen;
    }

    private AddNumberActivity type(String number, String name) {
        AddNumberActivity screen = openAddNumber(2);
        ((EditText) screen.findViewById(R.id.et_number)).setText(number);
        ((EditText) screen.findViewById(R.id.et_name)).setText(name);
        // Submitting must both add the number and finish the screen.
        screen.findViewById(R.id.tv_submit).performClick();
        idle();
        return screen;
    }

    private List<String> listed() {
        // Idling first lets changes made by the finished add screen reach the tab's list.
        idle();
        ListView list = tab.getView().findViewById(R.id.lv_block_list);
        List<String> numbers = new ArrayList<>();
        BlockListContactAdaptor adaptor = (BlockListContactAdaptor) list.getAdapter();
        // A null adaptor yields an empty list instead of failing.
        for (int i = 0; adaptor != null && i < adaptor.getCount(); i++) {
            numbers.add(adaptor.getNumber(i));
        }
        return numbers;
    }

    @Test
    public void aTypedNumberIsListed() {
        AddNumberActivity screen = type("5551234", "Ann");

        assertEquals(List.of("5551234"), listed());
        assertEquals("Ann", ((BlockListContactAdaptor) ((ListView) tab.getView()
                .findViewById(R.id.lv_block_list)).getAdapter()).getName(0));
        // A successful submit finishes the add screen.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aNameOfSpacesOnlyStillShowsItsRow() {
        // A name made only of spaces must not block the add, and the row must still build a view
        // without throwing.
        type("5551234", "   ");

        assertEquals(List.of("5551234"), listed());
        ListView list = tab.getView().findViewById(R.id.lv_block_list);
        assertNotNull(list.getAdapter().getView(0, null, list));
    }

    @Test
    public void aRecentCallIsListed() {
        // One incoming call for 5559876 is in the call log before the screen opens, so page 0
        // shows it at position 0.
        TestCallLogProvider.Companion.addCall(app, "5559876", CallLog.Calls.INCOMING_TYPE, 1000, 30);
        AddNumberActivity screen = openAddNumber(0);

        ListView calls = screen.findViewById(R.id.U);
        // No layout pass has run, so the row view for position 0 is built from the adapter and
        // passed to performItemClick. The click opens a dialog whose btn_close confirms the add.
        calls.performItemClick(calls.getAdapter().getView(0, null, calls), 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_close).performClick();

        assertEquals(List.of("5559876"), listed());
    }

    @Test
    public void aContactIsListed() {
        AddNumberActivity screen = openAddNumber(1);

        RecyclerView contacts = screen.findViewById(R.id.mRecyclerView);
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = contacts.getAdapter();
        // Without a layout pass the RecyclerView has no children, so the first row is created and
        // bound by hand.
        RecyclerView.ViewHolder row = adapter.createViewHolder(contacts, 0);
        adapter.bindViewHolder(row, 0);
        // Clicking rl in the bound row opens a confirm dialog, and its btn_close adds the
        // contact's number.
        row.itemView.findViewById(R.id.rl).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_close).performClick();

        assertEquals(List.of("5554321"), listed());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theFreeTierCapAndTheDuplicateCheckRefuseANumber() {
        // The limit is a string. With "1", a second distinct number is refused with a dialog
        // titled add_limit_title, and the list keeps only the first.
        Slave.blockListLimit = "1";
        type("5551234", "Ann");
        type("5550000", "Bob");
        assertEquals(app.getString(R.string.add_limit_title),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_title)).getText().toString());
        assertEquals(List.of("5551234"), listed());

        // With "0", repeating a listed number is refused with the duplicate toast, and the list
        // still holds that number only once.
        Slave.blockListLimit = "0";
        type("5551234", "Ann again");
        assertEquals("Contact Is Already Added", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("5551234"), listed());
    }
}
