/*
 * Tests that the new maintenance dialog refuses a record whose analysis field is only whitespace.
 * The dialog must stay open and show a toast. After a pause long enough for another history poll,
 * no row may carry the dialog's time.
 */
package com.obbefen.mv510.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.obbefen.mv510.R;
import com.obbefen.mv510.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The new maintenance dialog refuses a record with an empty field.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h4000dp")
public class NewMaintenanceDialogTest {

    @Test
    public void emptyFieldIsRefused() throws Exception {
        MaintenanceActivity screen = AlarmSteps.menu(AlarmSteps.openRealTime(), R.id.real_time_menu_maintenance_tv,
                MaintenanceActivity.class);
        Dialog dialog = MaintenanceActivityTest.openNewMaintenance(screen);
        String time = ((TextView) dialog.findViewById(R.id.new_maintenance_time_tv)).getText().toString();
        // An analysis of two spaces must count as an empty field.
        MaintenanceActivityTest.fill(dialog, "Loose cable", "  ", "Cable fixed");
        TestApp.waitFor(() -> false, 500);
        assertEquals("Fill in every field", ShadowToast.getTextOfLatestToast());
        assertTrue("the dialog stays open", dialog.isShowing());
        // a poll of the history later, no record with the dialog's time
        TestApp.waitFor(() -> false, 6000);
        assertFalse(TestApp.texts(screen.findViewById(R.id.maintenance_list_view)).contains(time));
    }
}
