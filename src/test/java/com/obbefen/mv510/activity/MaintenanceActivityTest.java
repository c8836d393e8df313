package com.obbefen.mv510.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obbefen.mv510.R;
import com.obbefen.mv510.TestApp;
import com.obbefen.mv510.activity.view.NewMaintenanceDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * The inverter's maintenance records and the dialog that uploads a new one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h4000dp")
public class MaintenanceActivityTest {

    @After
    public void tearDown() throws Exception {
        TestApp.end();
    }

    private static Dialog openNewMaintenance(MaintenanceActivity screen) {
        screen.findViewById(R.id.title_home).performClick();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof NewMaintenanceDialog && d.isShowing()) return d;
        }
        throw new AssertionError("no maintenance dialog");
    }

    private static void fill(Dialog d, String appearance, String analysis, String solution) {
        ((EditText) d.findViewById(R.id.new_maintenance_appearance_et)).setText(appearance);
        ((EditText) d.findViewById(R.id.new_maintenance_analysis_et)).setText(analysis);
        ((EditText) d.findViewById(R.id.new_maintenance_solution_et)).setText(solution);
        d.findViewById(R.id.new_maintenance_submit_btn).performClick();
    }

    @Test
    public void uploadedRecordAppearsInTheHistory() throws Exception {
        MaintenanceActivity screen = AlarmSteps.menu(AlarmSteps.openRealTime(), R.id.real_time_menu_maintenance_tv,
                MaintenanceActivity.class);
        View list = screen.findViewById(R.id.maintenance_list_view);
        assertTrue(TestApp.waitFor(() -> TestApp.texts(list).contains("Filter clogged"), 15000));

        Dialog dialog = openNewMaintenance(screen);
        String time = ((TextView) dialog.findViewById(R.id.new_maintenance_time_tv)).getText().toString();
        fill(dialog, "Bearing noise", "Grease dried out", "Bearing greased");
        assertTrue(TestApp.waitFor(() -> !dialog.isShowing(), 10000));
        assertEquals("Uploaded", ShadowToast.getTextOfLatestToast());
        assertTrue(TestApp.waitFor(() -> TestApp.texts(list).contains("Bearing noise"), 15000));
        List<String> texts = TestApp.texts(list);
        assertEquals(time, texts.get(texts.indexOf("Bearing noise") - 2));
        assertTrue(texts.containsAll(java.util.Arrays.asList("Grease dried out", "Bearing greased", "Filter clogged")));
    }

    @Test
    public void emptyFieldIsRefused() throws Exception {
        MaintenanceActivity screen = AlarmSteps.menu(AlarmSteps.openRealTime(), R.id.real_time_menu_maintenance_tv,
                MaintenanceActivity.class);
        Dialog dialog = openNewMaintenance(screen);
        fill(dialog, "Bearing noise", "  ", "Bearing greased");
        TestApp.waitFor(() -> false, 500);
        assertEquals("Fill in every field", ShadowToast.getTextOfLatestToast());
        assertTrue("the dialog stays open", dialog.isShowing());
        assertFalse("nothing is uploaded", TestApp.texts(screen.findViewById(R.id.maintenance_list_view)).contains("Bearing noise"));
    }
}
