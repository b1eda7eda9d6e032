/*
 * Opens ShowFragmentToolsActivity with a "type" extra naming a TabItemsNew constant and checks the
 * fragment placed under V0 and the screen title. open builds the intent, runs setup and idles the
 * main looper so fragment transactions are committed, and tool reads the fragment back. The FAQ
 * tests cover answers that expand one at a time and a child dialog listing installed packages that
 * request RECORD_AUDIO; a missing type must finish the activity.
 */
package com.app.dashboardnew.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.app.autocallrecorder.R;
import com.app.autocallrecorder.fragments.FAQFragment;
import com.app.autocallrecorder.fragments.OtherAppFragment;
import com.app.dashboardnew.enums.TabItemsNew;
import com.app.dashboardnew.fragments.LocationFragmentNew;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ToolsScreenTest {

    /**
     * The extra holds the enum constant's name(); passing null leaves the extra out so the no-tool
     * path can be reached.
     */
    public static ShowFragmentToolsActivity open(String type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowFragmentToolsActivity.class);
        if (type != null) {
            intent.putExtra("type", type);
        }
        ShowFragmentToolsActivity activity = Robolectric.buildActivity(ShowFragmentToolsActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static Fragment tool(ShowFragmentToolsActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.V0);
    }

    @Test
    public void faqOpensAndItsAnswersOpenAndClose() {
        ShowFragmentToolsActivity activity = open(TabItemsNew.FAQ.name());
        assertTrue(tool(activity) instanceof FAQFragment);
        // Compared through getString, so the check holds in any locale.
        assertEquals(activity.getString(R.string.U), activity.getTitle().toString());
        View answer1 = activity.findViewById(R.id.layout_answer_1);
        View answer2 = activity.findViewById(R.id.layout_answer_2);
        assertEquals(View.GONE, answer1.getVisibility());

        activity.findViewById(R.id.btn_issue_1).performClick();
        assertEquals(View.VISIBLE, answer1.getVisibility());
        // Opening a second answer collapses the first, and clicking the open answer's button again
        // collapses it.
        activity.findViewById(R.id.btn_issue_2).performClick();
        assertEquals(View.GONE, answer1.getVisibility());
        assertEquals(View.VISIBLE, answer2.getVisibility());
        activity.findViewById(R.id.btn_issue_2).performClick();
        assertEquals(View.GONE, answer2.getVisibility());
    }

    @Test
    public void faqListsTheOtherAppsThatRecordAudio() throws Exception {
        // Two installed packages, one requesting RECORD_AUDIO and one requesting no permissions,
        // so a list of one shows the filter uses requested permissions.
        PackageInfo recorder = new PackageInfo();
        recorder.packageName = "org.example.recorder";
        recorder.applicationInfo = new ApplicationInfo();
        recorder.applicationInfo.packageName = recorder.packageName;
        recorder.requestedPermissions = new String[]{android.Manifest.permission.RECORD_AUDIO};
        PackageInfo other = new PackageInfo();
        other.packageName = "org.example.notes";
        other.applicationInfo = new ApplicationInfo();
        other.applicationInfo.packageName = other.packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(recorder);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(other);

        ShowFragmentToolsActivity activity = open(TabItemsNew.FAQ.name());
        activity.findViewById(R.id.btn_contact).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog is a child of the FAQ fragment, tagged with its class name.
        OtherAppFragment dialog = (OtherAppFragment) tool(activity).getChildFragmentManager()
                .findFragmentByTag(OtherAppFragment.class.getName());
        RecyclerView list = null;
        // The package list is built asynchronously; polls up to 500 times 20 ms apart until the
        // RecyclerView has an adapter.
        for (int i = 0; i < 500 && (list == null || list.getAdapter() == null); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            list = dialog.getView().findViewById(R.id.M2);
        }
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, dialog.getView().findViewById(R.id.N1).getVisibility());
    }

    @Test
    public void theLocatorOpens() {
        ShowFragmentToolsActivity activity = open(TabItemsNew.MOBILE_LOCATOR.name());
        assertTrue(tool(activity) instanceof LocationFragmentNew);
        assertEquals(activity.getString(R.string.d0), activity.getTitle().toString());
    }

    @Test
    public void withoutAToolTheScreenCloses() {
        // With no type extra the activity finishes during setup.
        assertTrue(open(null).isFinishing());
    }
}
