/*
 * Opens the device list with a saved account, waits for the alarm dialog, confirms it, then moves
 * to the feedback screen and checks that no alarm dialog shows there. showing scans every dialog
 * Robolectric recorded as shown and returns the first AlarmNotifyDialog still showing, so a
 * dismissed one does not count.
 */
package com.obbefen.mv510.activity.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.design.widget.NavigationView;

import com.obbefen.mv510.R;
import com.obbefen.mv510.TestApp;
import com.obbefen.mv510.activity.DeviceListActivity;
import com.obbefen.mv510.activity.DeviceListActivityTest;
import com.obbefen.mv510.activity.FeedBackActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/**
 * The gateway's alarm report pops up on the screen in front; once confirmed it is over and no
 * other screen shows it again.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmNotifyDialogTest {

    @Before
    public void setUp() throws Exception {
        TestApp.begin();
    }

    @After
    public void tearDown() throws Exception {
        TestApp.end();
    }

    private static AlarmNotifyDialog showing() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlarmNotifyDialog && dialog.isShowing()) {
                return (AlarmNotifyDialog) dialog;
            }
        }
        return null;
    }

    @Test
    public void alarmShowsUntilConfirmed() throws Exception {
        DeviceListActivity list = DeviceListActivityTest.launchWithSavedAccount("Plant A");
        assertTrue(TestApp.waitFor(() -> showing() != null, 15000));
        AlarmNotifyDialog dialog = showing();
        List<String> texts = TestApp.texts(dialog.getWindow().getDecorView());
        // The list of texts is the failure message, so a wrong count shows what the dialog held;
        // device and time must be at indexes 1 and 3.
        assertEquals(texts.toString(), 5, texts.size());
        assertTrue(texts.toString(), texts.get(1).startsWith("Device: ") && texts.get(3).startsWith("Time: "));

        dialog.findViewById(R.id.dialog_alarm_confirm_btn).performClick();
        // Confirming dismisses the dialog at once, with no wait.
        assertFalse(dialog.isShowing());
        NavigationView nav = list.findViewById(R.id.menu_nav);
        // The navigation handler is called directly instead of opening the drawer and tapping the
        // item.
        list.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_menu_feedback_btn));
        assertTrue(TestApp.waitFor(() -> TestApp.top() instanceof FeedBackActivity, 5000));
        // The extra second gives any late re-show time to happen before the check; the result of
        // the wait is ignored.
        TestApp.waitFor(() -> false, 1000);
        assertEquals(null, showing());
    }
}
