/*
 * Tests that a maintenance record uploaded through the dialog appears in the inverter's history
 * list. The static helpers openNewMaintenance and fill are shared with NewMaintenanceDialogTest.
 * The tall screen qualifier lets every history row be laid out, so TestApp.texts can read the
 * list.
 */
package com.obbefen.mv510.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.ExpandableListView;
import android.widget.EditText;
import android.widget.TextView;

import com.obbefen.mv510.R;
import com.obbefen.mv510.TestApp;
import com.obbefen.mv510.activity.view.NewMaintenanceDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * The inverter's maintenance records: a record uploaded with the dialog appears in them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h4000dp")
public class MaintenanceActivityTest {

    /**
     * Tapping the title's home control opens the dialog. Every dialog shown so far is scanned, and
     * the first NewMaintenanceDialog still showing is returned.
     */
    static Dialog openNewMaintenance(MaintenanceActivity screen) {
        screen.findViewById(R.id.title_home).performClick();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof NewMaintenanceDialog && d.isShowing()) return d;
        }
        throw new AssertionError("no maintenance dialog");
    }

    static void fill(Dialog d, String appearance, String analysis, String solution) {
        ((EditText) d.findViewById(R.id.new_maintenance_appearance_et)).setText(appearance);
        ((EditText) d.findViewById(R.id.new_maintenance_analysis_et)).setText(analysis);
        ((EditText) d.findViewById(R.id.new_maintenance_solution_et)).setText(solution);
        // The submit button is clicked only after all three fields are set.
        d.findViewById(R.id.new_maintenance_submit_btn).performClick();
    }

    @Test
    public void uploadedRecordAppearsInTheHistory() throws Exception {
        MaintenanceActivity screen = AlarmSteps.menu(AlarmSteps.openRealTime(), R.id.real_time_menu_maintenance_tv,
                MaintenanceActivity.class);
        ExpandableListView list = screen.findViewById(R.id.maintenance_list_view);
        // The existing record is waited for first, so the list has loaded before a new record is
        // added.
        assertTrue(TestApp.waitFor(() -> TestApp.texts(list).contains("Filter clogged"), 15000));

        // The pattern stops at the 24-hour hour. The prefix is taken both before and after the
        // dialog opens, so the check passes even if the hour rolls over in between. For example,
        // both "…14:" and "…15:" are accepted.
        SimpleDateFormat hour = new SimpleDateFormat("yyyy/MM/dd HH:");
        String before = hour.format(new Date());
        Dialog dialog = openNewMaintenance(screen);
        String time = ((TextView) dialog.findViewById(R.id.new_maintenance_time_tv)).getText().toString();
        assertTrue("24-hour time " + time, time.startsWith(before) || time.startsWith(hour.format(new Date())));
        fill(dialog, "Bearing noise", "Grease dried out", "Bearing greased");
        // A successful upload closes the dialog and shows the "Uploaded" toast.
        assertTrue(TestApp.waitFor(() -> !dialog.isShowing(), 10000));
        assertEquals("Uploaded", ShadowToast.getTextOfLatestToast());
        // the new record comes in collapsed, under its time
        assertTrue(TestApp.waitFor(() -> TestApp.texts(list).contains(time), 15000));
        // The new record is expected as the second group. Once the looper has idled after
        // expanding it, the seven texts that start at its time are its three labelled fields.
        list.expandGroup(1);
        TestApp.idle();
        List<String> texts = TestApp.texts(list);
        assertEquals(Arrays.asList(time, "Appearance", "Bearing noise", "Analysis", "Grease dried out", "Solution",
                "Bearing greased"), texts.subList(texts.indexOf(time), texts.indexOf(time) + 7));
    }
}
