package com.obbefen.mv510.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.obbefen.mv510.R;
import com.obbefen.mv510.TestApp;
import com.obbefen.mv510.activity.view.AlarmNotifyDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/**
 * The alarm the gateway reports pops up on the open screen; once closed it stays closed on the
 * next screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmPopupTest {

    private static Dialog shownAlarmDialog() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlarmNotifyDialog && d.isShowing()) return d;
        }
        return null;
    }

    @Test
    public void alarmPopsUpAndStaysClosedOnTheNextScreen() throws Exception {
        TestApp.begin();
        DeviceListActivity list = LoginActivityTest.signIn("Plant A");
        assertTrue(TestApp.waitFor(() -> shownAlarmDialog() != null, 15000));
        Dialog dialog = shownAlarmDialog();
        assertEquals(Arrays.asList("Inverter fault", "Device: Inverter 1", "Item: Output overcurrent",
                "Time: 2026-12-12 21:02:44"), TestApp.texts(dialog.getWindow().getDecorView()).subList(0, 4));

        dialog.findViewById(R.id.dialog_alarm_confirm_btn).performClick();
        assertNull(shownAlarmDialog());
        AlarmSteps.openRealTime(list);
        TestApp.waitFor(() -> false, 1000);
        assertNull("closed alarm not shown again", shownAlarmDialog());
    }
}
